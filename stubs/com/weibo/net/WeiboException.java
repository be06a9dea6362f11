/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * Thrown where a Weibo call cannot be made.
 */
package com.weibo.net;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
