/*
 * Checked exception that carries only a message.
 */
package com.telteno.ufo.doorman;

/**
 * The service refused to authorize an action.
 */
public class UltralightAuthenticationException extends Exception {
    public UltralightAuthenticationException(String message) {
        super(message);
    }
}
