/*
 * Stand-in for the Weibo SDK, whose sign-in and posting services are not rebuilt here.
 * Marks requests as authorised by an OAuth 2 access token; Utility keeps the one in use.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
}
