// Stand-in for Google Mobile Ads, which is not served here: no ads, only the calls the game makes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
