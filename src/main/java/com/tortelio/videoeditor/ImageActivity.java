/*
 * Plays the video at the path passed in the "path" extra, with a play/pause toggle, a seek bar, a
 * time label refreshed by a Chronometer, and a screenshot button. maxValue, the duration in
 * milliseconds read from metadata before playback starts, serves as the seek bar maximum, the
 * total in the label, and the delay for showPlayIconAtEnd. The screenshot handler stores the
 * current position in the static time field, and getVideoFrame then reads it to grab that frame.
 * storeImage saves the frame as a JPEG in VideoEditor_Image and returns its path, which is handed
 * to VideoPlayer. The onEverySecond runnable moves the seek bar while the video plays.
 */
package com.tortelio.videoeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class ImageActivity extends Activity {
	String pathvideo;
	Intent intent;
	ImageView screenshot, play, pause, back;
	Bitmap photo;
	VideoView video;
	/**
	 * Held as a field so the catch block in storeImage can close it.
	 */
	private FileOutputStream out;
	File file;
	ScheduledExecutorService worker;
	 /**
	  * Duration in milliseconds; the seek bar uses the same unit, so positions can be passed to it
	  * and back unchanged.
	  */
	 int maxValue;
	SeekBar seekbar;
	Uri selectedImage;
	File newDir;
	Chronometer timer;
	/**
	 * Current position in whole seconds, recomputed on each tick.
	 */
	int countUp;
	private String countText;
	private String durationText;
	TextView timertext, seektime;
	
	String path, fotoname, imagePath;
	String root;
	boolean connected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageactivity);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);          
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED 
		    	|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			 connected = true;
		    	adView.setVisibility(View.VISIBLE);
		}else{
			connected = false;
			adView.setVisibility(View.GONE);
		}
		 intent = getIntent();
			pathvideo = intent.getStringExtra("path");
		video = (VideoView) findViewById(R.id.video);
	video.setVideoPath(pathvideo);
		screenshot = (ImageView) findViewById(R.id.screenshot);
		play = (ImageView) findViewById(R.id.play);
		pause = (ImageView) findViewById(R.id.pause);
		back = (ImageView) findViewById(R.id.back);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		timer = (Chronometer) findViewById(R.id.timer);

		timertext = (TextView) findViewById(R.id.timertext);
	
		// The duration must be read before showPlayIconAtEnd below, which uses it as its delay.
		maxValue = lengthvideo(pathvideo);
		
		video.start();
		pause.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		showPlayIconAtEnd();
		// Each Chronometer tick refreshes the time label through the tick listener set further
		// down.
		timer.start();

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// With the maximum set in milliseconds, progress values match getCurrentPosition
				// and seekTo directly.
				seekbar.setMax(maxValue);
				// The first update comes after half a second, and later ones every second from the
				// runnable.
				seekbar.postDelayed(onEverySecond, 500);
			}
		});
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				// onEverySecond stops posting itself once isPlaying is false, so the bar stays at
				// 0.
				seekbar.setProgress(0);

			}
		});
		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				video.pause();
			}
		});
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
				video.start();
				// The video is already prepared, so the listener below does not run again.
				seekbar.removeCallbacks(onEverySecond);
				seekbar.postDelayed(onEverySecond, 500);
				// Replaces the first prepared listener; it runs only if the video is prepared
				// again.
				video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						seekbar.setMax(maxValue);
						seekbar.postDelayed(onEverySecond, 500);
					}
				});
			}
		});

		screenshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				video.pause();
				// frame time in microseconds
				time = video.getCurrentPosition() * 1000L;

				// getVideoFrame reads the static time set just above, e.g. a position of 2500 ms
				// becomes 2,500,000 µs.
				photo = getVideoFrame(pathvideo);

				// Returns the saved file's path, or null if saving failed.
				String s = storeImage();
				// Nothing was saved, so there is nothing to share.
				if (s == null) {
					return;
				}
				// Uses the same "filenew" key that the folder list's share button uses.
				Intent i = new Intent(ImageActivity.this, VideoPlayer.class);
				i.putExtra("filenew", s);
				startActivity(i);

			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The runnable's own setProgress calls arrive with fromUser false, so they never
				// seek the video.
				if (fromUser) {
					
					video.seekTo(progress);
				}
			}
		});
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {

				countUp = video.getCurrentPosition();
				// Integer division truncates, e.g. 61500 ms gives 61 s, which shows as "1:01".
				countUp = countUp / 1000;

				int duration = (maxValue);
				duration = duration / 1000;

				// both values are in seconds here
				long seconds = countUp;
				// Seconds below 10 get a leading zero, e.g. 65 s shows as "1:05" and 70 s as
				// "1:10"; minutes are never padded.
				if ((countUp % 60) <= 9) {
					countText = seconds / 60 + ":0" + seconds % 60;
				} else {
					countText = seconds / 60 + ":" + seconds % 60;
				}
				// Same formatting for the total, e.g. 125000 ms gives 125 s, which shows as
				// "2:05".
				if ((duration % 60) <= 9) {
					durationText = duration / 60 + ":0" + duration % 60;
				} else {
					durationText = duration / 60 + ":" + duration % 60;
				}

				timertext.setText(countText + " / " + durationText);

			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	 /**
	  * The runnable re-posts itself only while playing. After a pause, updates resume when the
	  * play button posts it again.
	  */
	 private Runnable onEverySecond = new Runnable() {
	        @Override
	        public void run() {
	            // Sets the bar to the current playback position in milliseconds.
	            if (seekbar != null)
	                seekbar.setProgress(video.getCurrentPosition());

	            if (video.isPlaying()) {
	                seekbar.postDelayed(onEverySecond, 1000);
	            }
	        }
	    };


	/**
	 * Position in microseconds, a long so that positions past 35 minutes fit.
	 */
	public static long time;

	/**
	 * Grabs the frame at the static time (in microseconds) from the file at path. With this
	 * overload the returned frame is a nearby key frame, so it can differ slightly from the paused
	 * image. A null result makes compress throw in storeImage, which then returns null.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@SuppressLint("NewApi")
	public static Bitmap getVideoFrame(String path) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(path);
		Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(time);
		try {
			mediaMetadataRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The delay counts real time from this call, so pausing or seeking does not move it.
	 */
	public void showPlayIconAtEnd(){
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            // runs once the length of the video has passed
	            play.setImageDrawable(getResources().getDrawable(R.drawable.play));
	        }
	    }, maxValue);
	}
	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int lengthvideo(String path) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int) Long.parseLong(time);

	}

	/**
	 * mkdir creates only the last folder level and assumes root already exists.
	 */
	public String storeImage() {
		root = Environment.getExternalStorageDirectory().toString();
		newDir = new File(root + "/VideoEditor_Image");
		if (!newDir.exists()) {
			newDir.mkdir();
		}
		// The name is built from the day of the month and a 12-hour hh-mm-ss time with an AM/PM
		// marker. Two captures with the same name overwrite each other, because FileOutputStream
		// truncates the existing file.
		SimpleDateFormat date = new SimpleDateFormat("dd");
		SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");
		String currentDate = date.format(new Date());
		String currenttime = time.format(new Date());
		String fotoname = "Image" + currentDate + "-" + currenttime + ".jpg";
		file = new File(newDir, fotoname);
		imagePath = file.getAbsolutePath();
		try {
			out = new FileOutputStream(file);

			// JPEG at quality 90, as the .jpg name says.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			Toast.makeText(getApplicationContext(), "Saved\n" + imagePath,
					Toast.LENGTH_LONG).show();
			// flush and close run after compress has written the whole image to the stream.
			out.flush();
			out.close();

		} catch (Exception e) {
			// Nothing usable was saved: the stream is closed, the partial file removed and no
			// path returned.
			try {
				out.close();
			} catch (Exception closing) {
			}
			// Removes whatever part of the file was written before the failure.
			file.delete();
			Toast.makeText(getApplicationContext(), "The image could not be saved",
					Toast.LENGTH_LONG).show();
			return null;
		}
		 // Only reached after the image has been written and the stream closed.
		 return file.getPath();
	}

	
	/**
	 * Turns a percentage into milliseconds, with the total cut to whole seconds first. For
	 * example, progress 50 of 125500 ms gives 125 s, then 62.5, truncated to 62, so the result is
	 * 62000.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);
		return (currentDuration * 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts playback every time the activity comes to the foreground, without changing the
		// play and pause icons.
		if (video != null) 
		video.start();
		
	}
}
