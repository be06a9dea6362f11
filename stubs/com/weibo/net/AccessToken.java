/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * An access token with its secret and its expiry, in absolute epoch milliseconds.
 */
package com.weibo.net;

public class AccessToken {

    private final String mToken;
    private final String mSecret;
    private long mExpiresIn;

    public AccessToken(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        mExpiresIn = expiresIn;
    }
}
