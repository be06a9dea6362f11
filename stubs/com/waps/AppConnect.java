/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: the offers wall only says that it
 * is not available.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {

    private static AppConnect sInstance;

    public static synchronized AppConnect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConnect();
        }
        return sInstance;
    }

    public void showOffers(Context context) {
        Toast.makeText(context, "精品推荐在此不可用", Toast.LENGTH_SHORT).show();
    }
}
