// Stand-in for the Google Mobile Ads (AdMob) SDK: a blank view; there is no ad service here,
// so nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing: no ad service here. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Nothing loaded, nothing to release. */
    public void destroy() {
    }
}
