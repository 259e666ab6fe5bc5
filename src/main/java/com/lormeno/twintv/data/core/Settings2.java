/*
 * Gives static, lazily created access to two stores: the app's private SharedPreferences file for
 * values saved at run time, and the read-only twintv.cfg properties bundled in the assets. Every
 * method is synchronized on the class, so the first caller creates each store once and later
 * callers reuse it. AndroidUtilities must be able to return an activity when a store is first
 * needed.
 */
package com.lormeno.twintv.data.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public final class Settings2 {
	static SharedPreferences preferences;
	static Properties properties;

	public synchronized static void saveSetting(String name, String value) {
		if (preferences == null) {
			preferences = AndroidUtilities.getActivity().getSharedPreferences("TWINTVSETTINGS", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}

	public synchronized static String getSetting(String name, String defaultValue) {
		if (preferences == null) {
			preferences = AndroidUtilities.getActivity().getSharedPreferences("TWINTVSETTINGS", Context.MODE_PRIVATE);
		}
		return preferences.getString(name, defaultValue);
	}

	public synchronized static String getConfigValue(String name, String defaultValue) {
		if (properties == null) {
			try {
				InputStream inputStream = AndroidUtilities.getActivity().getAssets().open("twintv.cfg");
				try {
					properties = new Properties();
					properties.load(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String value = (properties == null) ? null : properties.getProperty(name);

		return (value == null) ? defaultValue : value;
	}

	public synchronized static HashMap getConfigWithPrefix(String prefix) {
		if (properties == null) {
			try {
				InputStream inputStream = AndroidUtilities.getActivity().getAssets().open("twintv.cfg");
				try {
					properties = new Properties();
					properties.load(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HashMap result = new HashMap();
		if (properties != null) {
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// The match is case-sensitive and an empty prefix copies every key. Keys keep
				// their prefix in the result, so prefix "epg." would return "epg.days.offset"
				// under that same name.
				if (key.startsWith(prefix)) {
					result.put(key, properties.getProperty(key));
				}
			}
		}
		return result;
	}

}
