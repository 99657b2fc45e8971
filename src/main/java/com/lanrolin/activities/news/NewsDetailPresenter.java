package com.lanrolin.activities.news;

import android.view.KeyEvent;

import com.lanrolin.model.ShareTarget;

public interface NewsDetailPresenter {
	void start();

	void goBack();

	boolean handleKeyUp(int keyCode, KeyEvent keyEvent);

	void reload();

	void finishActivity();

	void shareTo(ShareTarget shareTarget);

	void copyShareText();

}
