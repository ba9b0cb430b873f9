package app.core;

/**
 * What a handler's host gives it to work on.
 */
public interface HandlerHost {
}
