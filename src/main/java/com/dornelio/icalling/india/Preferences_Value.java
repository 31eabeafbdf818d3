/*
 * Static getters and setters for the app's settings, keyed by the constants declared here. Every
 * method reads or writes the default SharedPreferences, not a file named PREF_NAME, so the
 * receivers and activities all see one shared store. Setters call commit(), which writes
 * synchronously before returning, so a value is already stored when the next broadcast reads it.
 */
package com.dornelio.icalling.india;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences_Value {

	public static final String PREF_NAME = "com.dornelio.icalling.india";

	public static final int MODE = Context.MODE_PRIVATE;

	public static final String INCOMING_CALL_SERVICE_ON = "INCOMING_CALL_SERVICE_ON_OFF";
	public static final String OUTGOING_CALL_SERVICE_ON = "OUTGOING_CALL_SERVICE_ON_OFF";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String BG_IMAGE_NO = "BG_IMAGE_NO";
	public static final String THEME_NO = "THEME_NO";
	public static final String CON_NAME ="CON_NAME";
	public static final String CON_NUMBER = "CON_NUMBER";

	/**
	 * The incoming and outgoing setters have identical bodies; only the key passed in decides
	 * which flag changes.
	 */
	public static void setIncomingServiceOnOff(String key, Boolean value,
			Context context) {
		SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor.putBoolean(key, value);
		Editor.commit();
	}

	/**
	 * Returns false when the key was never saved, so both call screens stay off until the user
	 * turns them on.
	 */
	public static boolean getIncomingServiceOnOff(String key, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean onoff = settings.getBoolean(key, false);
		return onoff;
	}
	
	public static void setOutgoingServiceOnOff(String key, Boolean value,
			Context context) {
		SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor.putBoolean(key, value);
		Editor.commit();
	}

	public static boolean getOutgoingServiceOnOff(String key, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean onoff = settings.getBoolean(key, false);
		return onoff;
	}

	public static void setSelectedImagePath(String key, String value,
			Context context) {
		SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor.putString(key, value);
		Editor.commit();
	}
	
	/**
	 * Returns "" when no image path was saved.
	 */
	public static String getSelectedImagePath(String key, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String value = settings.getString(key, "");
		return value;
	}

	/**
	 * Defaults to 1 when unset, which OutgoingCallActivity maps to the bg_1 background.
	 */
	public static int getBGImageNo(String key, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int value = settings.getInt(key, 1);
		return value;
	}
	
	public static void setBGImageNo(String key, int value, Context context) {
		SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor.putInt(key, value);
		Editor.commit();
	}
	
	
	/**
	 * Defaults to 1 when unset, which OutgoingCallActivity maps to the theme_end_2 end button; it
	 * is called there with the literal "THEME_NO", the same key as THEME_NO.
	 */
	public static int getThemeNo(String key, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int value = settings.getInt(key, 1);
		return value;
	}
	
	public static void setThemeNo(String key, int value, Context context) {
		SharedPreferences.Editor Editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor.putInt(key, value);
		Editor.commit();
	}
	
}
