/*
 * Abstract base type whose onReset hook is empty unless a subclass overrides it.
 */
package app.core;

public abstract class BaseTask {
	public void onReset() {
	}
}
