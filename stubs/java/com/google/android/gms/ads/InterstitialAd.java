// Stand-in for the ad service's interstitial: the ad service is not rebuilt here; loadAd marks the
// ad loaded and show() logs that the interstitial for its unit id was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once here; the real ad loads asynchronously over the network.
        loaded = true;
    }

    public void show() {
        if (loaded) {
            Log.i("InterstitialAd", "Interstitial shown for " + adUnitId);
        }
    }
}
