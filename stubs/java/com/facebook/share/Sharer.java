/*
 * Stand-in for the Facebook share SDK's Sharer (sharing through the user's Facebook sign-in, an
 * outside service).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
