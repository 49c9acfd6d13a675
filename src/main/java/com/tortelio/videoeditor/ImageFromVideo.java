/*
 * Shows the image files (.png, .jpeg, .jpg, in any letter case) found in a VideoEditor_Image
 * folder under external storage as a list. Each row has a thumbnail, the file name and play, share
 * and delete buttons. The activity and its adapter share one fileName list. Each button finds its
 * row with getPositionForView and uses that position as an index into the list. Play opens the
 * image in an outside viewer through a FileProvider URI. Share starts VideoPlayer with the path.
 * Delete and a long press both open a confirmation dialog; on OK it removes the file and its name
 * and then refreshes the list.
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

public class ImageFromVideo extends Activity {
    /**
     * Holds bare file names, not paths, in the order listFiles returned them, and that order is
     * not guaranteed to be sorted. The adapter holds this same list object, so removing a name
     * here and calling notifyDataSetChanged drops its row.
     */
    ArrayList<String> fileName = new ArrayList<String>();
    String[] filecheck;
    ListView listView;
    ImageView back;
    String root;
    String file_dir;
    /**
     * Set by the ImageAdapter constructor rather than by the activity itself; getView reads it to
     * get the layout inflater.
     */
    Context mContext;
    LinearLayout parent;
    ImageAdapter adapter;
    File imageDir;
    File[] mediaFiles;
    /**
     * True only when onCreate found a connected mobile or Wi-Fi network; it decides whether the
     * banner ad is visible.
     */
    boolean connected=false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_actibity);
        AdView adView= (AdView) findViewById(R.id.adView);
        AdRequest adRequests = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
        adView.loadAd(adRequests);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        //we are connected to a network
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            adView.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            adView.setVisibility(View.GONE);
        }
        listView = (ListView)findViewById(R.id.gridView1);
        root= Environment.getExternalStorageDirectory().toString();
        parent = (LinearLayout)findViewById(R.id.parent);
        // Every later path is rebuilt as root, plus this folder name, plus a stored file name;
        // nothing else records where a file lives.
        imageDir=new File(root+"/VideoEditor_Image");
        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if(imageDir.length()==0)
        {
        }
        // The name is lower-cased before the suffix tests, so Photo.JPG and photo.jpg both pass,
        // while files with any other ending are left out.
        mediaFiles = imageDir.listFiles(new FilenameFilter() {
            @SuppressLint("DefaultLocale") public boolean accept(File dir, String name) {
                return (name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".PNG") || name.toLowerCase().endsWith(".jpeg") || name.toLowerCase().endsWith(".JPEG") || name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".JPG") );
            }
        });

        // If the folder is missing or cannot be read, listFiles gives null; the exception from
        // reading its length is caught below and printed, and the list stays empty.
        try{
            if(mediaFiles.length > 0){
                // Clearing first keeps names from being added twice if this fill runs again on the
                // same list.
                if(fileName.size() > 0)
                    fileName.clear();
                for(File file:mediaFiles){
                    fileName.add(readFileName(file));
                }
                filecheck = imageDir.list();
            }
            else{
                Snackbar.make(parent, "No Video Store", Snackbar.LENGTH_SHORT).show();
            }
        }
        catch(Exception r)
        {
            r.printStackTrace();
        }
        // The adapter receives the list object itself, so removals made by the delete dialog show
        // up after a refresh without building a new adapter.
        adapter = new ImageAdapter(this, fileName);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });
        // Returning true consumes the long press, so no item click follows it; it opens the same
        // dialog as the delete button.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                Show_Alert_box(view.getContext(), "Do you want to delete the file?",  position);
                return true;
            }
        });
    }

    public String readFileName(File file){
        return file.getName();
    }

    /**
     * Builds one row per stored name. Row positions equal indexes in fileName, and the button
     * listeners rely on that match.
     */
    public class ImageAdapter extends BaseAdapter {
        Bitmap bitmap;
        BitmapFactory.Options options;
        ArrayList<String> fileNames;
        LayoutInflater inflater;
        public ImageAdapter(Context context,ArrayList<String> fileName)
        {
            fileNames = fileName;
            mContext = context;
            options = new BitmapFactory.Options();
            // An inSampleSize of 5 asks BitmapFactory for an image shrunk in each dimension. The
            // decoder may round the value down to a power of two, which gives 4.
            options.inSampleSize =5;
        }

        public int getCount() {
            return fileNames.size();
        }

        /**
         * Returns the boxed position, not the file name.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.inflate, parent,false);
            ImageView imageView = (ImageView)row.findViewById(R.id.slide);
            TextView textview=(TextView)row.findViewById(R.id.textslide);
            String filename;
            int i=position+1;
            // Keeps the text after the last slash. For a plain name, lastIndexOf gives -1 and
            // substring(0) keeps the whole name, so pic.jpg stays pic.jpg; a/pic.jpg would give
            // pic.jpg.
            filename=fileNames.get(position).substring(fileNames.get(position).lastIndexOf("/")+1);
            textview.setText(filename);
            BitmapPool bitmapPool = Glide.get(ImageFromVideo.this).getBitmapPool();
            // frame position in microseconds
            int defaultFrame = 1000000;

            // Builds a decoder that takes the frame one second in, so Glide can also decode a
            // video file; bitmaps come from Glide's shared pool so they can be reused.
            VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(defaultFrame);
            FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

            // Loads by full path, scaled and center-cropped to 150 by 150 pixels. The play
            // drawable is shown until loading finishes. Glide.with ties the request to this
            // activity's lifecycle.
            Glide.with(ImageFromVideo.this)
                    .load(root+"/VideoEditor_Image/"+fileNames.get(position)).asBitmap()
                    .override(150,150)
                    .centerCrop()
                    .videoDecoder(fileDescriptorBitmapDecoder).placeholder(R.drawable.play).into(imageView);
            ImageView play=(ImageView)row.findViewById(R.id.play);
            ImageView share=(ImageView)row.findViewById(R.id.share);
            ImageView delete=(ImageView)row.findViewById(R.id.delete);
            // All rows share the same three listener objects. Each listener works out its row from
            // the clicked view at click time, so no row stores a position.
            play.setOnClickListener(playclick);
            share.setOnClickListener(shareclick);
            delete.setOnClickListener(deleteclick);
            return row;
        }
    }

    View.OnClickListener playclick=new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // getPositionForView needs the button's parent to sit inside a list row. For any other
            // view it returns INVALID_POSITION (-1), and get(-1) throws.
            int position = listView.getPositionForView((View) v.getParent());
            String name=fileName.get(position);
            String file_dir = root + "/VideoEditor_Image/" + name;
            File file = new File(file_dir);
            // The authority, the package name plus .myfileprovider, must match a FileProvider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(ImageFromVideo.this,
                    getPackageName() + ".myfileprovider",
                    file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("image/*");
            // setDataAndType sets both values together; separate setData and setType calls would
            // each clear the other's value.
            intent.setDataAndType(contentUri, "image/*");
            // Lets the receiving viewer read this one content URI. Without the grant it could not
            // open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        }
    };

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
    }
    View.OnClickListener shareclick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView((View)v.getParent());
            try{
                String name=fileName.get(position);
                // This assigns the activity field, not a local, so if the lookup throws, file_dir
                // keeps whatever value it held before.
                file_dir = root + "/VideoEditor_Image/" + name;
            }catch (Exception r)
            {

            }

            // Opens the VideoPlayer screen with the full path in the filenew extra.
            Intent i=new Intent(ImageFromVideo.this,VideoPlayer.class);
            i.putExtra("filenew",file_dir);
            startActivity(i);
        }
    };


    View.OnClickListener deleteclick=new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView((View)v.getParent());
            // Only shows the confirmation dialog; nothing is deleted until OK is pressed.
            Show_Alert_box(v.getContext(), "Deleted", position);
        }
    };

    @SuppressLint("NewApi")
    public void Show_Alert_box(Context ctx,String msg,final int pos)
    {
        // pos is captured when the dialog is built, so OK acts on the row that was tapped.
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // pos indexes fileName, which lines up with the adapter's rows because both
                    // use the same list.
                    String name=fileName.get(pos);
                    String file_dir = root + "/VideoEditor_Image/" + name;
                    File file=new File(file_dir);
                    if(file.exists())
                    {
                        // The name is removed only when the file is really gone.
                        if (file.delete())
                            fileName.remove(pos);
                    }
                    else
                    {
                        Snackbar.make(parent, "not exist", Snackbar.LENGTH_SHORT).show();
                    }
                }
                catch (Exception r)
                {

                }
                // The refresh runs on every path through OK, including after a caught exception,
                // so the rows always match the current fileName.
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    /**
     * Deletes depth first: files and subfolders go before the folder, because a folder that still
     * has entries cannot be removed. The boolean results of delete are not checked.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null when folder is not a directory or cannot be read; in that case
        // only the final delete is attempted.
        if(files!=null) {
            for(File f: files) {
                if(f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

}
