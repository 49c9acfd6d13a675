/*
 * Stand-in for Google mobile ads' full-screen ad: no ad service is reached from this build, so
 * no ad ever loads and isLoaded always answers false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
