/*
 * Single-method callback that delivers one boolean; PolicyStore registers these as listeners.
 */
package app.core;

public interface ResultCallback {
	void onResult(boolean blocked);
}
