/*
 * Tests the lists of saved videos and images that the drawer opens, and the share screen.
 * drawerItem picks a drawer entry on a fresh home screen and returns the screen it opened.
 * playShareDelete works through the first row of that screen's list: share opens the player,
 * delete is cancelled and then confirmed after a long press, and play on the row that is left must
 * give a view intent. Dialog buttons are pressed on the latest alert dialog, and the looper is
 * idled so the list updates before it is counted.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My videos, my images (drawer) and the share screen VideoPlayer. */
public class MyFilesAndShareTest extends JobTestSupport {

    Activity drawerItem(int item, Class<? extends Activity> screen) {
        MainActivity home = home();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return next(home, screen);
    }

    void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling lets the work the button posted run before the caller checks files or counts
        // rows.
        idle();
    }

    /** Plays, shares, then deletes (cancelled, then confirmed after a long press) the first row. */
    Intent playShareDelete(Activity screen, File folder) {
        ListView list = (ListView) screen.findViewById(R.id.gridView1);
        // Each caller creates exactly two files before this runs.
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        // The row's text is the file name inside folder, which ties the row to a file on disk.
        File first = new File(folder, ((TextView) row.findViewById(R.id.textslide)).getText().toString());
        row.findViewById(R.id.share).performClick();
        assertEquals(first, played(screen));
        row.findViewById(R.id.delete).performClick();
        // The neutral button cancels, so the file must still exist.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(first.exists());
        // The long-press listener is called directly for position 0, standing in for a real touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.play).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // After the deletion the folder holds one file, so its only name must end the view URI.
        assertEquals(folder.list()[0], view.getData().getLastPathSegment());
        return view;
    }

    @Test
    public void myVideosPlayShareAndDelete() throws Exception {
        clip("VideoEditor_Video/a.mp4", "160x120", 1);
        File second = clip("VideoEditor_Video/b.mp4", "160x120", 1);
        Intent view = playShareDelete(drawerItem(R.id.video, FolderActivity.class), second.getParentFile());
        // The URI comes from the app's file provider under its external root, not from a file
        // path.
        assertTrue(view.getDataString().startsWith("content://com.tortelio.videoeditor.myfileprovider/external/VideoEditor_Video/"));
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emptyMyVideosSaysSo() {
        // The folder exists but holds no files, which is the empty case.
        new File(storage, "VideoEditor_Video").mkdirs();
        assertTrue(shows(drawerItem(R.id.video, FolderActivity.class), "No Video Store"));
    }

    @Test
    public void myImagesPlayShareAndDelete() throws Exception {
        // One JPEG and one PNG, so both image types must be listed.
        ffmpeg("VideoEditor_Image/a.jpg", "-f", "lavfi", "-i", "color=red:s=64x64", "-frames:v", "1");
        File second = ffmpeg("VideoEditor_Image/b.png", "-f", "lavfi", "-i", "color=blue:s=64x64", "-frames:v", "1");
        Intent view = playShareDelete(drawerItem(R.id.image, ImageFromVideo.class), second.getParentFile());
        assertTrue(view.getDataString().startsWith("content://com.tortelio.videoeditor.myfileprovider/external/VideoEditor_Image/"));
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSendsToInstalledAppsAndAsksForTheOthers() throws Exception {
        File video = clip("VideoEditor_Video/a.mp4", "160x120", 1);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is installed, so the Instagram button finds nothing to send to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        VideoPlayer share = Robolectric.buildActivity(VideoPlayer.class,
                new Intent().putExtra("filenew", video.getPath())).setup().get();
        // The file's path under external storage maps to this provider URI, which both the direct
        // send and the chooser must carry.
        Uri content = Uri.parse("content://com.tortelio.videoeditor.myfileprovider/external/VideoEditor_Video/a.mp4");
        share.whatsapp.performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.instagram.performClick();
        // A missing app shows a message and starts no activity.
        assertTrue(shows(share, "Please Install Application"));
        assertNull(shadowOf(share).getNextStartedActivity());
        share.more.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the stream is read from that inner
        // intent.
        assertEquals(content, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
