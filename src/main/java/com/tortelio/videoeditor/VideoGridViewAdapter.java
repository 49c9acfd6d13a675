/*
 * Backs a horizontal list of video paths. getView inflates a row or reuses a recycled one, loads
 * the path's thumbnail with Glide and refreshes the count shown in VideoFolder.selcectphoto. The
 * one cross listener works out which row was tapped when the tap happens, removes that index from
 * VideoFolder.selectedVideos and asks VideoFolder.gridAdapter and hlvSimple to redraw.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter over video paths for a horizontal list. Each row shows a thumbnail and a cross icon that
 * removes that entry from VideoFolder.selectedVideos.
 */
public class VideoGridViewAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList<String> data = new ArrayList<String>(20);
    int postion;

    /**
     * Holds the row's view lookups and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        ImageView image;
        ImageView cross;
        int position;

    }

    public VideoGridViewAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        postion = position;

        // A null convertView means the list has no row to recycle. The shared cross listener is
        // attached once per inflated row, which works because the listener finds its position at
        // click time instead of holding one.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.cross = (ImageView) row.findViewById(R.id.cross);
            holder.cross.setOnClickListener(imageclick);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inSampleSize = 15;

        // A recycled row gets a new load into the same ImageView, with the placeholder shown until
        // the thumbnail arrives.
        Glide.with(context).load(data.get(position))
                .placeholder(R.drawable.videotoaudio)
                .into(holder.image);

        // Runs on every getView call, so the header count follows the current size of data.
        VideoFolder.selcectphoto.setText("Please select at least 2 Videos(" + data.size() + ")");

        return row;
    }

    private View.OnClickListener imageclick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The cross's parent is the row view, so the list maps it back to that row's current
            // position. This stays right after recycling, where a position held in the row could
            // point to another entry.
            final int position = VideoFolder.hlvSimple.getPositionForView((View) view.getParent());
            VideoFolder.selectedVideos.remove(position);
            VideoFolder.gridAdapter.notifyDataSetChanged();
            VideoFolder.hlvSimple.invalidate();
        }
    };
}
