/*
 * Tests the music list and the audio-to-video flow against real media made with ffmpeg and
 * registered with Robolectric's media shadows. myMusic reaches AudioPlay through the drawer. The
 * flow test taps a video in VideoFolder, builds each started screen itself, passes results back by
 * hand with receiveResult, and waits for OrientationProgress to finish. The failure tests start
 * OrientationProgress directly with music it cannot use, and check that it ends cancelled, keeps
 * the input and leaves no thread in its code.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.tortelio.videoeditor.Model.OrientationProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My music (AudioPlay) and the audio-to-video tile through AudioPlay and OrientationProgress. */
public class AudioToVideoTest extends JobTestSupport {

    File tone(String name, int seconds) throws Exception {
        // A sine tone of the given length, written under VideoEditor_Music so that AudioPlay lists
        // it, and registered so that MediaPlayer can open it.
        return make("VideoEditor_Music/" + name, "-f", "lavfi", "-i", "sine=duration=" + seconds);
    }

    AudioPlay myMusic() {
        MainActivity home = home();
        // Calls the drawer handler as a click on the item would, without opening the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.audio));
        return next(home, AudioPlay.class);
    }

    @Test
    public void myMusicListsTheMp3FilesAndPlaysTheOneTapped() throws Exception {
        tone("a.mp3", 1);
        File second = tone("b.mp3", 1);
        AudioPlay music = myMusic();
        ListView list = (ListView) music.findViewById(R.id.gridView1);
        assertEquals(2, list.getCount());
        // Rows follow name order, so the second row's play button is b.mp3's.
        list.getChildAt(1).findViewById(R.id.play).performClick();
        assertTrue(music.player.isPlaying());
        // The player must have been created from b.mp3's path, which shows that the row position
        // reached the right file.
        assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(music.player).getDataSource());
    }

    @Test
    public void myMusicWithoutItsFolderListsNothing() {
        assertEquals(0, ((ListView) myMusic().findViewById(R.id.gridView1)).getCount());
    }

    /** Builds the screen that from started for a result, with from as its caller. */
    Activity opened(Activity from, IntentForResult started) throws Exception {
        // The class comes from the intent's component, so whatever screen was started is built
        // with its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        // This makes getCallingActivity non-null, so a row tap in AudioPlay returns a result
        // instead of doing nothing.
        shadowOf(screen).setCallingActivity(new ComponentName(from, from.getClass()));
        return screen;
    }

    Activity waitUntilFinished(Activity screen) throws Exception {
        // Polls up to 600 times at 100 ms, about a minute, idling the main looper each time so
        // that work posted by background threads runs.
        for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void audioToVideoGivesTheVideoWithTheMusicAndKeepsTheOriginal() throws Exception {
        File video = make("DCIM/silent.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:duration=2", "-pix_fmt", "yuv420p");
        File song = tone("song.mp3", 3);
        VideoFolder folder = picker(R.id.atovideo, video);
        IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
        AudioPlay music = (AudioPlay) opened(folder, pick);
        tap(music, song.getPath());
        // Hands AudioPlay's result back to the picker, which starts OrientationProgress.
        shadowOf(folder).receiveResult(pick.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        IntentForResult add = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(OrientationProgress.class.getName(), add.intent.getComponent().getClassName());
        // The copy in the cache dir is what the job reads, so its duration is registered as well.
        register(new File(add.intent.getStringExtra("file")));
        Activity progress = waitUntilFinished(opened(folder, add));
        shadowOf(folder).receiveResult(add.intent, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
        File out = played(folder);
        // A video stream and an audio stream, with the length kept within 0.2 s of the video's
        // even though the song lasts 3 s.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals(seconds(video), seconds(out), 0.2);
        assertTrue(video.exists());
        // The completion notification may come after the screen finishes, so this waits up to five
        // seconds.
        for (int i = 0; i < 50 && !progressEnded(); i++) {
            Thread.sleep(100);
        }
        assertTrue(progressEnded());
    }

    static boolean progressEnded() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Only the first notification is read, and its text must match exactly.
        return !shown.isEmpty() && "Adding music complete".equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Runs OrientationProgress on a run that fails: the screen ends, cancelled, and keeps the video. */
    Activity failedRun(File music) throws Exception {
        File video = clip("DCIM/clip.mp4", "160x120", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrientationProgress.class)
                .putExtra("file", video.getPath()).putExtra("pathmusic", music.getPath())
                .putExtra("file1", new File(storage, "out.mp4").getPath());
        Activity progress = waitUntilFinished(Robolectric.buildActivity(OrientationProgress.class, intent).setup().get());
        assertTrue(video.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        return progress;
    }

    @Test
    public void musicThatFfmpegRejectsEndsWithTheFailedStatus() throws Exception {
        File notMusic = new File(storage, "notmusic.mp3");
        Files.write(notMusic.toPath(), "no sound here".getBytes());
        // Registered so that MediaPlayer opens it; ffmpeg then finds only text and fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(notMusic.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity progress = failedRun(notMusic);
        File log = new File(progress.getFilesDir(), "vk.log");
        // The screen must show the log path, and the log's last line must carry the failed status.
        assertTrue(shows(progress, "Check: " + log + " for more information."));
        assertTrue(new String(Files.readAllBytes(log.toPath())).trim().endsWith("Transcoding Status: Failed"));
    }

    @Test
    public void musicThePlayerCannotOpenEndsTheRunAndItsProgressPolling() throws Exception {
        // Made with ffmpeg but not registered, so the shadow player cannot open it.
        failedRun(ffmpeg("song.mp3", "-f", "lavfi", "-i", "sine=duration=1"));
        // Waits up to two seconds for threads running OrientationProgress code to end.
        for (int i = 0; i < 20 && progressPolling(); i++) {
            Thread.sleep(100);
        }
        assertFalse(progressPolling());
    }

    static boolean progressPolling() {
        // A thread counts while any frame of its stack is in OrientationProgress or a nested
        // class, matched by name prefix.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(OrientationProgress.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
