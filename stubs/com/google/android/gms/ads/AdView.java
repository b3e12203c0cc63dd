// Stand-in for Google Mobile Ads, which no registry here serves: no network and no ad content. A
// loaded banner shows as a plain solid box of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain View here, while the library's AdView is a ViewGroup that holds the ad content.
 */
public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is ignored in this stub; the library needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Answers onAdLoaded on the main thread, unless the view is destroyed first. */
    public void loadAd(AdRequest request) {
        // The request is ignored and loading always succeeds on the next main-looper pass; in the
        // library a load goes over the network and may end in onAdFailedToLoad instead.
        post(() -> {
            if (destroyed) {
                return;
            }
            setBackgroundColor(Color.rgb(96, 104, 112));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * pause and resume do nothing here, while in the library they stop and restart the ad's
     * refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // Only blocks a pending load callback; in the library, destroy also releases the ad's
        // resources.
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Before setAdSize the view measures zero by zero. With a size, a 320 dp width at density
        // 3 gives 960 px, and resolveSize then caps that at the parent's limit.
        int width = adSize == null ? 0 : Math.round(adSize.widthDp * density);
        int height = adSize == null ? 0 : Math.round(adSize.heightDp * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
