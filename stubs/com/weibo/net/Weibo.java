/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * Weibo keeps the configuration of the account in use. isSessionValid is real; authorize asks on
 * a two-button dialog in place of the sign-in page, and share2weibo shows in a toast what it would
 * post.
 */
package com.weibo.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

public class Weibo {

    // Lifetime of a token given by the stand-in sign-in, in seconds.
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    private static Weibo sInstance;

    private String mAppKey;
    private String mAppSecret;
    private AccessToken mAccessToken;
    private OAuthV2 mOAuthV2;
    private String mRedirectUrl;

    public static synchronized Weibo getInstance() {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }

    public void setupConsumerConfig(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void setOAuthV2(OAuthV2 oAuthV2) {
        mOAuthV2 = oAuthV2;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    // A non-empty token whose expiry lies ahead.
    public boolean isSessionValid() {
        return mAccessToken != null && !TextUtils.isEmpty(mAccessToken.getToken())
                && System.currentTimeMillis() < mAccessToken.getExpiresIn();
    }

    public void authorize(Activity activity, final int type, final WeiboDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("微博授权")
                .setMessage("此处为模拟授权(" + mRedirectUrl + ")，是否授权本应用访问微博账号？")
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle values = new Bundle();
                        values.putString("access_token", UUID.randomUUID().toString());
                        values.putString("expires_in", String.valueOf(EXPIRES_IN));
                        values.putInt("weiboType", type);
                        values.putString("openid", UUID.randomUUID().toString());
                        values.putString("openkey", UUID.randomUUID().toString());
                        listener.onComplete(values);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void share2weibo(Activity activity, int type, String content, String picPath) throws WeiboException {
        if (!isSessionValid()) {
            throw new WeiboException("微博账号未授权或授权已过期");
        }
        String text = "模拟发布微博：" + content;
        if (picPath != null) {
            text += "\n图片：" + picPath;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
