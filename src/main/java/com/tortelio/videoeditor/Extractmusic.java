/*
 * Plays the video named by the launching Intent's "path" extra and extracts its audio track to an
 * MP3 file with ffmpeg. A 50 ms polling loop keeps the seek bar and time label in step:
 * seekprogress re-posts seekRunnable while mediaclick is true, and pausing, completion and onPause
 * stop it. Tapping the action button pauses playback and starts ExtractTask. Its worker thread
 * calls extractMusic to name the output, which then calls compress to run ffmpeg. Afterwards the
 * MP3 opens in VideoPlayer if it exists; otherwise a toast reports the failure.
 */
package com.tortelio.videoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Extractmusic extends Activity implements View.OnClickListener {
    LoadJNI loader;
    VideoView video;
    ImageView play;
    String videoPath;
    File newDir;
    File newDir1;
    /**
     * Output MP3 of the latest extraction. It is assigned on the worker thread in extractMusic and
     * read in onPostExecute, where AsyncTask makes that write visible.
     */
    File file;
    Handler handler;
    Runnable seekRunnable;
    SeekBar seekbar;
    String[] command;
    TextView righttext;
    String path;
    /**
     * True while playback runs. seekprogress reschedules itself only while this is set.
     */
    boolean mediaclick = false;
    public ProgressDialog progressBar;
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
        mAdView.loadAd(adRequest);
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ad stays hidden unless the mobile or Wi-Fi network is connected.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        }else{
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
        righttext = (TextView) findViewById(R.id.righttext);
        progressBar = new ProgressDialog(Extractmusic.this,R.style.AppCompatAlertDialogStyle);
        // The message is set once here; ExtractTask only shows and dismisses the dialog.
        progressBar.setMessage("Extracting Music...");
        TextView music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback and polling stop before extraction, so the seek bar stays still while
                // the progress dialog is up.
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }
              // Each tap starts a new task. The non-cancelable modal dialog shown in onPreExecute
              // keeps further taps off the button while one runs.
              new ExtractTask().execute();
            }
        });
        loader = new LoadJNI();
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
        videoPath = getIntent().getStringExtra("path");
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };
        // The duration in milliseconds becomes the seek bar maximum, matching the units of
        // getCurrentPosition.
        seekbar.setMax(lengthvideo(videoPath));
        video.setVideoPath(videoPath);
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(View.GONE);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);
            }
        });
    }

    /**
     * Reads the duration string from the file's metadata and parses it as milliseconds, narrowed
     * to int.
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
     * Refreshes the seek bar and label, then schedules itself again after 50 ms while mediaclick
     * is true. Clearing the flag ends the loop after at most one pending tick.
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
     * Same HH:MM:SS arithmetic as elsewhere. For example, 59999 ms gives 0 hours, 0 minutes and 59
     * seconds, so "00:00:59", because the trailing 999 ms are truncated.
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
        // Resuming restarts playback and polling if the video is not playing, including after
        // returning from VideoPlayer.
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
     * Runs on the worker thread. It ensures a VideoEditor_Music folder exists at the external
     * storage root and names the file from the day of the month and 12-hour time, for example
     * "Audio07-03-15-42-PM.mp3". It then calls compress synchronously.
     */
    public void extractMusic() {
        String filepath = Environment.getExternalStorageDirectory().toString();
        try {

            newDir = new File(filepath + "/VideoEditor_Music");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd");
        SimpleDateFormat df1 = new SimpleDateFormat("hh-mm-ss-a");

        String day = df.format(new Date());
        String time = df1.format(new Date());

        String fotoname = "Audio" + day + "-" + time + ".mp3";
        file = new File(newDir, fotoname);
        compress();
    }



    public void compress() {

        try {
            String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
            // -y overwrites an existing file of the same name and -vn drops the video stream.
            // Audio is written as 44.1 kHz stereo MP3 at 256 kbit/s.
            command = new String[]{"ffmpeg", "-y", "-i", videoPath, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", "256k", "-f", "mp3", file.toString()};
            // The run blocks the worker thread until ffmpeg ends. Any Throwable is only printed,
            // so callers judge success by whether the file exists.
            loader.run(command, workFolder,Extractmusic.this);
            // A failed run may leave a partial file, which is removed.
            if (GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log").equals("Transcoding Status: Failed")) {
                file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the non-cancelable dialog, extracts on the worker thread, then on the UI thread
     * dismisses the dialog and opens the result.
     */
    public  class ExtractTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            extractMusic();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // A failed run either left no file or had it deleted in compress, so a missing file
            // means failure. The MP3 is not registered with MediaStore on this screen.
            if (!file.exists()) {
                Toast.makeText(getApplicationContext(), "The music could not be extracted", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent=new Intent(Extractmusic.this,VideoPlayer.class);
            intent.putExtra("filenew",file.getPath());
            startActivity(intent);
        }
    }

}
