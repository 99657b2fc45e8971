package com.talbenix.sdk.internal.nativead;

/**
 * Receives whether a cache entry exists for the placement once the config fetch has finished.
 */
public interface LoadCallback {
    void onResult(boolean loaded);
}
