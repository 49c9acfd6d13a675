/*
 * Shows the .mp3 files under VideoEditor_Music on external storage, with a play button on each
 * row, and also serves as a music picker. onCreate collects the paths into fileName, which backs
 * both the adapter and the two click handlers. The shared play listener works out its row's
 * position and replaces the single MediaPlayer held in player. A tap on the row itself returns the
 * path only when the screen was started for a result, as VideoFolder does in its audio-to-video
 * step.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the .mp3 files in VideoEditor_Music; a row's play plays it. Started for a result, a tap
 * on a row returns its path under "path".
 */
public class AudioPlay extends Activity {
    /**
     * Full paths in name order; list positions index into it.
     */
    ArrayList<String> fileName = new ArrayList<String>();
    ListView listView;
    String root;
    /**
     * At most one player at a time: it is released before a new one is made and again in
     * onDestroy.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoFolder.showFolder(this, R.layout.folder_actibity);
        root = Environment.getExternalStorageDirectory() + "/VideoEditor_Music";
        // A missing folder gives an empty list, because findFiles stops when listFiles returns
        // null.
        VideoFolder.findFiles(new File(root), Collections.singletonList(".mp3"), fileName);
        listView = (ListView) findViewById(R.id.gridView1);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return fileName.size();
            }

            @Override
            public Object getItem(int position) {
                return fileName.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on each call, so the icon, name, play listener and
                // hidden buttons are set on every row.
                View row = LayoutInflater.from(AudioPlay.this).inflate(R.layout.inflate, parent, false);
                ((ImageView) row.findViewById(R.id.slide)).setImageResource(R.drawable.videotoaudio);
                ((TextView) row.findViewById(R.id.textslide)).setText(new File(fileName.get(position)).getName());
                // All rows share one listener, which finds the tapped row from the view hierarchy
                // instead of a captured position.
                row.findViewById(R.id.play).setOnClickListener(playclick);
                row.findViewById(R.id.share).setVisibility(View.GONE);
                row.findViewById(R.id.delete).setVisibility(View.GONE);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened from the drawer there is no caller, so a row tap does nothing and only
                // play acts.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, new Intent().putExtra("path", fileName.get(position)));
                    finish();
                }
            }
        });
    }

    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The play button's parent is the row view, and that row's list position picks the
            // file.
            int position = listView.getPositionForView((View) v.getParent());
            if (player != null) {
                // Frees the previous track so that two never play together.
                player.release();
            }
            player = MediaPlayer.create(AudioPlay.this, Uri.parse(fileName.get(position)));
            // create returns null when the file cannot be opened; start is then skipped and player
            // stays null.
            if (player != null) {
                player.start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
