/*
 * Declares the callbacks for one verification run's stages, from start and code waiting to
 * JSON-array success or failure.
 */
package com.lanrolin.autoverify.a;

import org.json.JSONArray;

public interface JsonArrayCallback {
	
	void onStart();

	void onWaitingForCode();

	void onFailure(int statusCode, JSONArray jsonArray);

	void onSuccess(JSONArray jsonArray);

	void onLoginPageRead();

	void onLoginPageFound();
	
	void onCodeReceived();
}
