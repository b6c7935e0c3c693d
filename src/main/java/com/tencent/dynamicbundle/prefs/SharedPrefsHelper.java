/*
 * Reads and writes values in the private "tpush.shareprefs" preferences file through one
 * SharedPreferences instance, opened from the first Context passed and cached in a static field
 * that every later call reuses.
 */
package com.tencent.dynamicbundle.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
	public static int getInt(Context context, String key, int defValue) {
		getPrefs(context);
		return prefs.getInt(key, defValue);
	}

	private static SharedPreferences prefs = null;

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("tpush.shareprefs",Context.MODE_PRIVATE);
		}
		return  prefs;
	}

	public static String getString(Context context, String key, String defValue) {
		getPrefs(context);
		return prefs.getString(key, defValue);
	}
	
	
	public static void putInt(Context context, String key, int value) {
		try {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			editor.putInt(key, value);
			// commit writes synchronously before returning, and any Throwable raised while editing
			// or writing is caught, so callers get no sign of failure.
			editor.commit();
		} catch (Throwable e) {
		}
	}
}
