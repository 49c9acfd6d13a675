/*
 * Chooses photos in AllFolder, which the photo-to-video tile opens, and checks the video that the
 * done button produces after runTasks, or the message shown when nothing was chosen.
 */
package com.tortelio.videoeditor;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo-to-video tile: AllFolder's selected photos, in order, as one video. */
public class PhotoToVideoTest extends JobTestSupport {

    AllFolder photos() {
        MainActivity home = home();
        home.phototovideo.performClick();
        return next(home, AllFolder.class);
    }

    File photo(String name, String color, String size) throws Exception {
        // One frame of a solid color, written as an image whose type follows the name's extension.
        return ffmpeg(name, "-f", "lavfi", "-i", "color=" + color + ":s=" + size, "-frames:v", "1");
    }

    @Test
    public void photosOfDifferentSizesAndTypesShowInTheOrderChosen() throws Exception {
        File red = photo("DCIM/red.jpg", "red", "320x240");
        File green = photo("Pictures/green.png", "lime", "200x400");
        File blue = photo("DCIM/blue.jpeg", "blue", "640x480");
        AllFolder photos = photos();
        // The checks below prove the final order is blue, green, red: red ends third even though
        // it was first tapped second.
        for (File tapped : new File[]{blue, red, green, red, red}) {
            tap(photos, tapped.getPath());
        }
        assertTrue(shows(photos, "1. blue.jpeg") && shows(photos, "3. red.jpg"));
        photos.findViewById(R.id.done).performClick();
        runTasks();
        File out = played(photos);
        // Three photos, each held for SECONDS_PER_PHOTO seconds, set the expected length within
        // 0.2 s.
        assertEquals(3 * Integer.parseInt(AllFolder.SECONDS_PER_PHOTO), seconds(out), 0.2);
        // Channel 2 (blue) at 1 s, channel 1 (green) at 3 s and channel 0 (red) at 5 s confirm the
        // chosen order.
        assertTrue(color(out, 1)[2] > 200 && color(out, 3)[1] > 200 && color(out, 5)[0] > 200);
    }

    @Test
    public void noPhotoSelectedSaysSoAndMakesNothing() throws Exception {
        photo("DCIM/red.jpg", "red", "320x240");
        AllFolder photos = photos();
        photos.findViewById(R.id.done).performClick();
        runTasks();
        assertTrue(shows(photos, "Please select at least 1 Photo"));
        assertNull(shadowOf(photos).getNextStartedActivity());
        // Nothing was chosen, so no output folder is made.
        assertFalse(new File(storage, "VideoEditor_Video").exists());
    }
}
