/*
 * Stand-in for the Facebook SDK's FacebookException (Facebook sign-in and sharing, an outside service).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
