/*
 * Full-screen viewer for the URL passed in the "web_url" extra. onCreate loads the URL with
 * JavaScript enabled when AppUtils reports a network, and otherwise shows a connection alert. A
 * later result with request code 222 reloads the URL after one second through loadUrlRunnable.
 * PageClient shows the progress bar while a page loads, and the back button and cancel image step
 * back through page history before leaving.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.dialog.DialogHelper;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

public class WebViewActivity extends AppCompatActivity {
    private String TAG = WebViewActivity.class.getSimpleName();
    private String url;
    private ProgressBar progressBar;
    private WebView webView;

    public Handler handler = new Handler();
    /**
     * Used for delayed reloads; it removes any other queued post of itself before loading the
     * stored url.
     */
    Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(loadUrlRunnable);
            webView.loadUrl(url);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retry loading after returning from the connection screen
        if (requestCode == 222) {
            handler.removeCallbacks(loadUrlRunnable);
            handler.postDelayed(loadUrlRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's own history first, and leaves the screen only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");
        } else {
            finish();
        }
        ImageView img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener((view) -> {
            onBackPressed();
        });
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        // JavaScript, content-provider access and file access are enabled. Setting PageClient as
        // the WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Logger.logDebug(TAG, "web_url:" + url);
        if (AppUtils.isNetworkAvailable(this)) {
            webView.loadUrl(url);
        } else {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), true);
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and any exception is printed so super.onDestroy
        // still runs.
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns this, so the dialog helper receives the activity itself.
     */
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Shows the progress bar from onPageStarted until onPageFinished for every page load the
     * WebView reports, including steps back through history.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.logDebug(TAG, "onPageFinished url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

}
