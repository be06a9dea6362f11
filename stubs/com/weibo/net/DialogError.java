/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * The error an authorisation dialog reports to its WeiboDialogListener.
 */
package com.weibo.net;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
