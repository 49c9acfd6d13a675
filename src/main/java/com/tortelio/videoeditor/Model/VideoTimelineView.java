/*
 * Draws a strip of thumbnails from a video under a left and a right handle, and reports handle
 * moves as fractions of the width. setVideoPath and onSizeChanged both reload the frames, since
 * loading needs both a path and a non-zero size. onTouchEvent picks a handle on down and moves it
 * on move, keeping left at or below right, and notifies the delegate. onDraw paints the frames,
 * shades the parts outside the handles and draws the handles.
 */
package com.tortelio.videoeditor.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of the video's frames with a left and a right handle. Dragging a handle moves it, the
 * left never past the right, and reports its new position, a fraction from 0 to 1 of the width,
 * to the delegate.
 */
public class VideoTimelineView extends View {

    /**
     * Called on every move step of a drag with the moved handle's new position, from 0 to 1.
     */
    public interface VideoTimelineViewDelegate {
        void onLeftProgressChanged(float progress);

        void onRifhtProgressChanged(float progress);
    }

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final Paint handlePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private VideoTimelineViewDelegate delegate;
    private String videoPath;
    /**
     * Fractions of the width; the touch code keeps 0 ≤ leftProgress ≤ rightProgress ≤ 1.
     */
    private float leftProgress = 0, rightProgress = 1;
    /**
     * Set on ACTION_DOWN with exactly one of them true, and both cleared on up or cancel.
     */
    private boolean draggingLeft, draggingRight;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(0xFFFF9800);
        shadePaint.setColor(0x99000000);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        loadFrames();
    }

    public void setDelegate(VideoTimelineViewDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame count depends on width and height, so a new size reloads them; before the
        // first layout, loadFrames returns early.
        loadFrames();
    }

    /** One square frame per strip height, taken evenly over the video's length. */
    private void loadFrames() {
        frames.clear();
        // Without a path or before layout there is nothing to fit, so frames stays empty and
        // onDraw draws only the shading and handles.
        if (videoPath == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Duration metadata is in milliseconds while getFrameAtTime takes microseconds, hence
            // the factor of 1000; a missing key makes parseLong throw before any frame is added,
            // and the catch leaves frames empty.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            // Square cells the height of the view: a 600 by 100 view gets 6 frames, and a view
            // taller than it is wide still gets 1.
            int count = Math.max(1, getWidth() / getHeight());
            for (int i = 0; i < count; i++) {
                // Frame i is taken at i/count of the length; for a 10 s video and 6 frames that is
                // 0, 1.67, 3.33, 5, 6.67 and 8.33 s, so the last cell starts before the end.
                frames.add(retriever.getFrameAtTime(durationUs * i / count));
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        // Touch x as a fraction clamped to 0..1, so a drag past either edge pins the handle there.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle nearer the touch is taken.
                draggingLeft = x < leftProgress || x - leftProgress < rightProgress - x;
                draggingRight = !draggingLeft;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // Capped at the right handle so the two may meet but never cross; the right
                    // handle is held at or above the left in the same way.
                    leftProgress = Math.min(x, rightProgress);
                    if (delegate != null) {
                        delegate.onLeftProgressChanged(leftProgress);
                    }
                } else if (draggingRight) {
                    rightProgress = Math.max(x, leftProgress);
                    if (delegate != null) {
                        delegate.onRifhtProgressChanged(rightProgress);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingLeft = draggingRight = false;
                return true;
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        for (int i = 0; i < frames.size(); i++) {
            // A frame the retriever could not produce is null, and its cell is left empty.
            if (frames.get(i) != null) {
                canvas.drawBitmap(frames.get(i), null, new RectF(i * height, 0, (i + 1) * height, height), null);
            }
        }
        // Handles are one sixth of the height wide and drawn inward from each position, so at 0
        // and at 1 they stay inside the view.
        float left = leftProgress * width, right = rightProgress * width, handle = height / 6;
        canvas.drawRect(0, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, width, height, shadePaint);
        canvas.drawRect(left, 0, left + handle, height, handlePaint);
        canvas.drawRect(right - handle, 0, right, height, handlePaint);
    }
}
