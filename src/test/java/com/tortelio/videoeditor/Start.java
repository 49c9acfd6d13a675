/*
 * Launches whatever activity the package's launch intent names, casts it to MainActivity, and
 * prints the text of each tile beside phototovideo and each drawer title. Nothing is asserted; the
 * run fails only if setup throws or if the launcher class is not a MainActivity.
 */
package com.tortelio.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: launches the activity that the manifest's launcher intent names
 * and prints what the home screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the intent, so the launcher is found through the
        // manifest and not fixed in code.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity home = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());
        // The tiles are taken as the children of phototovideo's parent, and each child must be a
        // TextView or the cast below fails.
        ViewGroup tiles = (ViewGroup) home.phototovideo.getParent();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("tile: " + ((TextView) tiles.getChildAt(i)).getText());
        }
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("drawer: " + drawer.getItem(i).getTitle());
        }
    }
}
