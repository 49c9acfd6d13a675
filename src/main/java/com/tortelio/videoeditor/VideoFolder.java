/*
 * Acts as the video picker behind several home tiles and holds helpers that the other list screens
 * use. onCreate scans storage with findFiles, binds FileAdapter and sends each tap to choose,
 * which reads MainActivity.check to collect the video for merging, start the two-step audio flow,
 * or open a tool with the path. The merge and photo screens build an ffmpeg argument list with
 * joinCommand, name the output with newVideo and run it in FfmpegTask. The audio flow goes to
 * AudioPlay, then to OrientationProgress through onActivityResult, then to VideoPlayer.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.netcompss.loader.LoadJNI;
import com.tortelio.videoeditor.Model.OrientationProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists the videos found under external storage. A tap hands the video to the tool of the tile
 * that opened this screen (MainActivity.check). Merge (3) collects the taps in the strip
 * hlvSimple and joins them with done; audio to video (4) first asks AudioPlay for the music.
 */
public class VideoFolder extends Activity {
    public static TextView selcectphoto;
    public static Gallery hlvSimple;
    /**
     * Static, so it outlives this screen; VideoGridViewAdapter is handed this same list, and the
     * strip shows whatever choose adds to it.
     */
    public static ArrayList<String> selectedVideos = new ArrayList<String>();
    public static VideoGridViewAdapter gridAdapter;
    static final List<String> VIDEO_TYPES = Arrays.asList(".mp4", ".3gp", ".mkv", ".avi", ".flv", ".mov");
    /**
     * Request codes that onActivityResult uses to tell which step of the audio flow is answering.
     */
    static final int PICK_MUSIC = 1, ADD_MUSIC = 2;
    ArrayList<String> videos = new ArrayList<String>();
    LinearLayout parent;
    /**
     * The video tapped in the audio flow, kept across the AudioPlay round trip until the music
     * path comes back.
     */
    String chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = showFolder(this, R.layout.videofolder);
        // Trim reads the video with mp4parser, which hangs on containers outside the MP4 family.
        findFiles(Environment.getExternalStorageDirectory(), MainActivity.check == 7 ? Arrays.asList(".mp4", ".3gp", ".mov") : VIDEO_TYPES, videos);
        ListView listView = (ListView) findViewById(R.id.gridView1);
        listView.setAdapter(new FileAdapter(this, videos, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                choose(videos.get(position));
            }
        });

        // selectedVideos is static and would otherwise still hold picks from an earlier visit.
        selectedVideos.clear();
        selcectphoto = (TextView) findViewById(R.id.selcectphoto);
        hlvSimple = (Gallery) findViewById(R.id.hlvSimple);
        gridAdapter = new VideoGridViewAdapter(this, R.layout.mergerow, selectedVideos);
        hlvSimple.setAdapter(gridAdapter);
        // The counter, the strip and the done button are made visible only for the merge tile.
        if (MainActivity.check == 3) {
            selcectphoto.setText("Please select at least 2 Videos(0)");
            selcectphoto.setVisibility(View.VISIBLE);
            hlvSimple.setVisibility(View.VISIBLE);
            View done = findViewById(R.id.done);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With fewer than two picks there is no command, only the Snackbar.
                    if (selectedVideos.size() < 2) {
                        Snackbar.make(parent, "Please select at least 2 Videos", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    File file = newVideo("Merge");
                    // audio is true, so each input's sound is resampled and joined into an aac
                    // track beside the video.
                    new FfmpegTask(VideoFolder.this, joinCommand(selectedVideos, Collections.<String>emptyList(), true, file), file).execute();
                }
            });
        }
    }

    /** Shows a list layout with its banner and back button; returns the layout's root. */
    static LinearLayout showFolder(final Activity activity, int layout) {
        activity.setContentView(layout);
        ((AdView) activity.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return (LinearLayout) activity.findViewById(R.id.parent);
    }

    void choose(String path) {
        int check = MainActivity.check;
        if (check == 3) {
            // Duplicates are kept: tapping one video twice puts it in the merge twice.
            selectedVideos.add(path);
            gridAdapter.notifyDataSetChanged();
        } else if (check == 4) {
            chosen = path;
            // The answer arrives later in onActivityResult with requestCode PICK_MUSIC, which
            // reads chosen.
            startActivityForResult(new Intent(this, AudioPlay.class), PICK_MUSIC);
        } else {
            // Values 5, 6, 7 and 9 pick their tools; any other value opens ConvertorFragment.
            Class<?> tool = check == 5 ? ImageActivity.class : check == 6 ? ReverseVideo.class
                    : check == 7 ? Trimonly.class : check == 9 ? Extractmusic.class : ConvertorFragment.class;
            startActivity(new Intent(this, tool).putExtra("path", path));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press in AudioPlay, or a run that OrientationProgress ends as cancelled, stops
        // the flow here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_MUSIC) {
            // OrientationProgress deletes its input when done, so it gets a copy of the video.
            File copy = new File(getCacheDir(), new File(chosen).getName());
            try {
                copy(new FileInputStream(chosen), new FileOutputStream(copy));
            } catch (IOException e) {
                Snackbar.make(parent, "Cannot read the video", Snackbar.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, OrientationProgress.class);
            intent.putExtra("file", copy.getPath());
            intent.putExtra("pathmusic", data.getStringExtra("path"));
            // Only the output path is passed here.
            intent.putExtra("file1", newVideo("Music").getPath());
            startActivityForResult(intent, ADD_MUSIC);
        } else if (requestCode == ADD_MUSIC) {
            // OrientationProgress returns its output under path, which VideoPlayer takes as
            // filenew.
            startActivity(new Intent(this, VideoPlayer.class).putExtra("filenew", data.getStringExtra("path")));
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KB chunks until read returns -1, then closes both streams, so the caller
        // must not reuse them.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /** Adds to found the files under dir whose names end in one of types, in name order. */
    static void findFiles(File dir, List<String> types, List<String> found) {
        // listFiles returns null for a missing or unreadable directory, which ends that branch
        // without adding anything.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Entries sort by path, and subfolders are searched where they sort, so the results come
        // depth-first in name order.
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                findFiles(f, types, found);
            } else if (name.contains(".") && types.contains(name.substring(name.lastIndexOf('.')))) {
                found.add(f.getPath());
            }
        }
    }

    /** A new file in VideoEditor_Video, named like the other tools' output. */
    static File newVideo(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoEditor_Video");
        dir.mkdirs();
        String day = new SimpleDateFormat("dd").format(new Date());
        // The name is prefix, day of month, a dash, then the 12-hour time with the AM/PM marker of
        // the default locale, such as Merge14-03-05-09-PM.mp4; two calls in the same second give
        // the same name.
        String time = new SimpleDateFormat("hh-mm-ss-a").format(new Date());
        return new File(dir, prefix + day + "-" + time + ".mp4");
    }

    /**
     * The ffmpeg command that plays the inputs one after another into out, each scaled to 640x480
     * as ConvertorFragment does; inputOptions go before each input.
     */
    static String[] joinCommand(List<String> inputs, List<String> inputOptions, boolean audio, File out) {
        List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y"));
        StringBuilder filter = new StringBuilder(), streams = new StringBuilder();
        // For two inputs with audio the filter reads
        // [0:v]scale=640:480,setsar=1,format=yuv420p[v0];[0:a]aresample=44100[a0];[1:v]…[v1];[1:a]…[a1];[v0][a0][v1][a1]concat=n=2:v=1:a=1[v][a].
        for (int i = 0; i < inputs.size(); i++) {
            // An ffmpeg input option applies only to the next -i, so the options are repeated for
            // each input.
            command.addAll(inputOptions);
            command.add("-i");
            command.add(inputs.get(i));
            // Every input gets the same size, square pixels and pixel format, because concat needs
            // matching video streams.
            filter.append("[" + i + ":v]scale=640:480,setsar=1,format=yuv420p[v" + i + "];");
            streams.append("[v" + i + "]");
            if (audio) {
                // Every input's audio is brought to one rate, because concat needs matching audio
                // streams.
                filter.append("[" + i + ":a]aresample=44100[a" + i + "];");
                streams.append("[a" + i + "]");
            }
        }
        filter.append(streams).append("concat=n=" + inputs.size() + ":v=1:a=" + (audio ? "1[v][a]" : "0[v]"));
        // -map selects the concat outputs, so only the joined streams go into the file.
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]"));
        if (audio) {
            command.addAll(Arrays.asList("-map", "[a]", "-acodec", "aac"));
        }
        // The output path comes last, where ffmpeg expects it; -y at the start overwrites an
        // existing file.
        command.addAll(Arrays.asList("-vcodec", "libx264", "-preset", "ultrafast", out.getPath()));
        return command.toArray(new String[0]);
    }

    /** Runs an ffmpeg command behind a progress dialog, then opens VideoPlayer with its output. */
    static class FfmpegTask extends AsyncTask<Void, Void, Void> {
        final Activity activity;
        final String[] command;
        final File out;
        final ProgressDialog progressBar;

        FfmpegTask(Activity activity, String[] command, File out) {
            this.activity = activity;
            this.command = command;
            this.out = out;
            progressBar = new ProgressDialog(activity, R.style.AppCompatAlertDialogStyle);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setMessage("Please Wait...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocks until ffmpeg ends; any Throwable is only logged, so success is judged
                // afterwards by whether out exists.
                new LoadJNI().run(command, activity.getFilesDir().getAbsolutePath(), activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            progressBar.dismiss();
            // doInBackground reports no status, so the output file's existence decides between the
            // player and the toast.
            if (out.exists()) {
                activity.startActivity(new Intent(activity, VideoPlayer.class)
                        .putExtra("filenew", out.getAbsolutePath()).putExtra("value", 1));
            } else {
                Toast.makeText(activity, "The video could not be made", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rows of a thumbnail and a file name, thumbnails through Glide as the other lists do; the
     * position of a selected path, counted from 1, comes before its name.
     */
    static class FileAdapter extends BaseAdapter {
        final Context context;
        /**
         * selected may be null, as in VideoFolder's own list, which then shows plain names.
         */
        final List<String> paths, selected;

        FileAdapter(Context context, List<String> paths, List<String> selected) {
            this.context = context;
            this.paths = paths;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView; the text and image are set on every call, so a
            // reused row shows nothing left over from its previous item.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.folderrow, parent, false);
            String path = paths.get(position);
            // indexOf gives the path's first place, so a photo picked second shows "2. " before
            // its name, and -1 shows the bare name.
            int order = selected == null ? -1 : selected.indexOf(path);
            String name = new File(path).getName();
            ((TextView) row.findViewById(R.id.textslide)).setText(order < 0 ? name : (order + 1) + ". " + name);
            // Loads a 150 by 150 centre-cropped thumbnail, using the video decoder for video files
            // and showing the play drawable until the image arrives.
            Glide.with(context).load(path).asBitmap().override(150, 150).centerCrop()
                    .videoDecoder(new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(1000000),
                            Glide.get(context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888))
                    .placeholder(R.drawable.play).into((ImageView) row.findViewById(R.id.slide));
            return row;
        }
    }
}
