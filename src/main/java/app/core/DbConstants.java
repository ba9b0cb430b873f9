/*
 * Holds two public string constants, AUTHORITY and DB_NAME, both set to null.
 */
package app.core;

public final class DbConstants {
	public static final String AUTHORITY = null;
	public static final String DB_NAME = null;
}
