/*
 * Plays a video named by the "file_name" intent extra and chooses where to take it from. An
 * absolute URI is streamed as given. A relative name maps to a local file: offline it is played
 * straight away. Online, the remote size is fetched on a background thread; a local copy at least
 * that large is played, otherwise a dialog offers streaming through a Dropbox share URL or
 * downloading with a notification and then playing the download. Every failure path ends in an
 * error dialog whose dismissal closes the activity.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.telvozo.sjmediamir.async_tasks.AsyncGetDbxShareUrl;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.notifications.NotificationHelper;
import com.telvozo.sjmediamir.tools.server.ApiChooser;
import com.telvozo.sjmediamir.tools.server.ApiHelper;
import com.telvozo.sjmediamir.ui.activities.TranslatedFragmentActivity;

import java.io.File;

public class VideoActivity extends TranslatedFragmentActivity{

    private static final String VIDEO_DIR_NAME = "";
    private VideoView videoView;
    /**
     * Set only for relative names; the dialog listeners read this field, not the local of the same
     * name in onCreate.
     */
    private String fileName;
    /**
     * Written on the background thread and then read on the UI thread; null means the server could
     * not give a size.
     */
    private Long fileLength;
    /**
     * Saved in onPause and restored in onResume; it stays 0 on the first resume, so playback
     * starts from the beginning.
     */
    private int savedPosition;
    private boolean isAutoPlay;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Intent params = getIntent();
        if(params != null){
            String fileName = params.getStringExtra("file_name");
            if(fileName == null){
                showError();
            }
            else {
                isAutoPlay = params.getBooleanExtra("autoplay", false);
                progressBar.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(fileName);
                if(uri.isAbsolute()) {
                    showVideo(uri);
                }
                else{
                    this.fileName = fileName;
                    uri = createFileUri(fileName);
                    // Offline, the local URI is played even if no file exists; the VideoView error
                    // listener then shows the error dialog.
                    if (!InternetConnection.hasInternetConnectivity(this)) {
                        // offline: play the local copy
                        showVideo(uri);
                    } else {
                        final Uri fileUri = uri;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ApiHelper apiHelper = ApiChooser.getApiHelper(VideoActivity.this);
                                fileLength = apiHelper.getFileSize(VIDEO_DIR_NAME, fileName);
                                // Views and dialogs may be touched only on the UI thread, so the
                                // result is handed back there.
                                runOnUiThread(()->{
                                        if(fileLength == null){
                                            showError();
                                        } else {
                                            File file = new File(fileUri.getPath());
                                            // The local copy counts as complete when its length is
                                            // at least the remote size; a shorter file, such as a
                                            // partial download, leads to the chooser.
                                            if (file.exists() && file.length() >= fileLength) {
                                                showVideo(fileUri);
                                            } else {
                                                showChooser(fileLength);
                                            }
                                        }
                                });
                                return null;
                            }

                        }.execute();
                    }
                }
            }
        } else {
            showError();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);
    }

    private Uri createFileUri(String fileName) {
        FileManager fileManager = new FileManager(this,"");
        return fileManager.makeUriFromStr(fileName);
    }

    private void showVideo(Uri uri) {
        // Skipped while the activity is finishing, so no playback or dialog starts on a closing
        // screen.
        if(!isFinishing()) {

            videoView.setVideoURI(uri);
            videoView.setMediaController(new MediaController(this));
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog.
            videoView.setOnErrorListener((mp, what, extra) -> {
                showError();
                return true;
            });
            // The progress bar shown in onCreate stays visible until the media is prepared.
            videoView.setOnPreparedListener(mp -> progressBar.setVisibility(View.GONE));
            if (isAutoPlay) {
            videoView.start();
            } else {
                // Without autoplay, playback waits for a tap on this button, which hides itself
                // when tapped.
                final ImageView ibPlay = (ImageView)findViewById(R.id.ib_play);
                ibPlay.setVisibility(View.VISIBLE);
                ibPlay.setOnClickListener(v -> {
                    ibPlay.setVisibility(View.GONE);
                    videoView.start();
                });
            }
        }
    }

    private void showChooser(Long fileLength) {
        if(!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.attention))
                    .setMessage(getString(R.string.video_choose_variant) + " " + getString(R.string.video_size) + " " + toMegaBytesStr(fileLength) + getString(R.string.megabytes))
                    .setPositiveButton(R.string.video_variant_online, onOnlineClicked)
                    .setNegativeButton(R.string.video_variant_load, onLoadClicked)
                    .setOnCancelListener(onCancelListener)
                    .show();
        }
    }

    private DialogInterface.OnClickListener onOnlineClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Implementation through Dropbox
            new AsyncGetDbxShareUrl(VideoActivity.this, VIDEO_DIR_NAME, fileName, shareUrl -> {
                if (shareUrl == null) {
                    showError();
                } else {
                    showVideo(Uri.parse(shareUrl));
                }
            }).execute();
        }
    };

    private DialogInterface.OnClickListener onLoadClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotificationHelper notificationHelper = new NotificationHelper(VideoActivity.this);
            // When the download finishes, the callback rebuilds the local URI from the file name
            // it receives and plays that file.
            notificationHelper.loadVideoWithNotification(VIDEO_DIR_NAME, fileName, fileLength,
                    (dirName, fileName, date) -> showVideo(createFileUri(fileName)));
        }
    };

    /**
     * Cancelling either dialog acts like the back button and leaves the activity.
     */
    private DialogInterface.OnCancelListener onCancelListener = dialog -> onBackPressed();

    private String toMegaBytesStr(long bytesCount) {
        // Divides by 1024 twice, so 5242880 bytes gives 5.00; String.format uses the default
        // locale, so the decimal separator can be a comma.
        float megaBytes = (float)bytesCount/1024.0f/1024.0f;
        return String.format("%.2f", megaBytes);
    }

    private void showError() {
        if(!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setNeutralButton(getString(R.string.ok), (dialog, which) -> onBackPressed())
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.error_cant_show_video))
                    .setOnCancelListener(onCancelListener)
                    .show();
        }
    }
}
