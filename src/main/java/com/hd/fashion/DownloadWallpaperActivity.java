/*
 * Downloads one picture, described by a JSON extra, into a JPEG in the album directory, then
 * broadcasts the file path and closes. onCreate parses the "image_data" extra into imageData,
 * records startTime and calls downloadPicture. The download callback either calls
 * sendResultAndFinish at once or posts hideRunnable on handler to call it after a computed delay.
 * When the "check_wallpaper_download" flag is on, that delay keeps the screen up for roughly
 * timeInterval in total. Back presses are swallowed, so the screen ends through success, failure
 * or a missing extra, and onDestroy drops any pending post.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.objects.ImageDataQueue;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

public class DownloadWallpaperActivity extends LocalBaseActivity {

    private String tag = DownloadWallpaperActivity.class.getSimpleName();
    private ImageDataQueue imageData;
    private AsyncHttpClient asyncClient;
    /**
     * Default of 15000 ms, replaced in onCreate by the stored "total_time_interval" value before
     * the download starts.
     */
    private long timeInterval = 15000;
    /**
     * Wall-clock milliseconds taken just before the download starts; onSuccess subtracts it to
     * measure how long the download took.
     */
    private long startTime;
    /**
     * Set only in onSuccess when the downloaded file exists, before either path that reaches
     * sendResultAndFinish, which sends it as the "image_path" extra.
     */
    String imagePath;

    public Handler handler = new Handler();
    /**
     * Posted only from onSuccess; it clears its own pending posts before broadcasting the result
     * and finishing.
     */
    Runnable hideRunnable = new Runnable() {
        public void run() {
            handler.removeCallbacks(hideRunnable);
            sendResultAndFinish();
        }
    };

    /**
     * super.onBackPressed is never called, so back shows a toast and leaves the activity open
     * while the download runs.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getActivity(),getString(R.string.please_wait_downloading_data),Toast.LENGTH_SHORT).show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_download);
        setupActivity(this);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Every later step needs imageData, so without the "image_data" extra the activity closes
        // at once.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_data")) {

            String picture_data = getIntent().getExtras().getString("image_data");
            Logger.logDebug(tag, "picture_data:" + picture_data);
            Gson parser = new Gson();
            // imageData.photo must be non-null: both the URL here and the file name in
            // downloadPicture read it.
            imageData = parser.fromJson(picture_data, ImageDataQueue.class);

            timeInterval = AppUtils.getLong(getActivity(), "total_time_interval", 15000L);


            startTime = System.currentTimeMillis();
            ((ProgressBar) findViewById(R.id.pg_bar_directory_download)).setProgress(20);
            downloadPicture(ApiRequests.getPhotoUrl(imageData.photo));
            if(AppUtils.getBoolean(getActivity(),"check_wallpaper_download",false)){
                showSmallAd();
            }else{
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        }
        else{
            finish();
        }
    }

    @Override
    public void onDestroy()
    {

        // Without this, a delayed hideRunnable could still broadcast and call finish after the
        // activity is destroyed.
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    /**
     * Without network it only shows an alert and leaves the activity open; otherwise the file is
     * prepared before the request starts.
     */
    public void downloadPicture(final String file_url) {
        Logger.logDebug(tag, "file_url:" + file_url);
        if(AppUtils.isNetworkAvailable(getActivity())){
            // Cancels any earlier request for this context, so two responses never write into the
            // same target file.
            if(asyncClient != null){
                asyncClient.cancelRequests(getActivity(), true);
            }
            // Arguments are AsyncHttpClient's fixNoHttpResponseException flag, the HTTP port and
            // the HTTPS port.
            asyncClient = new AsyncHttpClient(false, 80, 443);
            AppUtils.configureHttpClient(getActivity(), asyncClient);
            // The name is a fixed prefix plus photo id and name, so one photo always maps to one
            // file; for id 7 and name "rose" it ends in "_7_rose.jpg".
            String fileName = "Shayari On My Photo_" + imageData.photo.id  + "_" + imageData.photo.name;
            File mediaStorageDirectory = AppUtils.getAlbumDirectory(getActivity());
            if (!mediaStorageDirectory.exists()) {
                boolean isSuccess = mediaStorageDirectory.mkdirs();
                Logger.logDebug("savePicture", "success::" +isSuccess+ ">>" + mediaStorageDirectory.getAbsolutePath() + "<< is success");
            }
            // Checked again because mkdirs can fail; if the directory is still missing only a
            // toast is shown and no request is made.
            if(mediaStorageDirectory.exists()) {
                final File mediaFile = new File(mediaStorageDirectory, fileName + ".jpg");
                // Deleting and recreating leaves an empty file for FileAsyncHttpResponseHandler to
                // fill, so old bytes never mix with new ones.
                if (mediaFile.exists()) {
                    boolean delete = mediaFile.delete();
                    Logger.logDebug(tag, " mediaFile.delete():" + delete);
                }
                try {
                    boolean create = mediaFile.createNewFile();
                    Logger.logDebug(tag, "mediaFile.createNewFile():" + create);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                asyncClient.get(file_url, new FileAsyncHttpResponseHandler(mediaFile) {
                    @Override
                    public void onFailure(int code, Header[] headers, Throwable error, File file) {
                        Logger.logDebug(tag, "FAILURE " + code);
                        error.printStackTrace();
                        // The file holds an error page or nothing, so it must not count as downloaded.
                        file.delete();
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, final File file) {
                        Logger.logDebug(tag, "SUCCESS " + code);
                        // Any other success code, such as 204, is handled like a failure: toast
                        // and finish.
                        if (code == 200) {

                            try {
                                if (file.exists()) {
                                    imagePath = file.getAbsolutePath();
                                    Logger.logDebug(tag, "image_path: " + imagePath);
                                    // without the ad the full interval counts as already elapsed
                                    long diff_time =0;
                                    if(AppUtils.getBoolean(getActivity(),"check_wallpaper_download",false)){
                                        diff_time = System.currentTimeMillis() - startTime;
                                    }else{
                                        diff_time = System.currentTimeMillis() - startTime + timeInterval;
                                    }
                                    Logger.logDebug(tag, "diff_time: " + diff_time);
                                    // Example with timeInterval 15000: with the ad flag on and a
                                    // 4000 ms download, diff_time is 4000, so the delayed branch
                                    // runs; with the flag off, diff_time is 19000 and the result
                                    // is sent at once.
                                    if (diff_time > timeInterval) {
                                        sendResultAndFinish();
                                    } else {


                                        // Picks a delay between half and all of the remaining
                                        // time; for 11000 ms remaining the bounds are 5500 and
                                        // 11000.
                                        long delayTime = AppUtils.randomLong((timeInterval - diff_time) / 2, (timeInterval - diff_time));
                                        // When the remaining time is 1 ms the lower bound is 0, so
                                        // a pick below 1 falls back to the full remaining time.
                                        if (delayTime < 1) {
                                            delayTime = timeInterval - diff_time;
                                        }
                                        Logger.logDebug(tag, "duration: " + delayTime);

                                            // Removing first keeps at most one pending
                                            // hideRunnable, so the result is broadcast once.
                                            handler.removeCallbacks(hideRunnable);
                                            handler.postDelayed(hideRunnable, delayTime);

                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                                    finish();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }else{
                Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
            }
        }else{
            dialogHelper.showAlert(getActivity(),getString(R.string.title_connection),getString(R.string.msg_connection_not_available),false);
        }
    }
    /**
     * Serialises imageData back to JSON and broadcasts it with imagePath under the
     * "UPDATE_IMAGE_PATH" action, so any receiver registered for that action gets both; then the
     * activity finishes.
     */
    protected void sendResultAndFinish(){


        Gson parser = new Gson();
        String currentPictureData = parser.toJson(imageData, new TypeToken<ImageDataQueue>() {
        }.getType());
        Logger.logDebug(tag, "currentPictureData:" + currentPictureData);
        Intent intent = new Intent("UPDATE_IMAGE_PATH");
        intent.putExtra("image_data", currentPictureData);
        intent.putExtra("image_path", imagePath);
        sendBroadcast(intent);

        finish();
    }

}
