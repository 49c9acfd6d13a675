/*
 * Drives the home screen, MainActivity, under Robolectric. Each test builds it with home(), taps
 * tiles or picks drawer items, and then reads what the activity's shadow recorded, such as started
 * intents and the last permission request. Permission answers go back through answer. It takes the
 * pending request off the started-activity queue, so a test must deny a permission before the tap
 * that asks for it, and call answer before reading the screen that the grant opens. The last test
 * only checks that each screen sets up without throwing when there is no mobile network info.
 */
package com.tortelio.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends JobTestSupport {
    /**
     * A one-entry permission array, used to deny storage before each tap and to grant it before
     * the answer.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void homeScreenShowsTilesToolbarDrawerAndFlipperAndAsksForWakeLock() {
        // Wake lock is denied before the screen is built, so creating the screen makes the request
        // that the last assertion reads.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WAKE_LOCK);
        MainActivity home = home();
        // isShown is true only if the tile and every ancestor are visible and attached, so this
        // also checks the layout around the tiles.
        for (View tile : new View[]{home.phototovideo, home.convertor, home.merge, home.audiotovideo,
                home.videotoimage, home.reverse, home.trim, home.compress, home.mp3}) {
            assertTrue(tile.isShown());
        }
        // assertSame compares identity, so a second toolbar instance outside the content view
        // would fail here.
        assertSame(home.findViewById(R.id.toolbar), shadowOf(home).getContentView().findViewById(R.id.toolbar));
        assertTrue(home.getSupportActionBar() != null);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Order matters: drawer item i must carry items[i], so reordering the menu breaks this
        // loop.
        int[] items = {R.id.video, R.id.audio, R.id.image, R.id.more, R.id.karaoke, R.id.face};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], drawer.getItem(i).getItemId());
        }
        assertTrue(((ViewFlipper) home.findViewById(R.id.flipper1)).isFlipping());
        // The request made during creation, with wake lock denied, must carry request code 105.
        assertEquals(105, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storageGrantOpensTheScreenTheTapAskedFor() {
        MainActivity home = home();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each row pairs something to tap, either a View or a drawer MenuItem, with the class of
        // the screen it must open once storage is granted.
        Object[][] taps = {{home.trim, VideoFolder.class}, {home.phototovideo, AllFolder.class},
                {drawer.findItem(R.id.video), FolderActivity.class}, {drawer.findItem(R.id.image), ImageFromVideo.class},
                {home.convertor, VideoFolder.class}};
        for (Object[] tap : taps) {
            // Storage is denied again each round because the round before granted it; otherwise
            // the tap would open its screen without asking.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
            if (tap[0] instanceof View) {
                ((View) tap[0]).performClick();
            } else {
                home.onNavigationItemSelected((MenuItem) tap[0]);
            }
            // The tap must ask for storage with code 101 instead of opening its screen.
            assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            // answer consumes the request intent, so the next started activity is the screen the
            // grant opened.
            answer(home, PackageManager.PERMISSION_GRANTED);
            assertEquals(((Class<?>) tap[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // Exactly one screen opens per grant, so the queue must be empty afterwards.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    /** The user's answer to the permission request that the screen started last. */
    static void answer(MainActivity home, int result) {
        // The permission request is recorded as a started activity, and its action is checked
        // before the result is built from it.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Only one request may be pending when this is called.
        assertNull(shadowOf(home).getNextStartedActivity());
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The result sends back the requested names and a single result code, so it fits a request
        // for one permission only.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void deniedPermissionsShowTheirMessagesAndOpenNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WAKE_LOCK);
        MainActivity home = home();
        // The wake lock request from creation is denied first and must show its own message.
        answer(home, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(home, "Please give permission Wake Permission to accesss."));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // With storage denied, the reverse tile asks for it, and denying that request shows the
        // general message and opens nothing.
        home.reverse.performClick();
        answer(home, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(home, "Please give permission to accesss."));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawerLinksOpenTheirPagesAndCloseTheDrawer() throws Exception {
        MainActivity home = home();
        DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // pages[i] is the link that the screen holds for items[i], so both arrays must stay in the
        // same order.
        String[] pages = {home.moreApps, home.kara, home.face};
        int[] items = {R.id.more, R.id.karaoke, R.id.face};
        for (int i = 0; i < items.length; i++) {
            // The drawer opens without animation, so it is fully open before the item is picked.
            layout.openDrawer(GravityCompat.START, false);
            home.onNavigationItemSelected(drawer.findItem(items[i]));
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
            // Nothing is drawn here, so the closing never settles: the drawer is seen closing.
            Field openState = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
            // The field is private to the support library class, so reflection must unlock it
            // before it is read.
            openState.setAccessible(true);
            assertEquals(4, openState.getInt(home.findViewById(R.id.nav_view).getLayoutParams()) & 4);
        }
    }

    @Test
    public void screensOpenOnADeviceWithoutAMobileRadio() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Setting null mobile info is the case that every screen in the list must survive.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        String video = clip("DCIM/clip.mp4", "160x120", 1).getPath();
        // Both extras point at the same one-second clip, so a screen that reads either key gets a
        // real file.
        Intent intent = new Intent().putExtra("path", video).putExtra("filenew", video);
        Class<?>[] screens = {MainActivity.class, ConvertorFragment.class, Extractmusic.class, ImageActivity.class,
                ReverseVideo.class, Trimonly.class, VideoPlayer.class, FolderActivity.class, ImageFromVideo.class};
        for (Class<?> screen : screens) {
            // setup runs the create, start and resume steps, and the test passes if no screen
            // throws.
            Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        }
    }
}
