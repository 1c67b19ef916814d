// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network, so nothing loads.
package com.google.android.gms.ads;

/** Told how an ad request ended; this stand-in only ever reports no fill. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
