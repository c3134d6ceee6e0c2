/*
 * Downloads a zip archive for a directory category received as JSON, extracts it into the app's
 * files directory under "Directory/<archive name without extension>", and reports the result by
 * broadcast. onCreate parses the extras, records the start time and calls downloadFile. The HTTP
 * handler's onSuccess calls unzip, checks that the extracted folder is not empty, then either
 * calls sendResultAndFinish at once or posts finishRunnable after a delay. On failure a toast is
 * shown and the activity finishes without a broadcast.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.objects.DirectoryCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadDirectoryActivity extends LocalBaseActivity {


    /**
     * Created with the thread's looper when the activity is constructed, so finishRunnable runs on
     * that thread.
     */
    public Handler handler = new Handler();
    /**
     * Removes any other queued copy of itself before finishing; onDestroy also removes it, so it
     * cannot broadcast after the activity is destroyed.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(finishRunnable);
            sendResultAndFinish();
        }
    };
    private String logTag = DownloadDirectoryActivity.class.getSimpleName();
    DirectoryCategoryData directoryCategory;
    int position;
    ProgressBar progressBar;
    /**
     * Set only after an extraction that produced at least one file; sendResultAndFinish reads it,
     * and every path that reaches that method sets it first.
     */
    File extractedDir = null;
    /**
     * Taken in onCreate just before the download starts, and used in onSuccess to measure the
     * elapsed time.
     */
    private long startTime;
    private AsyncHttpClient httpClient;
    /**
     * Minimum time in milliseconds the screen stays up when waiting is enabled. onCreate replaces
     * it with the stored "total_time_interval" value, with 15000 as the fallback.
     */
    private long downloadTimeout = 15000;

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so this writes exactly one
     * entry. An IOException is logged and passed on, so the unzip fails.
     */
    private void writeStreamToFile(ZipInputStream inputStream, String path) throws IOException {
        // Try-with-resources closes only the output file; the zip stream stays open because the
        // caller keeps reading further entries from it.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path))) {
            byte[] buffer = new byte[4096];
            int read = -1;
            while ((read = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a network no download was started, so Back leaves.
        if (httpClient == null) {
            super.onBackPressed();
            return;
        }
        // httpClient is never reset to null, so once a download has started Back only shows this
        // toast until the activity finishes.
        Toast.makeText(getActivity(), getString(R.string.please_wait_downloading_data), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_download);
        setupActivity(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Both extras are needed; without either one the activity closes before any download
        // starts.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("Directory_Category_Data") || !getIntent().getExtras().containsKey("Directory_Category_Position")) {
            finish();
            return;
        }

        position = getIntent().getExtras().getInt("Directory_Category_Position");
        String directory_category_data = getIntent().getExtras().getString("Directory_Category_Data");
        Logger.logDebug(logTag, "directory_category_data:" + directory_category_data);
        directoryCategory = new Gson().fromJson(directory_category_data, DirectoryCategoryData.class);
        downloadTimeout = AppUtils.getLong(getActivity(), "total_time_interval", 15000);
        startTime = System.currentTimeMillis();
        progressBar = findViewById(R.id.pg_bar_directory_download);
        // The bar is set to a fixed 20 and is not updated again in this code.
        progressBar.setProgress(20);
        downloadFile(ApiRequests.getDownloadUrl(directoryCategory));

        // The same flag also decides in onSuccess whether the minimum wait applies.
        if (AppUtils.getBoolean(getActivity(), "check_directory_download", Boolean.FALSE)) {
            showLargeAd();
        } else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }

    public void downloadFile(String url) {
        Logger.logDebug(logTag, "file_url:" + url);
        boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {

            // Cancels any earlier request before replacing the client, so only one download is in
            // flight.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            httpClient = new AsyncHttpClient(false, 80, 443);
            AppUtils.configureHttpClient(getActivity(), httpClient);

            boolean isDirectoryCreated = false;
            File rootDir = getActivity().getFilesDir();

            // Worked example: ".../cat_12.zip" gives file_name "cat_12.zip" and
            // file_name_without_extension "cat_12", which names the extraction folder.
            String file_name = url.substring(url.lastIndexOf('/') + 1);
            String file_name_without_extension = file_name.substring(0, file_name.lastIndexOf('.'));

            Logger.logDebug(logTag, "file_name: " + file_name);
            Logger.logDebug(logTag, "file_name_without_extension: " + file_name_without_extension);

            // Resolves to <filesDir>/Directory, the shared parent of every extracted category
            // folder.
            String StoragePath = rootDir.getAbsolutePath() + File.separator + "Directory";
            File subDirectory = null;
            // subDirectory stays null only when the files directory did not exist and could not be
            // created. The download still runs, but onSuccess then skips extraction and reports
            // failure.
            if (rootDir.exists()) {
                subDirectory = new File(StoragePath);
                if (!subDirectory.exists())
                    isDirectoryCreated = subDirectory.mkdir();

            } else {
                isDirectoryCreated = rootDir.mkdir();
                if (rootDir.exists()) {
                    subDirectory = new File(StoragePath);
                    if (!subDirectory.exists())
                        isDirectoryCreated = subDirectory.mkdir();
                }
            }

            if (subDirectory != null) {
                Logger.logDebug(logTag, "subDirectory:" + subDirectory.getAbsolutePath());
            }
            File mediaFile = new File(StoragePath, file_name);
            if (mediaFile.getParentFile() == null || mediaFile.getParentFile().exists()) {
            } else {
                isDirectoryCreated = mediaFile.getParentFile().mkdirs();
            }
            Logger.logDebug(logTag, "subDirectory.mkdirs():" + isDirectoryCreated);

            // An older copy of the archive is deleted and an empty file is created for the
            // response handler to write into.
            if (mediaFile.exists()) {
                boolean isDeleted = mediaFile.delete();
                Logger.logDebug(logTag, " mediaFile.delete():" + isDeleted);
            }
            try {
                boolean isCreated = mediaFile.createNewFile();
                Logger.logDebug(logTag, "mediaFile.createNewFile():" + isCreated);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Effectively final copy so the anonymous handler can read it.
            File finalSubDirectory = subDirectory;
            httpClient.get(url, new FileAsyncHttpResponseHandler(mediaFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Logger.logDebug(logTag, "FAILURE " + statusCode);
                    throwable.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Logger.logDebug(logTag, "SUCCESS " + statusCode);
                    boolean isUnZip = false;
                    long timeDiff = 0;
                    // Only status 200 counts; any other status reaching onSuccess ends like a
                    // failure.
                    if (statusCode == 200) {
                        try {
                            Logger.logDebug(logTag, "response: " + file.getAbsolutePath());
                            if (finalSubDirectory != null) {
                                isUnZip = unzip(file.getAbsolutePath(), finalSubDirectory.getAbsolutePath() + File.separator + file_name_without_extension);
                                Logger.logDebug(logTag, "isUnZip: " + isUnZip);

                                if (isUnZip) {
                                    // A true result from unzip is not enough on its own: an
                                    // archive with no entries, or with only skipped ones, leaves
                                    // an empty folder and is treated as a failure.
                                    extractedDir = new File(finalSubDirectory + File.separator + file_name_without_extension);
                                    Logger.logDebug(logTag, "dest: " + extractedDir.getAbsolutePath());
                                    isUnZip = false;
                                    if (extractedDir.exists() && extractedDir.isDirectory()) {
                                        File[] files = extractedDir.listFiles();
                                        if (files != null && files.length > 0) {
                                            isUnZip = true;
                                            Logger.logDebug(logTag, "length: " + files.length);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isUnZip) {
                            // keep the screen up for at least the configured interval before returning
                            if (AppUtils.getBoolean(getActivity(), "check_directory_download", Boolean.FALSE))
                                timeDiff = (System.currentTimeMillis() - startTime);
                            else
                                timeDiff = (System.currentTimeMillis() - startTime) + downloadTimeout;
                            Logger.logDebug(logTag, "diff_time: " + timeDiff);
                            // With the flag off, timeDiff already includes downloadTimeout, so it
                            // exceeds it once any time has passed and the result is sent at once.
                            // With the flag on and a 15000 limit, a 4000 ms download leaves 11000,
                            // and AppUtils.randomLong receives the bounds 5500 and 11000.
                            if (timeDiff > downloadTimeout) {
                                sendResultAndFinish();
                            } else {
                                long delay = AppUtils.randomLong((downloadTimeout - timeDiff) / 2, downloadTimeout - timeDiff);
                                // A non-positive draw falls back to the full remaining time.
                                if (delay <= 0) {
                                    delay = (downloadTimeout - timeDiff);
                                }
                                Logger.logDebug(logTag, "duration: " + delay);
                                // Clears any earlier post so that only one finish is pending.
                                handler.removeCallbacks(finishRunnable);
                                handler.postDelayed(finishRunnable, delay);
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_to_download_image), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            });
        } else {
            // Without a network connection, only a message is shown; Back then closes the screen.
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }


    /**
     * Extracts every entry below destDirectory. It returns true once all entries are read and
     * written. It returns false on an IOException while opening or reading the archive or
     * writing a file.
     */
    public boolean unzip(String zipFilePath, String destDirectory) {
        boolean isDirectoryCreated = false;
        ZipInputStream zipIn = null;
        try {
            File rootDir = new File(destDirectory);
            // mkdir creates one level only; its parent "Directory" folder is set up in
            // downloadFile.
            if (!rootDir.exists()) {
                isDirectoryCreated = rootDir.mkdir();
                Logger.logDebug(logTag, "mkdir:" + isDirectoryCreated);
            }
            zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                String filePath = destDirectory + File.separator + entry.getName();
                // entries whose path leaves the destination directory are skipped
                if (new File(filePath).getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator)) {
                    if (!entry.isDirectory()) {
                        // if the entry is a file, extracts it; its folders may have no entry of
                        // their own, or come after it
                        new File(filePath).getParentFile().mkdirs();
                        writeStreamToFile(zipIn, filePath);
                    } else {
                        // if the entry is a directory, make the directory with any missing parents
                        File dir = new File(filePath);
                        isDirectoryCreated = dir.mkdirs();
                        Logger.logDebug(logTag, "mkdir:" + isDirectoryCreated);
                    }
                }
                // closeEntry skips any unread data of a skipped or directory entry before the next
                // one is read.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
            zipIn.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }

    }

    /**
     * Serializes the category object parsed in onCreate again and sends it in an implicit
     * broadcast with action "UPDATE_DIRECTORY_CATEGORY_DATA", together with the extracted folder
     * path and the position received in the intent. extractedDir must already be set here.
     */
    protected void sendResultAndFinish() {
        String directoryCategoryData = new Gson().toJson(directoryCategory, new com.google.gson.reflect.TypeToken<DirectoryCategoryData>() {
        }.getType());
        Logger.logDebug(logTag, "directoryCategoryData:" + directoryCategoryData);
        Intent intent = new Intent("UPDATE_DIRECTORY_CATEGORY_DATA");
        intent.putExtra("Directory_Category_Data", directoryCategoryData);
        intent.putExtra("Directory_Category_Path", extractedDir.getAbsolutePath());
        intent.putExtra("Directory_Category_Position", position);
        sendBroadcast(intent);
        finish();
    }
}
