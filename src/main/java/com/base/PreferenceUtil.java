/*
 * Thin static wrappers over one private SharedPreferences file. Every call looks the file up again
 * by name, so no state is held here. Getters return the given default when the key is absent. Each
 * setter commits synchronously on the calling thread, so the value is readable as soon as the
 * setter returns.
 */
package com.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序配置的读写，所有值保存在同一个SharedPreferences文件中
 */
public class PreferenceUtil
{
	private static final String PREFERENCE_NAME = "ak_preference";

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of another type, and
	 * the same holds for the int and long getters.
	 */
	public static String getStringValue(String key, String defaultValue, Context context)
	{
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void setStringValue(String key, String value, Context context)
	{
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getIntValue(String key, int defaultValue, Context context)
	{
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void setIntValue(String key, int value, Context context)
	{
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static long getlongValue(String key, long defaultValue, Context context)
	{
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void setLongValue(String key, long value, Context context)
	{
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * contains tells a missing key apart from one stored with the default value.
	 */
	public static boolean isPreferenceExist(String key, Context context)
	{
		return getPreferences(context).contains(key);
	}
}
