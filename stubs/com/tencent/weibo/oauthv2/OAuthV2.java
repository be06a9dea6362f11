/*
 * Stand-in for the Tencent Weibo SDK's OAuth 2 settings, whose services are not rebuilt here:
 * a plain holder of what WeiboManager sets.
 */
package com.tencent.weibo.oauthv2;

public class OAuthV2 {

    private String clientId;
    private String clientSecret;
    private String openid;
    private String accessToken;
    private String openkey;
    private String expiresIn;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenkey(String openkey) {
        this.openkey = openkey;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
