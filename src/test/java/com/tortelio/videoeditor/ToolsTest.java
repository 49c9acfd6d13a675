/*
 * Covers the convert, compress, video-to-image, extract-music and reverse screens, plus a picker
 * with no videos. tool opens each screen with one generated file. A job is run by clicking the
 * screen's button, calling runTasks and reading the file that played reports, and probe or color
 * then checks it. Screenshot frames come from the metadata retriever shadow, so a time with no
 * registered frame gives no image.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools behind tiles 2, 5, 6, 8 and 9, each reached from its tile through VideoFolder. */
public class ToolsTest extends JobTestSupport {

    File converted(ConvertorFragment convert, int format) {
        convert.music.performClick();
        // The music button shows the format list as the latest alert dialog.
        ListView formats = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // The list position is the format index, so 0 to 5 follow the order of the arrays in the
        // test below.
        formats.performItemClick(null, format, format);
        runTasks();
        return played(convert);
    }

    @Test
    public void convertWritesEachOfTheSixFormats() throws Exception {
        File video = clip("DCIM/clip.mp4", "320x240", 1);
        ConvertorFragment convert = tool(R.id.convertor, video, ConvertorFragment.class);
        // containers holds the format name that probe reports; for .mkv that is matroska, so the
        // two arrays differ.
        String[] containers = {"mp4", "matroska", "flv", "mov", "3gp", "avi"};
        String[] extensions = {".mp4", ".mkv", ".flv", ".mov", ".3gp", ".avi"};
        for (int i = 0; i < containers.length; i++) {
            File out = converted(convert, i);
            assertEquals(new File(storage, "VideoEditor_Video"), out.getParentFile());
            assertTrue(out.getName(), out.getName().startsWith("Convert") && out.getName().endsWith(extensions[i]));
            assertTrue(probe(out, "format=format_name").contains(containers[i]));
        }
    }

    @Test
    public void compressGivesASmaller640x480VideoAt20Fps() throws Exception {
        File video = clip("DCIM/big.mp4", "1280x720", 2);
        File out = converted(tool(R.id.compress, video, ConvertorFragment.class), 0);
        // probe prints one value per line: width, height, then frame rate.
        assertTrue(probe(out, "stream=width,height,r_frame_rate").startsWith("640\n480\n20/1"));
        assertTrue(out.length() < video.length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavesTheFrameAtTheCurrentPosition() throws Exception {
        File video = colors("DCIM/redgreen.mp4", "red", "lime");
        File frame = new File(storage, "frame.png");
        run("ffmpeg", Arrays.asList("-ss", "1.5", "-i", video.getPath(), "-frames:v", "1", frame.getPath()));
        // 1500000 microseconds is 1500 ms, the same position passed to seekTo below.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, BitmapFactory.decodeFile(frame.getPath()));
        ImageActivity shot = tool(R.id.vtoimage, video, ImageActivity.class);
        shot.video.seekTo(1500);
        shot.screenshot.performClick();
        File image = played(shot);
        assertEquals(new File(storage, "VideoEditor_Image"), image.getParentFile());
        // This pixel must be green with little red, so the saved image is the frame registered at
        // 1.5 s.
        int pixel = BitmapFactory.decodeFile(image.getPath()).getPixel(80, 60);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void videoToImageUpdatesItsSeekBarAfterPauseAndPlayAndSavesNoFrameItCannotRead() throws Exception {
        ImageActivity shot = tool(R.id.vtoimage, clip("DCIM/clip.mp4", "160x120", 3), ImageActivity.class);
        // The prepared listener is called directly with null, because nothing prepares the video
        // here.
        shadowOf(shot.video).getOnPreparedListener().onPrepared(null);
        shot.pause.performClick();
        // 600 ms of main-looper time lets the posted seekbar updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shot.play.performClick();
        shot.video.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Progress follows the playback position in milliseconds, 1500 after the seek.
        assertEquals(1500, shot.seekbar.getProgress());
        // No frame is registered at 1.5 s: the device could not read one.
        shot.screenshot.performClick();
        assertNull(shadowOf(shot).getNextStartedActivity());
        // The image folder exists but must stay empty.
        assertEquals(0, new File(storage, "VideoEditor_Image").list().length);
    }

    @Test
    public void extractMusicWritesAnMp3AsLongAsTheVideo() throws Exception {
        File video = clip("DCIM/song.mp4", "320x240", 3);
        Extractmusic extract = tool(R.id.mp3, video, Extractmusic.class);
        extract.findViewById(R.id.music).performClick();
        runTasks();
        File mp3 = played(extract);
        assertEquals(new File(storage, "VideoEditor_Music"), mp3.getParentFile());
        assertEquals("mp3", probe(mp3, "format=format_name"));
        // The mp3 must match the video's length within 0.1 s.
        assertEquals(seconds(video), seconds(mp3), 0.1);
    }

    @Test
    public void reverseGivesTheFramesInReverseOrder() throws Exception {
        File video = colors("DCIM/red blue.mp4", "red", "blue");
        File frames = new File(storage, "frames");
        frames.mkdirs();
        // Frames taken at 16 per second give the frame count that the reversed video must have.
        run("ffmpeg", Arrays.asList("-i", video.getPath(), "-r", "16", "-f", "image2", frames + "/Image%d.jpg"));
        ReverseVideo reverse = tool(R.id.reverse, video, ReverseVideo.class);
        reverse.music.performClick();
        runTasks();
        File out = played(reverse);
        assertTrue(out.getName().startsWith("Reverse"));
        assertEquals(String.valueOf(frames.list().length), probe(out, "stream=nb_frames"));
        // Blue near the start and red near the end show that the frames were reversed.
        assertTrue(color(out, 0.2)[2] > 200 && color(out, 1.8)[0] > 200);
    }

    @Test
    public void reverseOfAVideoWithoutPicturesOpensNoPlayer() throws Exception {
        // The file holds only an AAC sound stream and no pictures.
        File sound = make("DCIM/voice.mp4", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac");
        ReverseVideo reverse = tool(R.id.reverse, sound, ReverseVideo.class);
        reverse.music.performClick();
        runTasks();
        assertNull(shadowOf(reverse).getNextStartedActivity());
        assertEquals("The video could not be reversed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAToolStopsItsSeekBarPollingUntilItComesBack() throws Exception {
        File video = clip("DCIM/clip.mp4", "160x120", 1);
        ConvertorFragment convert = tool(R.id.convertor, video, ConvertorFragment.class);
        Extractmusic extract = tool(R.id.mp3, video, Extractmusic.class);
        ReverseVideo reverse = tool(R.id.reverse, video, ReverseVideo.class);
        // Each row holds a screen, its handler and the runnable that polls its seekbar.
        Object[][] polls = {{convert, convert.handler, convert.seekRunnable},
                {extract, extract.handler, extract.seekRunnable}, {reverse, reverse.handler, reverse.seekRunnable}};
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Object[] poll : polls) {
            instrumentation.callActivityOnPause((Activity) poll[0]);
            // Pausing must remove the polling runnable, and resuming must post it again.
            assertFalse(((Handler) poll[1]).hasCallbacks((Runnable) poll[2]));
            instrumentation.callActivityOnResume((Activity) poll[0]);
            assertTrue(((Handler) poll[1]).hasCallbacks((Runnable) poll[2]));
        }
    }

    @Test
    public void pickerWithoutVideosListsNothing() {
        VideoFolder folder = picker(R.id.convertor);
        // With no videos on storage, the list has no rows.
        assertEquals(0, ((ListView) folder.findViewById(R.id.gridView1)).getCount());
    }
}
