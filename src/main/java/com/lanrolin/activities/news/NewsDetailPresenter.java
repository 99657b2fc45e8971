/*
 * Actions the news detail screen forwards to its presenter: starting the load, navigating,
 * reloading and sharing.
 */
package com.lanrolin.activities.news;

import android.view.KeyEvent;

import com.lanrolin.model.ShareTargetModel;

public interface NewsDetailPresenter {
	void start();

	void goBack();

	boolean handleKeyUp(int keyCode, KeyEvent keyEvent);

	void reload();

	void finishActivity();

	void shareTo(ShareTargetModel shareTarget);

	void shareWithChooser();

}
