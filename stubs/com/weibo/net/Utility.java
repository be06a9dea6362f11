/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * Keeps the authorisation header in use and clears the web view's cookies before a sign-in.
 */
package com.weibo.net;

import android.content.Context;
import android.webkit.CookieManager;

public class Utility {

    private static Oauth2AccessTokenHeader sAuthorization;

    public static void setAuthorization(Oauth2AccessTokenHeader authorization) {
        sAuthorization = authorization;
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }
}
