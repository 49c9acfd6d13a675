/*
 * Plays a video chosen by the launching Intent on a TextureView, lets the user mark a start and
 * end on a timeline, and writes that range to a new MP4 in a folder on external storage. onCreate
 * reads the path, sizes the view from the video's first frame and the screen size, and wires the
 * controls; once the surface exists the player is created, sized and started. Timeline handle
 * callbacks pause playback, seek, and update minValue and maxValue in milliseconds, which the
 * confirm button checks before running a background task that crops each track with mp4parser. The
 * source file, output stream and channel sit in fields shared between trimVideo and the task
 * callbacks; on success the new file is opened in VideoPlayer.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.tortelio.videoeditor.Model.VideoTimelineView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Trimonly extends Activity implements TextureView.SurfaceTextureListener, OnClickListener {

    ImageView play,back,correct;
    TextView textleft,textright;
    Handler handler;
    /**
     * Set when the app itself paused playback (lifecycle pause, handle drag, confirm), so onResume
     * knows to restart the player.
     */
    boolean pausecheck=false;
    VideoTimelineView videoTimelineView;
    private String workingPath;
    String finalpath,urlsave;
    File newDir;
    ProgressDialog mProgressDialog;
    String trimmedPath=null;
    TextureView  mTextureView;
    MediaPlayer mMediaPlayer ;
    SeekBar progress;
    /**
     * minValue and maxValue hold the selected range in milliseconds, derived as a handle fraction
     * times duration.
     */
    float minValue,maxValue,lastProgress;
    /**
     * width and height are the screen size copied from MainActivity; newwidth and newheight are
     * the fitted view size computed by resize.
     */
    int duration,height,width,newwidth,newheight,videoHeight,videoWidth,pro=50;
    /**
     * mediaclick tells seekprogress whether to keep rescheduling itself; connected records whether
     * a network was up at creation.
     */
    boolean mediaclick =false,connected=false;
    Runnable seekRunnable;
    /**
     * These three handles are opened by trimVideo and closed by the task's callbacks, so they must
     * outlive a single call.
     */
    private FileDataSourceImpl file;
    private FileOutputStream fos;
    private WritableByteChannel fc;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimonly);
        // The output handles start empty; only trimVideo assigns them.
        file = null;fos = null;fc  = null;
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        mAdView.loadAd(adRequest);

        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The ad is shown only if the mobile or Wi-Fi network reports CONNECTED; either
        // NetworkInfo can be null on a device without that radio.
        if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)){
            connected=true;
            mAdView.setVisibility(View.VISIBLE);
        }else{
            connected=false;
            mAdView.setVisibility(View.GONE);
        }

        finalpath=getIntent().getStringExtra("path");
        width= MainActivity.width;
        height= MainActivity.height;
        // resize fills newwidth and newheight, which initMediaPlayer reads later when the surface
        // becomes available.
        resize(finalpath);

        String f= Environment.getExternalStorageDirectory().toString();
        progress =(SeekBar)findViewById(R.id.progress);
        // Trimmed files are written to this folder, created on first use.
        newDir=new File(f,"VideoEditor_Video"); if(!newDir.exists())newDir.mkdirs();

        mProgressDialog= new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        initViews();
        // maxValue starts at the full length in milliseconds, so an untouched selection covers the
        // whole video.
        maxValue=lengthvideo(finalpath);
        handler=new Handler();
        textleft=(TextView)findViewById(R.id.lefttext);
        textright=(TextView)findViewById(R.id.righttext);
        minValue = 0;
        duration = lengthvideo(finalpath);
        back=(ImageView)findViewById(R.id.back);
        try {
            // The right label starts at the full length, e.g. 125000 ms shows as 00:02:05.
            textright.setText(convert(duration));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        correct=(ImageView)findViewById(R.id.correct);

        workingPath= Environment.getExternalStorageDirectory() + "/VideoEditor_Video";

        // The play button only acts when a player exists and is idle, and it restarts position
        // polling.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer!=null) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mediaclick=true;
                        pausecheck=false;
                        play.setVisibility(View.GONE);
                        seekprogress();
                    }
                }
            }});
        videoTimelineView=(VideoTimelineView)findViewById(R.id.video_timeline_view);
        videoTimelineView.setVideoPath(finalpath);
        videoTimelineView.setDelegate(new VideoTimelineView.VideoTimelineViewDelegate() {
            // progress is a fraction of the video; with a 40000 ms video, 0.25 seeks to 10000 ms.
            // Playback is paused first so the frame shown matches the handle, and seek errors are
            // ignored.
            public void onLeftProgressChanged(float progress) {
                if (mMediaPlayer!=null) {
                    try{
                        if (mMediaPlayer.isPlaying()) {mMediaPlayer.pause();pausecheck=true;mediaclick =false;play.setVisibility(View.VISIBLE);}
                        mMediaPlayer.setOnSeekCompleteListener(null);
                        mMediaPlayer.seekTo((int)(duration*progress));
                    }catch (Exception e){}
                    // The seek bar and the left label follow the left handle's time.
                    Trimonly.this.progress.setProgress((int) (videoTimelineView.getLeftProgress() *duration));
                    minValue=videoTimelineView.getLeftProgress() *duration;
                    try{ textleft.setText(convert((int) minValue));} catch (ParseException e) {e.printStackTrace();}
                }
            }
            // The seek goes to the right handle's time, the seek bar is set from the left handle,
            // and maxValue and the right label follow the right handle.
            public void onRifhtProgressChanged(float progress) {
                if (mMediaPlayer!=null) {
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();pausecheck=true;mediaclick =false;play.setVisibility(View.VISIBLE);}
                        mMediaPlayer.setOnSeekCompleteListener(null);
                        mMediaPlayer.seekTo((int)(duration*progress));
                    } catch (Exception e) {}
                    Trimonly.this.progress.setProgress((int) (videoTimelineView.getLeftProgress() *duration));
                    maxValue = videoTimelineView.getRightProgress() * duration;
                    try {textright.setText(convert((int) maxValue));} catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit needs confirmation; only the Snackbar's OK calls the base onBackPressed,
                // which skips this class's override and closes the screen.
                Snackbar.make(correct, "Do you want to exit?" , Snackbar.LENGTH_LONG)
                        .setAction("OK", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Trimonly.super.onBackPressed();

                            }
                        }).setActionTextColor(ContextCompat.getColor(Trimonly.this, R.color.orange)).show();
            }
        });
        correct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is read from the handles again at tap time rather than trusting the
                // values set during dragging.
                minValue=videoTimelineView.getLeftProgress()*duration;
                maxValue=videoTimelineView.getRightProgress()*duration;
                // This branch assumes the player exists.
                if (mMediaPlayer.isPlaying()) {mMediaPlayer.pause();pausecheck=true;play.setVisibility(View.VISIBLE);mediaclick =false;}
                Handler handler=new Handler();
                // The checks run 300 ms after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A trim needs a range that differs from the whole video and spans more
                        // than 2000 ms; for example 1000 to 2500 ms gives 1500 ms and shows the
                        // too-small message.
                        if(minValue>0 || maxValue<duration){
                            if(maxValue-minValue>2000){
                                // The task reads minValue and maxValue from the fields, not from
                                // arguments.
                                new PostTrimAsynkTask(finalpath).execute("");
                            }
                            else{
                                Snackbar.make(correct, "Length of range selected is too small!" , Snackbar.LENGTH_SHORT).show();
                            }
                        }else{
                            Snackbar.make(correct, "Size of original video is selected, no need to trim!" , Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },300);
            }
        });

        // Wrapping seekprogress in one Runnable lets the same instance be posted and later removed
        // with removeCallbacks.
        seekRunnable=new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };
    }

    private void initViews() {
        play = (ImageView) findViewById(R.id.play);
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mTextureView.setSurfaceTextureListener(this);

    }
    /**
     * Copies the player's position to the seek bar, then reposts itself every 50 ms while
     * mediaclick is set and the player is playing; clearing either one ends the loop.
     */
    private void seekprogress(){
        if(mMediaPlayer!=null){
            if(mMediaPlayer.isPlaying()){
                progress.setProgress(mMediaPlayer.getCurrentPosition());
            }}
        // keep polling the playback position while playing
        if(mediaclick){
            if(mMediaPlayer.isPlaying()){
                handler.postDelayed(seekRunnable,50);
            }
        }
    }
    /**
     * Each new surface gets a new player; initMediaPlayer releases any earlier one first.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            initMediaPlayer(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }
    /**
     * Returning true lets the TextureView release the SurfaceTexture; a new one comes with the
     * next onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
    @Override
    public void onClick(View v) { }
    /**
     * The player is stopped only when playing, but released in every case, and the field is
     * cleared so the null checks elsewhere skip it.
     */
    public void recyle() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
                mediaclick =false;
                // Pending polls are removed before release, so seekRunnable never runs against a
                // released player.
                handler.removeCallbacks(seekRunnable);
            }
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
    }
    /**
     * prepare runs synchronously on the UI thread, so the order is: source, prepare, view size,
     * surface, start. Any failure is only printed.
     */
    public void initMediaPlayer(SurfaceTexture surface){
        if (mMediaPlayer != null) recyle();
        try{
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(finalpath);
            mMediaPlayer.prepare();
            updateTextureViewSize(newwidth, newheight);
            mMediaPlayer.setSurface(new Surface(surface));
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the view's layout params with a fixed size, centred in its RelativeLayout parent.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.END_OF);
        params.height = viewHeight;
        params.width = viewWidth;
        mTextureView.setLayoutParams(params);
    }
    /**
     * Marking pausecheck here makes onResume restart playback when the user returns.
     */
    @Override protected void onPause() {
        if(mMediaPlayer!=null){
            if ((mMediaPlayer.isPlaying()) && (mMediaPlayer!=null)){
                mMediaPlayer.pause();
                pausecheck=true;
                mediaclick=false;
            }
        }
        super.onPause();
    }
    /**
     * On the first resume the surface is usually not ready, so the player is still null and
     * start() begins playback later. Of the two branches, only the second restarts seekprogress.
     */
    @Override protected void onResume() {
        play.setVisibility(View.GONE);
        if(pausecheck){
            if (mMediaPlayer!=null) {
                mMediaPlayer.start();
                mediaclick =true;
                pausecheck=false;
                play.setVisibility(View.GONE);
            }
        }else{
            if (mMediaPlayer!=null) {
                if(!mMediaPlayer.isPlaying())mMediaPlayer.start();
                mediaclick =true;
                pausecheck=false;
                seekprogress();
                play.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }
    @Override protected void onDestroy() {
        recyle();
        super.onDestroy();
    }

    /**
     * Returns the duration in milliseconds as an int. A missing duration value makes parseLong
     * throw a NumberFormatException.
     */
    public int lengthvideo(String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong( time );
    }

    /**
     * startTime and endTime are in seconds. The source is parsed into a Movie, its tracks are
     * detached, and each track is added back cropped to the samples that cover the range.
     */
    private Void trimVideo(String path,String finalPath,double startTime,double endTime) throws IOException {
        Movie movie=null;
        try{
            file = new FileDataSourceImpl(path);
            MovieCreator mc = new MovieCreator();
            movie = mc.build(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        boolean timeCorrected = false;

        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
            }
        }
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            long startSample = -1;
            long endSample = -1;
            // Walks sample durations to find the last sample starting at or before startTime and
            // the last starting at or before endTime. With timescale 30000 and 1001-tick samples,
            // a start of 1.0 s gives sample 29, which starts at about 0.968 s.
            for (int i = 0; i < track.getSampleDurations().length; i++) {

                if (currentTime <= startTime) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                if (currentTime <= endTime) {
                    // current sample is still before the new endtime
                    endSample = currentSample;
                } else {
                    // current sample is after the end of the cropped video
                    break;
                }
                // Sample length in seconds is its duration in ticks divided by the track's
                // timescale.
                currentTime += (double) track.getSampleDurations()[i] / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
            // Each pass builds a container from the tracks added so far and writes it to the same
            // path; a new FileOutputStream truncates what the previous pass wrote.
            Container out = new DefaultMp4Builder().build(movie);

            File dst = new File(finalPath);
            try {
                // fos and fc are kept in fields so onPostExecute and a later onPreExecute can
                // close them after this method returns.
                // The previous track's write is closed first; the last write holds all tracks.
                if (fos != null) fos.close();
                fos = new FileOutputStream(dst);
                fc = fos.getChannel();
                try {
                    out.writeContainer(fc);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
        }
        return null;
    }
    /**
     * Copies src into dst in 1024-byte chunks, creating or truncating dst, until read returns -1.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    /**
     * Runs trimVideo off the UI thread and reports true on success, false on any exception.
     */
    private class PostTrimAsynkTask extends AsyncTask<String, Void, Boolean> {
        private String mPath;

        public PostTrimAsynkTask(String path) {
            super();
            mPath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until the write ends.
            mProgressDialog.setMessage("Trimming Video..");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
            // Closes handles left by an earlier trim; any exception, including one from a field
            // that is still null, is swallowed.
            try{
                if (fc.isOpen()) {
                    fc.close();
                    fos.close();
                }
            }
            catch (Exception e)
            {}
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                try {
                    // Output name is "Trim", the day of month, then hours-minutes-seconds on a
                    // 12-hour clock, e.g. Trim07-03-15-42.mp4.
                    SimpleDateFormat dateedit=new SimpleDateFormat("dd");
                    SimpleDateFormat timeedit=new SimpleDateFormat("hh-mm-ss");
                    String date=dateedit.format(new Date());
                    String currenttime=timeedit.format(new Date());
                    trimmedPath =newDir + "/" +"Trim" + date +"-" + currenttime + ".mp4";

                    // Milliseconds become seconds here; 2500 ms is passed as 2.5.
                    trimVideo(finalpath,trimmedPath,minValue/1000, maxValue/1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return  true;
            } catch (Exception e) {
                Log.e("Log error",e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            // Playback resumes after trimming, whether or not it succeeded.
            if (mMediaPlayer!=null) {
                if(!mMediaPlayer.isPlaying()){
                    mMediaPlayer.start();mediaclick =true;pausecheck=false;
                    play.setVisibility(View.GONE);
                }
            }

            try {
                // Closes the output channel, the output stream and the source file opened by
                // trimVideo; a failed trim may not have opened them.
                if (fc != null) fc.close(); if (fos != null) fos.close(); if (file != null) file.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mProgressDialog.isShowing())mProgressDialog.dismiss();
            // On failure a message is shown and the screen stays; on success the new file is
            // opened.
            if (!isSuccess) {
                Snackbar.make(progress,"Error in trimming Video!",Snackbar.LENGTH_SHORT).show();
            }else{
                goBackAndReopenVideo();

            }
        }
    }
    /**
     * Pauses playback, then opens VideoPlayer with the trimmed path under "filenew" and 1 under
     * "value"; this activity stays on the back stack.
     */
    private void goBackAndReopenVideo() {
        if (mMediaPlayer!=null) {
            if ((mMediaPlayer.isPlaying()) && (mMediaPlayer!=null)){
                mMediaPlayer.pause();
                pausecheck=true;
                mediaclick=false;
                play.setVisibility(View.VISIBLE);
            }
        }
        Intent intent=new Intent(this,VideoPlayer.class);
        intent.putExtra("filenew",trimmedPath);
        intent.putExtra("value",1);
        startActivity(intent);
    }
    /**
     * Resets the seek bar to the player's duration and the range to the whole video, then starts
     * playback and polling. On completion the seek bar is reset, the play button shown and polling
     * stopped.
     */
    private void start(){
        play.setVisibility(View.GONE);
        progress.setMax(mMediaPlayer.getDuration());
        progress.setProgress(0);
        minValue = 0;
        maxValue=lengthvideo(finalpath);
        mMediaPlayer.start();mediaclick =true;
        seekprogress();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setMax(mp.getDuration());
                mediaclick=false;
                handler.removeCallbacks(seekRunnable);

            }
        });
    }




    /**
     * Splits milliseconds into hours, minutes within the hour and seconds within the minute,
     * dropping the remainder: 3725000 ms becomes 01:02:05. Hours are not capped at two digits.
     */
    public String convert(int millis) throws ParseException {

        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return  hms;
    }
    /**
     * Hardware back uses the same confirmation as the back icon.
     */
    @Override public void onBackPressed() {
        Snackbar.make(correct, "Do you want to exit?" , Snackbar.LENGTH_LONG)
                .setAction("OK", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Trimonly.super.onBackPressed();

                    }
                }).setActionTextColor(ContextCompat.getColor(this, R.color.orange)).show();

    }
    /**
     * Reads the first frame and stores its size in videoWidth and videoHeight; any exception
     * leaves the old values.
     */
    private void resoltion(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bmp = retriever.getFrameAtTime();
            videoHeight = bmp.getHeight();
            videoWidth = bmp.getWidth();
        } catch (Exception e) {

        }

    }
    /**
     * Fits the video into the screen width and the screen height minus 300 px while keeping its
     * aspect ratio. With a 1080x1920 screen the height limit is 1620, and a 1920x1080 video
     * becomes 1080x607.
     */
    public void resize(String path)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bmp = retriever.getFrameAtTime();
            retriever.release();
            videoHeight = bmp.getHeight();
            videoWidth = bmp.getWidth();
        } catch (Exception e) {

        }
        float wd = videoWidth;float he = videoHeight; float wr = width;float hr = (height-300);
        float rat1=wd/he;
        float rat2=he/wd;
        if(wd>wr){
            he=rat2*wr;
            wd=wr;
        }else if(he>hr){
            wd=rat1*hr;
            he=hr;
        }else{
            // Smaller videos are scaled up to the full width; a 720x1280 video first becomes
            // 1080x1920, then the height check below makes it 911x1620.
            wd=wr;
            he=rat2*wr;
        }
        // Scaled to the width, a tall video can still be too high for the available height.
        if(he>hr){
            wd=rat1*hr;
            he=hr;
        }
        newwidth =(int)wd;
        newheight =(int)he;
    }

}
