/*
 * Plays a video picked elsewhere and, on request, writes a reversed copy of it with the FFmpeg
 * wrapper LoadJNI. Playback runs in a VideoView, and a Handler polls its position into a SeekBar
 * and a time label. Pressing the "Reverse Video" control pauses playback and starts
 * ExtractFramesTask, which writes frames at 16 per second into /sdcard/videokit and renumbers them
 * last to first. Its onPostExecute then starts EncodeTask, which encodes those frames into a new
 * MP4, registers it with MediaStore, clears the frame folder and opens VideoPlayer. The two tasks
 * share myDir, f, complex, vk and progressBar, so the encode step relies on the extract step
 * having set them.
 */
package com.tortelio.videoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class ReverseVideo extends Activity implements OnClickListener {

    VideoView video;
    TextView music, righttext;
    ImageView play;
    SeekBar seekbar;
    /**
     * Path of the source video, read from the "path" intent extra; it is used for playback, for
     * the duration and as the FFmpeg input.
     */
    String path;
    boolean mediaclick = false;
    Handler handler;
    Runnable seekRunnable;
    /**
     * Rotation choice from the "check" extra: 1 adds transpose=1 (90° clockwise), 2 adds
     * transpose=2 (90° counterclockwise), and any other value, including the default 0, encodes
     * without rotation.
     */
    int check;

    LoadJNI vk;
    AlertDialog alert;
    /**
     * Argument array of the latest FFmpeg run, reused by both the extraction and the encode
     * commands.
     */
    String[] complex;

    /**
     * myDir is the frame folder and f the output video; saveandconvert sets both, and compress and
     * EncodeTask.onPostExecute read them later.
     */
    File myDir, f, file;
    /**
     * A single dialog spans both tasks: it is shown before extraction and dismissed only after
     * encoding.
     */
    public ProgressDialog progressBar;
    File newDir;
    File newDir1;
    String level = "20";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        mAdView.loadAd(adRequest);

        // The banner ad is shown only when the mobile or Wi-Fi network reports CONNECTED;
        // otherwise it is set to GONE so it takes no layout space.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            mAdView.setVisibility(AdView.VISIBLE);
        } else {
            connected = false;
            mAdView.setVisibility(AdView.GONE);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ReverseVideo.this.finish();

            }
        });

        vk = new LoadJNI();
        righttext = (TextView) findViewById(R.id.righttext);
        progressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Reverseing Video...");

        music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new OnClickListener() {


            // Playback and the seek polling stop first, so position updates do not keep running
            // while frames are extracted.
            public void onClick(View v) {
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(ImageView.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }
                new ExtractFramesTask().execute("abc");
            }

        });
        music.setText("Reverse Video");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.reverse), null, null);
        seekbar = (SeekBar) findViewById(R.id.progress);
        handler = new Handler();
        play = (ImageView) findViewById(R.id.play);

        play.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                video.start();
                mediaclick = true;
                play.setVisibility(ImageView.GONE);
                seekprogress();


            }
        });


        // video is assigned only here, after the listeners above are set; those listeners read it
        // only when clicked, so this order works.
        video = (VideoView) findViewById(R.id.video);

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        check = intent.getIntExtra("check", 0);


        // A single shared Runnable lets removeCallbacks cancel exactly the pending poll.
        seekRunnable = new Runnable() {
            public void run() {
                seekprogress();
            }
        };


        // The SeekBar maximum is the duration in milliseconds, so setting its progress to
        // getCurrentPosition() maps the position directly.
        seekbar.setMax(lengthvideo(path));
        video.setVideoPath(path);
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(ImageView.GONE);
        // When playback ends, the play button returns and polling stops; tapping play restarts
        // both.
        video.setOnCompletionListener(new OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(ImageView.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);


            }
        });


    }

    boolean connected = false;

    @SuppressLint({"NewApi", "InlinedApi"})
    public int lengthvideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (int) Long.parseLong(time);
    }


    /**
     * Listeners are attached to each view in onCreate, so the activity's own handler does nothing.
     */
    public void onClick(View v) {

    }

    /**
     * Copies the current position to the bar and label, then reschedules itself every 50 ms while
     * mediaclick is true; clearing mediaclick or removing seekRunnable ends the loop.
     */
    private void seekprogress() {

        if (video != null) {
            seekbar.setProgress(video.getCurrentPosition());

            try {
                righttext.setText(convert(video.getCurrentPosition()));
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }
        if (mediaclick) {
            handler.postDelayed(seekRunnable, 50);
        }

    }


    /**
     * Splits milliseconds into hours, leftover minutes and leftover seconds; 3723000 ms gives 1 h,
     * 62 - 60 = 2 min and 3723 - 3720 = 3 s, so "01:02:03".
     */
    public String convert(int ms) throws ParseException {
        String hms = String.format("%02d:%02d:%02d",
                MILLISECONDS.toHours(ms),
                MILLISECONDS.toMinutes(ms) - HOURS.toMinutes(MILLISECONDS.toHours(ms)),
                MILLISECONDS.toSeconds(ms) - MINUTES.toSeconds(MILLISECONDS.toMinutes(ms)));
        return hms;

    }


    /**
     * When the screen returns, playback and polling restart, but only if the video is not already
     * playing.
     */
    public void onResume() {
        super.onResume();
        if (!video.isPlaying()) {
            video.start();
            mediaclick = true;
            seekprogress();
            play.setVisibility(ImageView.GONE);
        }
    }

    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and the polling; onResume starts both again.
        video.pause();
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Runs on ExtractFramesTask's background thread: it prepares the folders, picks the output
     * name and extracts the frames.
     */
    protected void saveandconvert() throws IOException {

        progressBar.show();
        String root = Environment.getExternalStorageDirectory().toString();

        myDir = new File(root + "/videokit");
        File videoDir = new File(root + "/VideoEditor_Video");
        // An existing frame folder is passed to delete() before extraction writes new frames into
        // it.
        if (!myDir.exists()) {
            myDir.mkdirs();
        } else {
            delete(myDir);
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // The output name joins the two-digit day of the month with a 12-hour time and an AM/PM
        // marker, under the VideoEditor_Video folder.
        SimpleDateFormat dateeFormat = new SimpleDateFormat("dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mm-ss-a");
        String datee = dateeFormat.format(new Date());
        String time = timeFormat.format(new Date());

        String fotoname = ("Reverse" + datee + "-" + time + ".mp4");
        f = new File(videoDir, fotoname);

        try {
            String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
            // Samples the source at 16 frames per second into JPEGs named Image1.jpg, Image2.jpg
            // and so on; a 10-second clip yields about 160 frames.
            complex = new String[]{"ffmpeg", "-i", path, "-r", "16", "-f", "image2", "-qscale:v", "25", "/sdcard/videokit/Image%d.jpg"};
            // Any failure here, native ones included, is only logged; a failed run's status in
            // vk.log keeps the rename loop below from running on whatever the folder holds.
            vk.run(complex, workFolder, ReverseVideo.this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The renaming runs only if the log from the run above does not record a failed status.
        if (myDir.isDirectory() && !GeneralUtils.getReturnCodeFromLog(getFilesDir() + "/vk.log").equals("Transcoding Status: Failed")) {
            String[] children = myDir.list();
            // Rename the extracted frames with descending numbers
            for (int i = 0; i < children.length; i++) {
                // Image{i+1} becomes pic{n-i}, so the encoder, which reads pic1 upward, takes the
                // frames last to first; with 3 frames, Image3 becomes pic1 and Image1 becomes pic3.
                int k = children.length - i;

                String fname = ("pic" + k + ".jpg");

                File from = new File(myDir, "Image" + (i + 1) + ".jpg");
                File to = new File(myDir, fname);
                from.renameTo(to);
            }
        }
    }

    /**
     * Runs on EncodeTask's background thread after the frames are renumbered. It encodes pic1.jpg
     * upward at 16 fps, the same rate used for extraction, so a 160-frame set plays back as about
     * 10 seconds. Depending on check, the frames may be rotated, and -y lets the encoder overwrite
     * f.
     */
    public void compress() {


        try {
            String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();

            if (check == 1) {
                String cmdStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -vf transpose=1 -preset ultrafast " + f.toString();
                complex = GeneralUtils.utilConvertToComplex(cmdStr);
                vk.run(complex, workFolder, ReverseVideo.this);
            } else if (check == 2) {
                String cmdStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -vf transpose=2 -preset ultrafast " + f.toString();
                complex = GeneralUtils.utilConvertToComplex(cmdStr);
                vk.run(complex, workFolder, ReverseVideo.this);
            } else {
                String cmdStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -preset ultrafast " + f.toString();
                complex = GeneralUtils.utilConvertToComplex(cmdStr);
                vk.run(complex, workFolder, ReverseVideo.this);
            }
            // A failed encode may leave a partial file: it is removed, and nothing is registered.
            if (GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log").equals("Transcoding Status: Failed")) {
                f.delete();
                return;
            }

            // Registers the finished file with the media store by path and modification time, then
            // notifies observers of its file URI.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.DATA, f.getPath());
            values.put(MediaStore.Video.Media.DATE_TAKEN, f.lastModified());

            getApplication().getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            getApplication().getContentResolver().notifyChange(
                    Uri.parse("file://" + f.getPath()), null);
        } catch (Throwable e) {

            e.printStackTrace();

        }

    }

    // Recursively deletes files ending in "FIR" below the given file
    public void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                delete(c);
            }
        } else if (f.getAbsolutePath().endsWith("FIR")) {
            if (!f.delete()) {
                new FileNotFoundException("Failed to delete file: " + f);
            }
        }
    }

    /**
     * Second stage, started only from ExtractFramesTask.onPostExecute, so the frames exist before
     * encoding begins.
     */
    class EncodeTask extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            compress();

            return null;

        }

        /**
         * Runs on the UI thread: it dismisses the dialog, deletes every file in the frame folder
         * and then the emptied folder, and reports the result by whether f exists.
         */
        protected void onPostExecute(Void v) {


            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

            if (myDir.isDirectory()) {
                String[] children = myDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myDir, children[i]).delete();
                }
            }

            myDir.delete();

            // f is missing when the encode logged a failure, because compress deleted it, or when
            // no output was written.
            if (!f.exists()) {
                Toast.makeText(getApplicationContext(), "The video could not be reversed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result path goes to VideoPlayer under "filenew", together with "value" set to 1.
            Intent intent = new Intent(ReverseVideo.this, VideoPlayer.class);
            intent.putExtra("filenew", f.getAbsolutePath());
            intent.putExtra("value", 1);
            startActivity(intent);
        }


    }

    /**
     * First stage; the "abc" parameter passed to execute is not read by doInBackground.
     */
    class ExtractFramesTask extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        /**
         * The dialog cannot be dismissed by back or by an outside touch, so it stays up through
         * both stages.
         */
        protected void onPreExecute() {
            progressBar.show();
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setCancelable(false);
            try {
                saveandconvert();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Chaining here, on the UI thread after extraction returns, keeps encoding from starting
         * before the renamed frames are in place.
         */
        protected void onPostExecute(Void v) {
            new EncodeTask().execute("abc");


        }


    }


}
