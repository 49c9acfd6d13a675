package com.tortelio.videoeditor.Model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.LinearLayout;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.tortelio.videoeditor.R;

import java.io.File;
import java.io.IOException;

/**
 * Combines the video in the "file" extra with the audio in the "pathmusic" extra into "file1"
 * using ffmpeg. Progress is shown in a dialog and a notification. On completion it deletes the
 * input and returns the output path under "path".
 */
public class OrientationProgress extends Activity {
    LoadJNI vk;// declare one obj for the class LoadJNI. The vk obj will run the ffmpeg command
    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;
    /**
     * Handler message codes: -1 is sent by the Cancel button, 0 by the worker after vk.run
     * returns.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    private boolean commandValidationFailedFlag = false;
    public ProgressDialog progressBar;
    private static int NOTIFICATION_ID;
    String path;
    Notification.Builder mBuilder;
    NotificationManager mNotifyManager;
    String outputPath;
    LinearLayout layout;
    boolean checknew = true;
    File file2;
    int icheck = 1;
    String[] command;

    String pathmusic;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("ffmpeg4android", "onCreate Called");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressclass);

        layout = (LinearLayout) findViewById(R.id.layout);

        // After a run that reaches the copy step, vk.log is copied into this folder.
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KlipMix/";

        // The license and vk.log live here. ProgressCalculator reads vkLogPath, so vk.run must
        // write its log into this same folder.
        workFolder = getApplicationContext().getFilesDir() + "/";

        vkLogPath = workFolder + "vk.log";

        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        icheck = 1;
        runTranscoding("Adding Music", 1);


    }

    public void runTranscoding(String title, int stepIndex) {

        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setTitle(title);
        progressBar.setMessage("Press the cancel button to end the operation");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Back cannot dismiss the dialog. Only Cancel ends it, and Cancel goes through the handler
        // so cleanup runs on the main thread.
        progressBar.setCancelable(false);
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
            }
        });

        progressBar.show();

        prepareProgressNotification();
        Thread worker = new Thread() {

            public void run() {

                Log.d("ffmpeg4android", "Worker started");

                try {
                    runTranscodingUsingLoader();
                    // Also sent after a failed vk.run, because runTranscodingUsingLoader catches
                    // those errors itself; the handler then finds the screen already finishing.
                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }

        };

        worker.start(); // start the worker thread

        Thread progressUpdate = new Thread() {

            // Created before the worker writes the log; it reads vk.log on every calcProgress
            // call.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                int progressPercentage = 0;
                Log.d("ffmpeg4android", "Progress update started");

                try {

                    while (true) {

                        sleep(300);
                        // Read before the log, so a run that ended at 100 is still seen as such.
                        boolean workerEnded = !worker.isAlive();
                        progressPercentage = pc.calcProgress();

                        // 0 means nothing has been parsed from the log yet, and 100 is handled
                        // below, so this branch only shows 1 to 99.
                        if ((progressPercentage != 0) && (progressPercentage < 100)) {

                            progressBar.setProgress(progressPercentage);
                            mBuilder.setProgress(100, progressPercentage, false);
                            Log.i("ffmpeg4android", "setting progress notification: " + progressPercentage);

                            // Updates the progress notification.
                            try {
                                // Kept inside its own try so a failed notification does not end
                                // the polling loop.
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }

                        }

                        // The normal exit. Until the log reports 100 or the worker ends, the
                        // thread keeps polling every 300 ms. setProgress(0, 0, false) removes the
                        // bar from the notification.
                        if (progressPercentage == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();
                            mBuilder.setContentText("Adding music complete").setProgress(0, 0, false);
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                            break;
                        }
                        // A run that failed or was cancelled may never report 100.
                        if (workerEnded) {
                            break;
                        }

                    }
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }

            }
        };

        progressUpdate.start();

    }

    // handler for handling the UI once the Transcoding finished
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.i("ffmpeg4android", "Handler got message");
            // The dialog is dismissed before branching, so both cancel and completion close it.
            if (progressBar != null) {
                progressBar.dismiss();

                if (msg.what == STOP_TRANSCODING_MSG) {

                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    // fExit stops the running ffmpeg. After that, the input is deleted, and the
                    // partial output too if a command was built.
                    vk.fExit(getApplicationContext());

                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                    if (command != null) {
                        File f2 = new File(outputPath);
                        if (f2.exists()) {
                            f2.delete();
                        }
                    }
                    finish();
                } else if (!isFinishing()) {
                    // On success the input at path is deleted, and the output path goes back
                    // under "path". A failed run has already finished the screen.
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                    Intent i = new Intent();
                    i.putExtra("path", outputPath);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }

        }


    };

    // Runs the ffmpeg command on the worker thread and
    // reports a failed transcoding on the UI thread
    private void runTranscodingUsingLoader() {

        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        // Putting the transcoding on WakeLock to keep the CPU running
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. The finally block
        // releases it whether or not vk.run fails.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wakeLock.acquire();

        // Read on the worker thread before buildCommand runs. The handler uses path and outputPath
        // later for deletion and the result.
        path = getIntent().getStringExtra("file");
        outputPath = getIntent().getStringExtra("file1");
        pathmusic = getIntent().getStringExtra("pathmusic");

        // A run that never starts must not be judged by the previous run's log.
        new File(vkLogPath).delete();
        vk = new LoadJNI();
        try {
            // Errors raised while buildCommand builds the command are caught by the same Throwable
            // handler below.
            vk.run(buildCommand(), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");

            // Reached only when vk.run returns normally.
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

        } catch (CommandValidationException e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;

        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);

        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.i("ffmpeg4android", "Wake lock released");

            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        String rc = null;
        if (commandValidationFailedFlag) {
            rc = "Command Vaidation Failed";
        } else {
            // Status text parsed from vk.log. Anything but the success text is a failure.
            rc = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }

        final String status = rc;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any status but success, the validation-failure text included, finishes here.
                if (!status.equals("Transcoding Status: Finished OK")) {
                    Snackbar.make(layout, "Check: " + vkLogPath + " for more information.", Snackbar.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }


    private void prepareProgressNotification() {
        // notifies the user of progress
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("Photo Video Editor").setContentText("Video creation is in process").setSmallIcon(R.mipmap.ic_launcher);

    }

    /**
     * Returns the rotation in degrees from metadata, or 0 when the tag is absent. Integer.valueOf
     * throws on a non-numeric value.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static int getVideoRotation(String videoFilePath) {
        int rotation = 0;

        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(videoFilePath);
        String rotationStr = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            m.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rotationStr == null) {
            rotation = 0;
        } else {
            rotation = Integer.valueOf(rotationStr);
        }
        return rotation;
    }

    /**
     * Both durations are in milliseconds. Video comes from input 0 and audio from input 1; -y
     * overwrites outputPath. With video 10000 and music 25000, -shortest cuts the output at about
     * 10 s. With video 30000 and music 25000, -shortest is left out, so the video keeps its 30 s and the
     * audio ends at 25 s.
     */
    public String[] buildCommand() {

        // The MediaPlayer is used only to read the duration and is released right away.
        MediaPlayer mp = MediaPlayer.create(OrientationProgress.this, Uri.parse(pathmusic));
        int musicDuration = mp.getDuration();
        Log.d("lenth", "" + musicDuration);
        mp.release();
        int lenth = lengthofvideo(path);
        Log.d("lenth", "" + lenth);
        try {
            if (lenth >= musicDuration) {

                Log.d("check", "1");
                command = new String[]{"ffmpeg", "-y", "-i", path, "-i", pathmusic, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "30", "-b", "15496k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", outputPath};
            } else {
                Log.d("check", "2");
                command = new String[]{"ffmpeg", "-y", "-i", path, "-i", pathmusic, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "30", "-b", "15496k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputPath};
            }

        } catch (Exception e) {

        }
        return command;
    }

    /**
     * Duration in milliseconds. Long.parseLong throws when the tag is missing. The int cast only
     * overflows past 2147483647 ms, about 24.8 days.
     */
    public int lengthofvideo(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);

    }

}
