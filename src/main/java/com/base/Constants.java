/*
 * App-wide constants: the app id, the range of the local sequence number and the update-check
 * address.
 */
package com.base;

public class Constants
{
	// 程序的ID号
	public static final String APP_ID = "10001";

	// 本地流水号的范围，SEQ_MAX + 1 仍在int范围内
	public static final int SEQ_MIN = 1;
	public static final int SEQ_MAX = 99999999;

	// 版本更新检查地址
	public static final String UPDATE_URL = "http://app.example/update.json";
}
