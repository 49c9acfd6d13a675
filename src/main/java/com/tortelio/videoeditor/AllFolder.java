/*
 * Scans external storage for photos, lets the user pick some in a chosen order, and turns the
 * picks into one video with ffmpeg. onCreate fills photos through VideoFolder.findFiles, and the
 * shared FileAdapter reads both photos and selected so that each picked row shows its place in the
 * order. A tap toggles a path in selected. Done builds a join command from selected, with each
 * still looped for SECONDS_PER_PHOTO seconds, and runs it in VideoFolder.FfmpegTask, which opens
 * the result in VideoPlayer.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the photos found under external storage. A tap selects or unselects one, and done makes
 * one video of the selected photos, in the order chosen, each shown for SECONDS_PER_PHOTO.
 */
public class AllFolder extends Activity {
    /**
     * Lower-case extensions with their dot, compared with the lower-cased suffix in findFiles, so
     * IMG.JPG matches too.
     */
    static final List<String> PHOTO_TYPES = Arrays.asList(".jpg", ".jpeg", ".png");
    /**
     * A string because it goes straight into the ffmpeg argument list after -t.
     */
    static final String SECONDS_PER_PHOTO = "2";
    ArrayList<String> photos = new ArrayList<String>();
    /**
     * Paths in tap order; this order is the order of the photos in the video and the number
     * FileAdapter prints before each name.
     */
    ArrayList<String> selected = new ArrayList<String>();
    BaseAdapter adapter;
    LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = VideoFolder.showFolder(this, R.layout.videofolder);
        VideoFolder.findFiles(Environment.getExternalStorageDirectory(), PHOTO_TYPES, photos);
        adapter = new VideoFolder.FileAdapter(this, photos, selected);
        ListView listView = (ListView) findViewById(R.id.gridView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String path = photos.get(position);
                // remove returns false when the path was not picked, so one tap adds it and a
                // second tap drops it; the picks after it then move up one place.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
        View done = findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Snackbar.make(parent, "Please select at least 1 Photo", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                File file = VideoFolder.newVideo("Photo");
                // joinCommand puts these before every -i: -loop 1 repeats the still image and -t
                // limits that input, so three photos give about six seconds.
                List<String> eachPhoto = Arrays.asList("-loop", "1", "-t", SECONDS_PER_PHOTO);
                // audio is false because stills carry no sound stream, so the concat filter takes
                // video only.
                new VideoFolder.FfmpegTask(AllFolder.this, VideoFolder.joinCommand(selected, eachPhoto, false, file), file).execute();
            }
        });
    }
}
