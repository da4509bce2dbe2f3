/*
 * Keeps small strings, such as the last trace code, in the app's shared preferences.
 */
package com.lorrenia.HarvestMark;

import android.content.Context;

public class PreferenceHelper
{
	private static final String PREFERENCES = "HarvestMark";

	public static boolean saveStringToPreferences(String key, String value, Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getStringFromPreferences(String key, Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}
}
