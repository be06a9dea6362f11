/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: it shows no ad and leaves the ad
 * bar as the layout draws it.
 */
package com.waps;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView {

    public AdView(Context context, LinearLayout layout) {
    }

    public void DisplayAd() {
    }
}
