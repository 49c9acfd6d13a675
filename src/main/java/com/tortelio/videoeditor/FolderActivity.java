/*
 * Lists the .mp4 videos in the VideoEditor_Video folder on external storage, one row per file with
 * its name, a Glide thumbnail taken from the video, and play, share and delete buttons. The
 * fileName list is one ArrayList shared by the adapter and every click handler. A handler finds
 * its row with listView.getPositionForView on the button's parent, reads the name at that index,
 * and rebuilds the full path from root. Delete goes through Show_Alert_box, whose OK button
 * removes the file and then the name before refreshing the adapter. An ad banner loads and is
 * shown only if a network is up when the screen opens.
 */
package com.tortelio.videoeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FolderActivity extends Activity {
	
	/**
	 * Filtered result of listFiles; it is null when the folder does not exist or cannot be read.
	 */
	File[] mediaFiles;
	File imageDir;
	ListView listView;
	ImageAdapter adapter;
	Context mContext;
	String[] filecheck;
	/**
	 * The adapter holds this same list, so removing a name here drops its row at the next
	 * notifyDataSetChanged.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	String file_dir, root;
	LinearLayout parent;
	ImageView back;
	/**
	 * Set once in onCreate and never updated afterwards.
	 */
	boolean connected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_actibity);
		listView = (ListView) findViewById(R.id.gridView1);
		 // Every video path is built as root + "/VideoEditor_Video/" + name.
		 root = Environment.getExternalStorageDirectory()
				.toString();
 		 parent=(LinearLayout)findViewById(R.id.parent);
		imageDir = new File(root+"/VideoEditor_Video");
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);          
		// The banner is shown only when the mobile or Wi-Fi network is connected at creation time.
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED 
		    	|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			 connected = true;
		    	adView.setVisibility(View.VISIBLE);
		}else{
			connected = false;
			adView.setVisibility(View.GONE);
		}
	back = (ImageView) findViewById(R.id.back);
	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (imageDir.length() == 0) {
		}

		// The name is lower-cased before the test, so "clip.mp4" and "CLIP.Mp4" both pass and
		// other extensions are skipped.
		mediaFiles = imageDir.listFiles(new FilenameFilter() {

			@Override
			@SuppressLint("DefaultLocale")
			public boolean accept(File dir, String name) {
				return (name.toLowerCase().endsWith(".mp4") || name
						.toLowerCase().endsWith(".MP4"));
			}
		});
		// If the folder is missing, mediaFiles is null and reading length throws; the catch
		// swallows it and the list stays empty.
		try {
			// Collect the names of all found videos
			if (mediaFiles.length > 0) {
				// Clearing first means the list holds only the names from this scan.
				if (fileName.size() > 0) {
					fileName.clear();
				}
				for (File file : mediaFiles) {
					fileName.add(readFileName(file));
				}
				filecheck = imageDir.list();
			} else {
				// Runs when the folder exists but contains no .mp4 file.
				Snackbar.make(parent,"No Video Store", Snackbar.LENGTH_SHORT).show();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 
		adapter = new ImageAdapter(FolderActivity.this, fileName);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
			}
		});
		// Returning true consumes the long press, so no ordinary click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Show_Alert_box(view.getContext(),
						"Do you want to delete the file?",position);

				return true;
			}
		});
	}

	/**
	 * Keeps only the last path component, e.g. ".../VideoEditor_Video/a.mp4" becomes "a.mp4";
	 * every later use prefixes the folder path again.
	 */
	public String readFileName(File file) {
		return file.getName();
	}
	/**
	 * Shows one row per entry of the shared name list.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<String> fileNames;
		BitmapFactory.Options options;
		Bitmap bitmap;
		LayoutInflater inflater;

		public ImageAdapter(Context context, ArrayList<String> fileName) {
			super();
	

			fileNames = fileName;
			// Assigns the activity's mContext field, which getView uses to get the inflater.
			mContext = context;
			options = new BitmapFactory.Options();
			options.inSampleSize = 5;

		}

		@Override
		public int getCount() {
			return fileNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the name; callers look the name up in fileName
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint({ "ViewHolder", "NewApi" })
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused: each call inflates a fresh row with its own views and
			// listeners.
			View row = inflater.inflate(R.layout.inflate, parent, false);

		
			ImageView imageView = (ImageView) row.findViewById(R.id.slide);
			
			TextView textview = (TextView) row.findViewById(R.id.textslide);
			
			int i = position + 1;
			// Stored names contain no "/", so lastIndexOf gives -1, the substring starts at 0, and
			// the whole name is shown.
			String filename = fileNames.get(position).substring(fileNames.get(position).lastIndexOf("/")+ 1);
			textview.setText(filename);
			 
	    		 // Glide decodes the frame through this decoder, scales and crops it to 150x150,
	    		 // and shows the play drawable until it is ready.
	    		 BitmapPool bitmapPool = Glide.get(FolderActivity.this).getBitmapPool();
	    		 // take the thumbnail frame at one second
	    		 VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(1000000);
	    		FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(  videoBitmapDecoder,  bitmapPool,  DecodeFormat.PREFER_ARGB_8888);             
	    		     Glide.with(FolderActivity.this)
	    		    .load(root+"/VideoEditor_Video/"+fileNames.get(position))
	    		    .asBitmap()
	    		    .override(150, 150)
	    		        .centerCrop()
	    		    .videoDecoder(fileDescriptorBitmapDecoder)
	    		    .placeholder(R.drawable.play)
				  .into(imageView);
			ImageView play = (ImageView) row.findViewById(R.id.play);

			 ImageView share = (ImageView) row.findViewById(R.id.share);
			 ImageView delete = (ImageView) row.findViewById(R.id.delete);
			// All rows share these three listeners, so none of them captures a position; each
			// works it out from the clicked view.
			play.setOnClickListener(playclick);
			share.setOnClickListener(shareclick);
			delete.setOnClickListener(deleteclick);

			return row;
		}
	}

	View.OnClickListener playclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's parent must sit inside a list row, or no valid position comes back.
			int position = listView.getPositionForView((View) v.getParent());
			String name = fileName.get(position);
			String file_dir = root + "/VideoEditor_Video/" + name;

			Uri intentUri;
			File file = new File(file_dir);
			// FileProvider throws IllegalArgumentException if the file lies outside the paths
			// configured for this authority.
			intentUri = FileProvider.getUriForFile(FolderActivity.this,
					getPackageName() + ".myfileprovider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_dir));
			// setDataAndType replaces the plain path given to the constructor, so the content URI
			// is what gets sent.
			intent.setDataAndType(intentUri, "video/mp4");
			// Lets the app that handles the intent read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}
	};
	/**
	 * Opens VideoPlayer with the full path under the "filenew" key.
	 */
	View.OnClickListener shareclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = listView.getPositionForView((View) v.getParent());
			try {
				String name = fileName .get(position);
				file_dir = root + "/VideoEditor_Video/" + name;
			} catch (Exception e) {
				
			}
			Intent i = new Intent(FolderActivity.this,
					VideoPlayer.class);
			i.putExtra("filenew", file_dir);
			startActivity(i);
		}

	
	};
	
	
	/**
	 * Uses the same confirmation dialog as a long press, with a different message.
	 */
	View.OnClickListener deleteclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = listView.getPositionForView((View) v.getParent());
			
			Show_Alert_box(v.getContext(), "Deleted",position);
		}

	
	};
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@SuppressLint("NewApi")
	public static Bitmap getVideoFrame(String path) {
		// MICRO_KIND asks for the smallest thumbnail size; the result is null if no frame can be
		// decoded.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
	}
	@SuppressLint("NewApi")
	public void Show_Alert_box(Context context,
			String msg, final int pos) {
		// A new dialog is built for each call, and pos is captured for its OK handler.
		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String name = fileName.get(pos);
							String file_dir = root + "/VideoEditor_Video/" + name;
							File file = new File(file_dir);
							if (file.exists())

							{
								// The name leaves the list only when the file is really gone,
								// keeping the list in step with the folder.
								if (file.delete())
									fileName.remove(pos);
							} else {
								// The Snackbar attaches to the parent layout found in onCreate.
								Snackbar.make(parent,"not exist", Snackbar.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
						
						}
					

						// The list refreshes whether the delete succeeded, failed or found no
						// file.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
					}

				});
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
					}
				});
		alertDialog.setMessage(msg);

		alertDialog.show();
	}

	/**
	 * Deletes depth-first, emptying subfolders before the folder itself, since File.delete fails
	 * on a non-empty directory; return values are ignored, so a failure leaves that item in place.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) { // null if folder is not a directory or on an I/O error
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
}
