package com.hd.fashion.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

/**
 * The app's alerts and short messages.
 */
public class DialogHelper {

    /**
     * An alert with an OK button. With openSettings, a Settings button also opens the network
     * settings for request 222, on whose result the screen tries again.
     */
    public void showAlert(Context context, String title, String message, boolean openSettings) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null);
            if (openSettings) {
                builder.setNeutralButton(R.string.btn_settings, (dialog, which) ->
                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 222));
            }
            builder.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the store listing of this app.
     */
    public void showUpdateDialog(Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_update)
                    .setMessage(R.string.msg_update_desc)
                    .setPositiveButton(R.string.btn_update, (dialog, which) ->
                            AppLinks.openPlayStoreListing(context, context.getPackageName()))
                    .setNegativeButton(R.string.btn_remind_later, null)
                    .show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
