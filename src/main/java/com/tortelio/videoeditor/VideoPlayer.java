/*
 * Offers share buttons for a finished video whose file path arrives in the "filenew" extra.
 * onCreate loads a banner ad, which is visible only when a mobile or wifi network reports
 * CONNECTED, and starts loading one interstitial ad. Each app button calls checkapp for its target
 * package and, if that package is installed, calls shareVideo, which sends an ACTION_SEND intent
 * with a FileProvider content URI for the video to that package. Otherwise a Snackbar asks the
 * user to install the app. The "more" button sends the same kind of intent through the system
 * chooser instead.
 */
package com.tortelio.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * pathvideo and file come from the launching intent, and connected records the network check made
 * in onCreate.
 */
public class VideoPlayer extends Activity {
    RelativeLayout mainlayout;
    TextView facebook, instagram, more, email, youtube, messenger, line, whatsapp;
    String pathvideo;
    File file;
    Intent intent;
    int check;
    InterstitialAd interstitial;
    boolean connected = false, checker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);

        // The banner starts loading before the network check, so it loads even when the check then
        // hides it with GONE.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(
                        AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Show the banner only when mobile data or wifi is connected
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network type is checked for null before its state is read, because getNetworkInfo
        // returns null for a type the device lacks. && binds tighter than ||, so the test is
        // (mobile present and connected) or (wifi present and connected). Example: with no mobile
        // radio and wifi connected, the first half is false and the second is true, so the banner
        // is shown.
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            mAdView.setVisibility(View.VISIBLE);

        } else {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        facebook = (TextView) findViewById(R.id.facebook);
        instagram = (TextView) findViewById(R.id.instagram);
        more = (TextView) findViewById(R.id.more);
        email = (TextView) findViewById(R.id.emial);
        youtube = (TextView) findViewById(R.id.youtube);
        messenger = (TextView) findViewById(R.id.messenger);
        line = (TextView) findViewById(R.id.line);
        whatsapp = (TextView) findViewById(R.id.whatsapp);

        // Each screen has its own ad, so no ad outlives its screen. The ad is
        // loaded once here, and the buttons show it only if it is already loaded, so a click never
        // waits for the ad.
        interstitial = new InterstitialAd(this);
        // The ad unit id is read from the string resource add_idntra.
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        // The "filenew" extra must be present, because new File(null) throws a
        // NullPointerException and onCreate would stop here.
        pathvideo = getIntent().getStringExtra("filenew");
        file = new File(pathvideo);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show() returns without waiting for the ad to be dismissed, so shareVideo starts
                // the target app right after it. If the ad has not loaded yet, the share goes
                // ahead without it.
                if (checkapp("com.facebook.katana")) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                    shareVideo("com.facebook.katana");

                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button takes the direct path, calling shareVideo with no ad step.
                if (checkapp("com.instagram.android")) {
                    shareVideo("com.instagram.android");
                } else {

                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkapp("com.whatsapp")) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                    shareVideo("com.whatsapp");
                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkapp("com.google.android.gm")) {
                    shareVideo("com.google.android.gm");
                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkapp("jp.naver.line.android")) {
                    shareVideo("jp.naver.line.android");
                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkapp("com.google.android.youtube")) {
                    shareVideo("com.google.android.youtube");
                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        messenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkapp("com.facebook.orca")) {
                    shareVideo("com.facebook.orca");
                } else {
                    Snackbar.make(mainlayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                File f = new File(pathvideo);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                // The authority is the app's package name plus ".myfileprovider". getUriForFile
                // throws IllegalArgumentException unless a FileProvider with that authority is
                // configured with a path that covers the file.
                Uri fileUri = FileProvider.getUriForFile(VideoPlayer.this, VideoPlayer.this.getPackageName() + ".myfileprovider", f);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(sendIntent, "Share"));

            }
        });
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed.
     * app_installed is set to true only after the call returns, so any failed lookup gives false.
     * Example: checkapp("com.whatsapp") returns false on a device without that package.
     */
    private boolean checkapp(String pac) {

        boolean app_installed = false;
        try {
            getPackageManager().getApplicationInfo(pac, 0);
            app_installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    private View.OnClickListener faceclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener instaclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            File f = new File(pathvideo);
            Uri uri = FileProvider.getUriForFile(
                    VideoPlayer.this,
                    VideoPlayer.this.getPackageName() + ".myfileprovider",
                    f);

            Intent intentinsta = new Intent(Intent.ACTION_SEND);
            intentinsta.setType("video/*");
            intentinsta.putExtra(Intent.EXTRA_STREAM, uri);
            intentinsta.setPackage("com.instagram.android");
            startActivity(intentinsta);

        }
    };
    private View.OnClickListener twitcheck = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File f = new File(pathvideo);
            Uri uri = FileProvider.getUriForFile(
                    VideoPlayer.this,
                    VideoPlayer.this.getPackageName() + ".myfileprovider",
                    f);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

            sendIntent.setPackage("com.twitter.android");
            startActivity(sendIntent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();


    }

    void shareVideo(String pack) {
        File f = new File(pathvideo);
        Uri uri = FileProvider.getUriForFile(
                VideoPlayer.this,
                VideoPlayer.this.getPackageName() + ".myfileprovider",
                f);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        // The stream URI is the only payload. Unlike the chooser path, no read-permission flag is
        // added here.
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setPackage(pack);
        startActivity(sendIntent);
    }

}
