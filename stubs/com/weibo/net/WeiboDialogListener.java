/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * Receives the outcome of Weibo.authorize.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

    void onComplete(Bundle values);

    void onError(DialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
