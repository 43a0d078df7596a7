// Stand-in for the ad service's listener: the interstitial stand-in calls onAdClosed when its dialog goes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
