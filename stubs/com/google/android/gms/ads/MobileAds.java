// Stand-in for Google Mobile Ads, which no registry here serves: no network and no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    /** Answers the listener on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Nothing is set up here: the listener simply runs on the next main-looper pass with an
        // empty status, while the library starts its mediation adapters and reports the state of
        // each.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
