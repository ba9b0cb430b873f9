package app.core;

/**
 * Keys of the parental-control policy settings. None are defined yet.
 */
public enum SettingKey {
}
