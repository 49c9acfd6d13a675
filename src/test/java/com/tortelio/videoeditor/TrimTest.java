/*
 * Tests the trim screen: each test opens Trimonly on the File that clip gives, hands it a surface,
 * moves the timeline's handles with synthetic touches, then presses the tick and checks the
 * written video or the message shown. Handle positions are read back as fractions of the timeline,
 * while the seek bar works in the same units as Trimonly's duration. tick must come after open,
 * since it clicks Trimonly's button and then lets the delayed work run.
 */
package com.tortelio.videoeditor;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tortelio.videoeditor.Model.VideoTimelineView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trim tile: Trimonly with its timeline's handles dragged, then the tick. */
public class TrimTest extends JobTestSupport {
    Trimonly trim;
    VideoTimelineView timeline;

    void open(int seconds) throws Exception {
        open("DCIM/clip.mp4", seconds);
    }

    void open(String name, int seconds) throws Exception {
        trim = tool(R.id.trim, clip(name, "320x240", seconds), Trimonly.class);
        // The device hands the player its surface.
        trim.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        timeline = (VideoTimelineView) trim.findViewById(R.id.video_timeline_view);
    }

    /** Drags the handle nearest from to to, both fractions of the timeline's width. */
    void drag(float from, float to) {
        // Touching at half the view's height keeps every event inside the timeline whatever its
        // size.
        float y = timeline.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN at from picks the handle, MOVE carries it to to, and UP releases it there; each
        // fraction is scaled by the width at dispatch, so drag(0, 0.25f) moves the left edge to a
        // quarter of the width.
        float[] xs = {from, to, to};
        for (int i = 0; i < actions.length; i++) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], xs[i] * timeline.getWidth(), y, 0));
        }
    }

    void tick() {
        trim.correct.performClick();
        // The main looper is paused, so its clock is moved on 300 ms to run posts delayed up to
        // then, and only then are the queued tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        runTasks();
    }

    @Test
    public void draggedRangeIsTrimmedIntoANewVideo() throws Exception {
        open(6);
        drag(0, 0.25f);
        assertEquals(0.25f, timeline.getLeftProgress(), 0.01);
        // A quarter of the timeline should set the seek bar to a quarter of the duration, allowing
        // 1% of the duration for rounding.
        assertEquals(trim.duration / 4, trim.progress.getProgress(), trim.duration / 100);
        drag(1, 0.75f);
        assertEquals(0.75f, timeline.getRightProgress(), 0.01);
        tick();
        File out = played(trim);
        assertTrue(out.getName().startsWith("Trim"));
        // Handles at 0.25 and 0.75 of a 6-second clip keep 0.5 × 6 = 3 seconds, checked to within
        // half a second.
        assertEquals(3, seconds(out), 0.5);
    }

    @Test
    public void rangeOfTwoSecondsOrLessIsTooSmall() throws Exception {
        open(6);
        drag(0, 0.5f);
        drag(1, 0.2f);
        // Pulling the right handle to 0.2, left of the left handle at 0.5, leaves both at one
        // position, so the range is zero.
        assertEquals(timeline.getLeftProgress(), timeline.getRightProgress(), 0);
        tick();
        assertTrue(shows(trim, "Length of range selected is too small!"));
        // No activity was started, so no player opens after a refused trim.
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void wholeVideoNeedsNoTrim() throws Exception {
        // With no drag the handles stay at the ends, so the whole 3-second clip is the range.
        open(3);
        tick();
        assertTrue(shows(trim, "Size of original video is selected, no need to trim!"));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void trimThatCannotWriteItsVideoSaysSoAndOpensNoPlayer() throws Exception {
        // A file stands where the videos' folder should be, so nothing can be written there.
        new File(storage, "VideoEditor_Video").createNewFile();
        open(6);
        drag(0, 0.5f);
        tick();
        assertTrue(shows(trim, "Error in trimming Video!"));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void trimListsOnlyTheVideosMp4parserReads() throws Exception {
        File mp4 = clip("DCIM/a.mp4", "160x120", 1);
        clip("DCIM/b.mkv", "160x120", 1);
        ListView list = (ListView) picker(R.id.trim).findViewById(R.id.gridView1);
        // Of the two clips made, only the .mp4 is listed, and its item is the path as a string.
        assertEquals(1, list.getCount());
        assertEquals(mp4.getPath(), list.getItemAtPosition(0));
    }
}
