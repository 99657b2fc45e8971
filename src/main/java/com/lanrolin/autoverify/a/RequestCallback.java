/*
 * Receives the outcome of one HttpRequest call: onSuccess for status 200, onFailure for any other
 * code, and onError when no response was read.
 */
package com.lanrolin.autoverify.a;

public interface RequestCallback {

	/**
	 * callback when request success.
	 */
    void onSuccess(String url, String response);

    /**
     * callback when request failed, since server return http error code.
     */
    void onFailure(int httpCode, String url, String response);

    /**
     * callback when unable to read server data
     */
    void onError();
}
