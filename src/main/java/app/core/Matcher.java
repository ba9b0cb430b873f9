/*
 * Callback that receives the key of a setting that changed.
 */
package app.core;

/**
 * Listener for changes of a setting.
 */
public interface Matcher<T> {
	void onSettingChanged(T key);
}
