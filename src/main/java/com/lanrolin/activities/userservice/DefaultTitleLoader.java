/*
 * Reads the title string array from resources and passes it, as a fixed-size list, straight to the
 * callback; with a null callback the array is read and nothing is delivered.
 */
package com.lanrolin.activities.userservice;

import android.content.Context;

import com.lanrolin.R;

import java.util.Arrays;

public class DefaultTitleLoader implements TitleLoader {

	@Override
	public void loadTitles(Context ctx, TitleCallback callback) {
		String[] array = ctx.getResources().getStringArray(
				R.array.user_service_title);
		if(callback != null) {
			callback.onTitlesLoaded(Arrays.asList(array));
		}
	}

}
