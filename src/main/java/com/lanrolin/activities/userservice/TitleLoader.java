/*
 * Declares a title loader that reports its result through a callback instead of a return value.
 */
package com.lanrolin.activities.userservice;

import android.content.Context;

import java.util.List;

public interface TitleLoader {
	void loadTitles(Context ctx, TitleCallback callback);
	
	public interface TitleCallback {
		void onTitlesLoaded(List<String> titles);
	}
}
