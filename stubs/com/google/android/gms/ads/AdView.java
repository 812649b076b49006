package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, which can't be had here. It is a plain view that the
 * layout sizes and colours; it fetches and shows no ads and reaches no network.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real banner fetches an ad here; the stand-in only redraws its placeholder.
     */
    public void loadAd(AdRequest request) {
        invalidate();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
