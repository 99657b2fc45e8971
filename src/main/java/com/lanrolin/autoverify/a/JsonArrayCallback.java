package com.lanrolin.autoverify.a;

import org.json.JSONArray;

public interface JsonArrayCallback {
	
	void onStart();

	void onRetry();

	void onFailure(int statusCode, JSONArray jsonArray);

	void onSuccess(JSONArray jsonArray);

	void onLoaded();

	void onCancel();
	
	void onComplete();
}
