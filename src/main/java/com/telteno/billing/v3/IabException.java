/*
 * Exception that keeps the billing response code in a public field beside its message.
 */
package com.telteno.billing.v3;

/**
 * A billing call failed with a billing response code.
 */
public class IabException extends Exception {
    public final int response;

    public IabException(int response, String message) {
        super(message);
        this.response = response;
    }
}
