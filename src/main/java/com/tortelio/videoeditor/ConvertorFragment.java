/*
 * Plays the video named by the launching Intent's "path" extra and lets the user re-encode it with
 * ffmpeg into one of six container formats. onCreate wires the views, starts playback and a 50 ms
 * polling loop (seekprogress re-posting seekRunnable) that moves the seek bar and time label while
 * mediaclick is true. Pausing, completion and onPause stop that loop. Choosing a format pauses
 * playback and deletes the previous output. convertVideo then names a new file under external
 * storage, and ConvertTask runs compress off the UI thread. When the task ends, the output opens
 * in VideoPlayer if the file exists; otherwise a toast is shown.
 */
package com.tortelio.videoeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConvertorFragment extends Activity implements View.OnClickListener {
    LoadJNI loader;
    VideoView video;
    ImageView play;
    TextView music;
    String videoPath;
    File newDir, newDir1;
    /**
     * Output of the latest conversion: set by convertVideo, read by compress and ConvertTask, and
     * deleted when another format is chosen.
     */
    File file;
    Handler handler;
    Runnable seekRunnable;
    SeekBar seekbar;
    String[] command;
    TextView righttext;
    String path,outputPath;
    /**
     * True while playback runs. seekprogress re-posts itself only while this is set, so clearing
     * it ends the polling loop.
     */
    boolean mediaclick = false;
    AlertDialog alert;
    public ProgressDialog progressBar;
    String level = "20";
    /**
     * Records whether a mobile or Wi-Fi network was connected when the screen was created; only
     * onCreate assigns it.
     */
    boolean connected = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
        mAdView.loadAd(adRequest);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ad is shown only when the mobile or Wi-Fi network is connected.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loader = new LoadJNI();
        righttext = (TextView) findViewById(R.id.righttext);
        progressBar = new ProgressDialog(ConvertorFragment.this, R.style.AppCompatAlertDialogStyle);
        music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback and polling stop before the dialog opens, so the seek bar does not keep
                // moving behind it.
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }

                // The dialog index maps to this array in order; ffmpeg picks the output container
                // from the file extension passed to convertVideo.
                final CharSequence[] items = {".mp4", ".mkv", ".flv", ".mov", ".3gp", ".avi"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ConvertorFragment.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Select Video Format");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each branch first deletes the file the previous conversion on this
                        // screen produced, so starting a new conversion removes the last output.
                        // It then pauses playback and starts converting. An index outside 0 to 5
                        // only dismisses the dialog.
                        if (item == 0) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mp4");
                        } else if (item == 1) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mkv");
                        } else if (item == 2) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".flv");
                        } else if (item == 3) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mov");
                        } else if (item == 4) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".3gp");
                        } else if (item == 5) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".avi");
                        }
                        // convertVideo has returned by this point because the encoding itself runs
                        // in ConvertTask.
                        alert.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
            }
        });
        music.setText("Convert Video");
        // The shared layout's action button is relabelled and given the convert icon, so the same
        // layout serves this screen.
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                ContextCompat.getDrawable(ConvertorFragment.this, R.drawable.vdconvert), null, null);
        seekbar = (SeekBar) findViewById(R.id.progress);
        handler = new Handler();
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.start();
                mediaclick = true;
                play.setVisibility(View.GONE);
                seekprogress();
            }
        });
        video = (VideoView) findViewById(R.id.video);
        // lengthvideo reads the source's duration first, so the seek bar range is in milliseconds
        // and matches the units of getCurrentPosition.
        videoPath = getIntent().getStringExtra("path");
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };
        seekbar.setMax(lengthvideo(videoPath));
        video.setVideoPath(videoPath);
        // mediaclick is set before seekprogress so that the first call schedules the next tick.
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(View.GONE);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video the play button reappears and the polling loop stops.
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);
            }
        });


    }


    /**
     * Returns the duration in milliseconds from the file's metadata, for use as the seek bar
     * maximum. The string is parsed as a long and narrowed to int, which holds up to about 24.8
     * days of milliseconds.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public int lengthvideo(String Videopath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(Videopath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(duration);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Copies the current position into the seek bar and time label, then re-posts seekRunnable
     * after 50 ms while mediaclick is true, giving about 20 updates a second. Clearing mediaclick
     * alone ends the loop after at most one more tick; removeCallbacks drops that pending tick.
     */
    private void seekprogress() {
        if (video != null) {
            seekbar.setProgress(video.getCurrentPosition());
            try {
                String time = convert(video.getCurrentPosition());
                righttext.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (mediaclick) {
            handler.postDelayed(seekRunnable, 50);
        }
    }

    /**
     * Formats milliseconds as zero-padded HH:MM:SS by subtracting the whole larger units. For
     * example, 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so
     * "01:02:05". Hours do not wrap at 24, and leftover milliseconds are dropped.
     */
    public String convert(int duration) throws ParseException {
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        return hms;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback and the polling loop whenever the video is not playing, which also
        // covers returning from VideoPlayer after a conversion.
        if (!video.isPlaying()) {
            video.start();
            mediaclick = true;
            seekprogress();
            play.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and the polling loop; onResume starts both again.
        video.pause();
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Builds the output file and starts the background conversion; extension includes its dot.
     */
    public void convertVideo(String extension) {
        // Output goes to a VideoEditor_Video folder at the external storage root; mkdir creates
        // only that last level.
        String filepath = Environment.getExternalStorageDirectory().toString();
        try {

            newDir = new File(filepath + "/VideoEditor_Video");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        // The name uses the day of the month and 12-hour time with an AM/PM marker, for example
        // "Convert07-03-15-42-PM.mp4". It has no month or year.
        SimpleDateFormat df = new SimpleDateFormat("dd");
        SimpleDateFormat df1 = new SimpleDateFormat("hh-mm-ss-a");

        String day = df.format(new Date());
        String time = df1.format(new Date());

        String fotoname = "Convert" + day + "-" + time + extension;
        file = new File(newDir, fotoname);
        // Conversion runs asynchronously, so this method returns before the file is written, and
        // onPostExecute handles the result.
        new ConvertTask().execute("abc");

    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            String curs = cursor.getString(idx);
            cursor.close();
            return curs;
        }
    }


    /**
     * Runs on the AsyncTask worker thread and blocks until ffmpeg finishes. Any Throwable,
     * including a native failure, is only printed, and a failed run's partial file is removed, so
     * callers detect success by whether the file exists.
     */
    public void compress() {

        try {
            String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
            // Scales to 640x480 with a 16:9 display aspect and encodes video with libx264 at the
            // ultrafast preset and 20 frames per second. Audio is encoded as two-channel AAC. The
            // container is chosen from the output file's extension.
            String[] complexCommand = new String[]{"ffmpeg", "-i", videoPath, "-s", "640x480", "-vcodec", "libx264", "-acodec", "aac", "-strict",
                    "experimental", "-ac", "2", "-r", "20", "-ab", "44100",
                    "-aspect", "16:9", "-preset", "ultrafast", file.toString()};

            loader.run(complexCommand, workFolder, getApplicationContext());
            // Success is read from the status line of vk.log in the work folder and compared
            // against one exact failure string; any other text counts as success.
            if (GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log").equals("Transcoding Status: Failed")) {
                file.delete();
                return;
            }
            // The new file is registered with MediaStore by path and modification time, then a
            // change is announced for its file URI so media apps can list it.
            ContentValues values = new ContentValues(4);
            values.put(MediaStore.Video.Media.DATE_TAKEN,
                    file.lastModified());
            values.put(MediaStore.Video.Media.DATA, file.getPath());
            this.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            this.getApplication().getContentResolver().notifyChange(Uri.parse("file://"
                    + file.getPath()), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame one second into the video at the given path and releases the retriever
     * before returning. It is static and uses no activity state.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);

        // Frame at one second into the video
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000000);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows a non-cancelable progress dialog, runs compress on the worker thread, then opens the
     * result on the UI thread; the modal dialog blocks input while the shared file field is in
     * use.
     */
    class ConvertTask extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
            progressBar.show();
            progressBar.setMessage("Please Wait...");
            progressBar.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            compress();
            return null;
        }

        protected void onPostExecute(Void v) {
            // The result opens in VideoPlayer with "filenew" and "value" set to 1 only when a file
            // remains. A failed run deletes its file in compress, which leads to the toast
            // instead.
            outputPath=file.getAbsolutePath();
            progressBar.dismiss();
            Intent intent = new Intent(ConvertorFragment.this, VideoPlayer.class);
            if (file != null && file.exists()) {
                intent.putExtra("filenew", file.getAbsolutePath());
                intent.putExtra("value", 1);
                startActivity(intent);
            }else{
                Toast.makeText(getApplicationContext(),"Please Convert the Video first!",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
