/*
 * Tests the merge flow. picker opens VideoFolder from the merge tile with the given files chosen,
 * the done button starts the job and runTasks lets it finish. The output that played reports is
 * then measured with seconds, probe and color.
 */
package com.tortelio.videoeditor;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merge tile: videos chosen in VideoFolder's strip, joined in order. */
public class MergeTest extends JobTestSupport {

    File colored(String name, String color, String size, int seconds) throws Exception {
        // Builds a solid-color clip with a sine tone, both of the given length; -shortest ends the
        // file at the shorter stream.
        return make(name, "-f", "lavfi", "-i", "color=" + color + ":s=" + size + ":d=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", "-c:v", "libx264",
                "-preset", "ultrafast", "-shortest");
    }

    @Test
    public void videosOfDifferentSizesJoinInOrder() throws Exception {
        File red = colored("DCIM/red.mp4", "red", "320x240", 1);
        // The sizes differ on purpose, so the join has to handle frames that do not match.
        File blue = colored("DCIM/blue.mp4", "blue", "640x360", 2);
        VideoFolder folder = picker(R.id.merge, red, blue);
        // selectedVideos is static and keeps the order in which the files were passed to picker.
        assertEquals(Arrays.asList(red.getPath(), blue.getPath()), VideoFolder.selectedVideos);
        folder.findViewById(R.id.done).performClick();
        runTasks();
        File out = played(folder);
        assertTrue(out.getName().startsWith("Merge"));
        // 1 s of red plus 2 s of blue gives about 3 s, within 0.2 s.
        assertEquals(seconds(red) + seconds(blue), seconds(out), 0.2);
        assertTrue(probe(out, "stream=codec_type").contains("audio"));
        // At 0.5 s, inside the red clip, channel 0 is above 200; at 2 s, inside the blue clip,
        // channel 2 is.
        assertTrue(color(out, 0.5)[0] > 200 && color(out, 2)[2] > 200);
    }

    @Test
    public void crossRemovesAChosenVideo() throws Exception {
        File first = clip("DCIM/first.mp4", "160x120", 1);
        File second = clip("DCIM/second.mp4", "160x120", 1);
        picker(R.id.merge, first, second);
        idle();
        // Crossing out the first strip entry must leave only the second path.
        VideoFolder.hlvSimple.getChildAt(0).findViewById(R.id.cross).performClick();
        assertEquals(Collections.singletonList(second.getPath()), VideoFolder.selectedVideos);
    }

    @Test
    public void fewerThanTwoVideosSaySoAndJoinNothing() throws Exception {
        VideoFolder folder = picker(R.id.merge, clip("DCIM/only.mp4", "160x120", 1));
        folder.findViewById(R.id.done).performClick();
        runTasks();
        assertTrue(shows(folder, "Please select at least 2 Videos"));
        assertNull(shadowOf(folder).getNextStartedActivity());
        // With a single video no job runs, so the output folder is never created.
        assertFalse(new File(storage, "VideoEditor_Video").exists());
    }
}
