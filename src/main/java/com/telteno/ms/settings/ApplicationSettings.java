/*
 * Keeps every setting as a string in the application_settings preferences file under the key's
 * enum name, converts it on read, and tells the registered listeners after each write.
 */
package com.telteno.ms.settings;

import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.Matcher;

/**
 * The app's persistent settings, kept in SharedPreferences under the key names.
 */
public final class ApplicationSettings {

	public enum Key {
		HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING, TENANT_ID, UI_LAUNCHED_ON_EXPIRATION_COUNT,
		SAFE_ACTIVATION_CODE, CCR_CLIENT_UUID, CCR_CLIENT_PASSWORD
	}

	/** Turns a value into its stored text. */
	public static final class Serializer {
		public String serialize(Object value, Class<?> type) {
			return value == null ? null : String.valueOf(value);
		}
	}

	private static final ApplicationSettings INSTANCE = new ApplicationSettings();

	public final Serializer serializer = new Serializer();

	private final List<Matcher> listeners = new CopyOnWriteArrayList<>();

	public static ApplicationSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * Needs MobileSecurityApplication to be created, since the context is fetched from it at each
	 * call.
	 */
	private SharedPreferences prefs() {
		return MobileSecurityApplication.getContext()
				.getSharedPreferences("application_settings", 0);
	}

	public Boolean getBoolean(Key key) {
		// A missing value gives false, as Boolean.valueOf(null) does; only the text "true", in any
		// case, gives true.
		return Boolean.valueOf(prefs().getString(key.name(), null));
	}

	public String getString(Key key) {
		return prefs().getString(key.name(), null);
	}

	public int getInt(Key key) {
		String value = prefs().getString(key.name(), null);
		// A missing value gives 0; text that is not an integer throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public void put(Key key, String value) {
		// commit writes synchronously, so the listeners called next read the new value.
		prefs().edit().putString(key.name(), value).commit();
		for (Matcher listener : listeners) {
			listener.onSettingChanged(key);
		}
	}

	public void addListener(Matcher listener) {
		listeners.add(listener);
	}
}
