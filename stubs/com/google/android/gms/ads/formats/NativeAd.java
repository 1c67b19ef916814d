// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network, so nothing loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad; the stand-in's loaders never produce one. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
