/*
 * Sets up the home screen: a flipping banner, an ad banner shown only when a network is connected,
 * one interstitial ad loaded up front, nine feature tiles and a navigation drawer. Each tile tap
 * and each drawer item tap is first stored in asked, and its screen opens only if storage
 * permission is already held. When permission request 101 is granted, the stored tap is replayed
 * through the same handler, which now passes the permission check and opens the screen. onCreate
 * also stores the screen size and density in static fields, which dp uses to turn dp values into
 * pixels.
 */
package com.tortelio.videoeditor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * The nine home tiles. Each one sends its clicks to this activity's onClick, which tells them
     * apart by view id.
     */
    TextView phototovideo,convertor,merge,audiotovideo,videotoimage,reverse,trim,compress,mp3;
    /**
     * width, height and density are set in onCreate. They stay 0 until the first onCreate, so dp
     * returns 0 before that.
     */
    public static int width;
    public static int height;
    public static float density;
    int videoChosen;
    /**
     * The tile (a View) or drawer item (a MenuItem) whose tap asked for storage permission.
     */
    Object asked;
    /**
     * Each screen has its own interstitial, made in onCreate, so no ad outlives its screen.
     */
    InterstitialAd interstitial;
    /**
     * Store pages that the drawer items open in an outside viewer with ACTION_VIEW.
     */
    String moreApps = "https://play.google.com/store/apps/developer?id=Example+Developer";
    String rateing = "https://play.google.com/store/apps/details?id=com.example.videoapp";
    String kara = "https://play.google.com/store/apps/details?id=com.example.appone";
    String face = "https://play.google.com/store/apps/details?id=com.example.apptwo";
    static int counter=0;
    boolean connected=false;
    /**
     * Static, so the value outlives this instance. Each tile writes its value before opening a
     * screen: 1 for the photo-to-video tile, which opens AllFolder, and 2 to 9 for the tiles that
     * open VideoFolder, in tile order.
     */
    public static int check=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewFlipper viewFlipper =(ViewFlipper) findViewById(R.id.flipper1);
        // Starts cycling through the flipper's child views automatically.
        viewFlipper.startFlipping();
        AdView adView= (AdView) findViewById(R.id.adView);
        AdRequest adRequests = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
        adView.loadAd(adRequests);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        //we are connected to a network
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            adView.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            adView.setVisibility(View.GONE);
        }

        // Create an ad.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial is loaded only here. Every handler below shows it only when isLoaded is
        // true, so a tap made before loading finishes skips the ad.
        interstitial.loadAd(adRequest);
        if (PermissionsUtility.getInstance().checkWakeLock(this))
        {

        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phototovideo=(TextView)findViewById(R.id.phototovideo);
        phototovideo.setOnClickListener(this);
        convertor=(TextView)findViewById(R.id.convertor);
        convertor.setOnClickListener(this);
        merge=(TextView)findViewById(R.id.merge);
        merge.setOnClickListener(this);
        audiotovideo=(TextView)findViewById(R.id.atovideo);
        audiotovideo.setOnClickListener(this);
        videotoimage=(TextView)findViewById(R.id.vtoimage);
        videotoimage.setOnClickListener(this);
        reverse=(TextView)findViewById(R.id.reverse);
        reverse.setOnClickListener(this);
        trim=(TextView)findViewById(R.id.trim);
        trim.setOnClickListener(this);
        compress=(TextView)findViewById(R.id.compress);
        compress.setOnClickListener(this);
        mp3=(TextView)findViewById(R.id.mp3);
        mp3.setOnClickListener(this);
        // Stores the screen size in pixels in the static fields; for example, a 1080 by 1920
        // display gives width 1080 and height 1920.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Density is the scale factor from dp to pixels, for example 1.0 at 160 dpi and 2.0 at 320
        // dpi.
        density=(this.getResources().getDisplayMetrics().density);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows it opening and closing;
        // syncState makes the icon match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list shows the drawer icons in their own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Rounds up to whole pixels. With density 1.5, dp(3) gives ceil(4.5) = 5; with density 2.0,
     * dp(10.5) gives 21. Zero returns 0 early. A negative value rounds toward zero, so dp(-3) at
     * density 1.5 gives -4.
     */
    public static int dp(float dpValue)
    {
        if (dpValue == 0.0F)
            return 0;
        return (int)Math.ceil(density * dpValue);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item is stored before any permission check so that a later grant can replay it.
        asked = item;
        if (id == R.id.video)
        {
            videoChosen = 1;
            // If storage permission is not held yet, nothing opens now; the grant path in
            // onRequestPermissionsResult replays this item later.
            if (PermissionsUtility.getInstance().checkStoragePermission(this))
            {
                startActivity(new Intent(this, FolderActivity.class));
            }
        }
        else if (id == R.id.audio)
        {
            // The ad is shown before the next screen starts, and only if it has finished loading.
            if (interstitial.isLoaded())
            {
                interstitial.show();
            }
            if (PermissionsUtility.getInstance().checkStoragePermission(this))
            {
                startActivity(new Intent(this, AudioPlay.class));
            }
        }
        else if (id == R.id.more)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreApps));
            startActivity(intent);
        }
        else if (id == R.id.image)
        {
            if (PermissionsUtility.getInstance().checkStoragePermission(this))
            {
                startActivity(new Intent(this, ImageFromVideo.class));
            }
        }
        else if (id == R.id.karaoke)
        {
            if (interstitial.isLoaded())
            {
                interstitial.show();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kara));
            startActivity(intent);
        }
        else if (id == R.id.face)
        {
            if (interstitial.isLoaded())
            {
                interstitial.show();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(face));
            startActivity(intent);
        }
        // The drawer closes after every item, including ids not matched above. Returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Storage grant: the tap that asked is handled again and now opens its screen.
            case 101: {
                // grantResults can be empty when the permission request was interrupted, so the
                // length is checked before the result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // onClick and onNavigationItemSelected check the permission again. It is now
                    // held, so the stored tap opens its screen.
                    if (asked instanceof View) onClick((View) asked);
                    else if (asked != null) onNavigationItemSelected((MenuItem) asked);
                }
                else
                    {
                    // The Snackbar is anchored to a tile view and finds a suitable parent above it
                    // to show in.
                    Snackbar.make(phototovideo, "Please give permission to accesss.", Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            // Request 105: a grant needs no action, and a denial shows a message about the wake
            // permission.
            case 105: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Snackbar.make(phototovideo, "Please give permission Wake Permission to accesss.", Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each tile sets check first and opens its screen only if storage permission is already
        // held. Otherwise the code 101 grant path runs later and opens it then.
        asked = view;
        // Ids without a case below do nothing; only the nine tiles are registered with this
        // listener.
        switch (view.getId()) {
            case R.id.phototovideo :
                // Only this tile opens AllFolder; every other tile opens VideoFolder, with check
                // telling the tiles apart.
                check=1;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, AllFolder.class));
                break;
            case R.id.convertor :
                check = 2;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.merge :
                check=3;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.atovideo :
                check=4;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.vtoimage :
                check=5;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.reverse :
                check=6;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.trim :
                check=7;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.compress :
                check=8;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;

            case R.id.mp3 :
                check=9;
                if (PermissionsUtility.getInstance().checkStoragePermission(this))
                    startActivity(new Intent(this, VideoFolder.class));
                break;


        }
    }
}
