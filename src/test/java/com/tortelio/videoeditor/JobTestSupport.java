package com.tortelio.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the jobs' tests share: the home screen with storage granted, the way from a tile to a
 * tool, AsyncTasks run on demand, and media made with ffmpeg whose facts are registered where
 * the device's media framework would read them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
    final PausedExecutorService tasks = new PausedExecutorService();
    File storage;

    @Before
    public void grantPermissions() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void resetLibraries() throws Exception {
        StaticState.reset();
    }

    MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the screen that from last started, checking that it is of the given type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a home tile, then the video in VideoFolder's list; returns the picker. */
    VideoFolder picker(int tile, File... videos) {
        MainActivity home = home();
        home.findViewById(tile).performClick();
        VideoFolder folder = next(home, VideoFolder.class);
        for (File video : videos) {
            tap(folder, video.getPath());
        }
        return folder;
    }

    <T extends Activity> T tool(int tile, File video, Class<T> type) {
        return next(picker(tile, video), type);
    }

    /** Taps the list row whose item is the given path. */
    void tap(Activity screen, String path) {
        ListView list = (ListView) screen.findViewById(R.id.gridView1);
        for (int i = 0; i < list.getCount(); i++) {
            if (path.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(path + " is not listed");
    }

    /** Runs the started AsyncTasks, chained ones too, and what they post to the main thread. */
    void runTasks() {
        do {
            idle();
        } while (tasks.runAll() > 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a TextView under the screen's window shows the text, a Snackbar's among them. */
    static boolean shows(Activity screen, String text) {
        idle();
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes a file under external storage with ffmpeg. */
    File ffmpeg(String name, String... ffmpegArgs) throws Exception {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        List<String> args = new ArrayList<String>(Arrays.asList(ffmpegArgs));
        args.add(file.getPath());
        run("ffmpeg", args);
        return file;
    }

    /** Makes a video or sound file and registers its duration. */
    File make(String name, String... ffmpegArgs) throws Exception {
        File file = ffmpeg(name, ffmpegArgs);
        register(file);
        return file;
    }

    /** A video with a test picture and a tone, keyframes every 5 frames. */
    File clip(String name, String size, int seconds) throws Exception {
        return make(name, "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", "-c:v", "libx264",
                "-preset", "ultrafast", "-g", "5", "-c:a", "aac", "-shortest");
    }

    /** A silent video, one second of each colour. */
    File colors(String name, String first, String second) throws Exception {
        return make(name, "-f", "lavfi", "-i", "color=" + first + ":s=160x120:d=1", "-f", "lavfi", "-i",
                "color=" + second + ":s=160x120:d=1", "-filter_complex", "[0][1]concat=n=2", "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-preset", "ultrafast");
    }

    /** The file that the screen handed to VideoPlayer, which it started last. */
    static File played(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        return new File(intent.getStringExtra("filenew"));
    }

    /** What the device would read from the file: its duration, for the retriever and MediaPlayer. */
    static void register(File file) throws Exception {
        String ms = String.valueOf(Math.round(seconds(file) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0));
    }

    static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** ffprobe's values of the entries, one a line. */
    static String probe(File file, String entries) throws Exception {
        return run("ffprobe", Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath())).trim();
    }

    /** The colour, as r,g,b, of the frame at the given time, averaged to one pixel. */
    static int[] color(File video, double at) throws Exception {
        byte[] rgb = run("ffmpeg", Arrays.asList("-ss", String.valueOf(at), "-i", video.getPath(), "-frames:v", "1",
                "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")).getBytes("ISO-8859-1");
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    static String run(String program, List<String> args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(program, "-v", "error"));
        if (program.equals("ffmpeg")) {
            command.add("-y");
        }
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        assertEquals(command.toString(), 0, process.waitFor());
        return out.toString("ISO-8859-1");
    }
}
