// Stand-in for Google Mobile Ads, which is not served here: no ads, only the calls the game makes.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
