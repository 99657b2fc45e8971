/*
 * Declares the display callbacks a user-service presenter drives while loading titles.
 */
package com.lanrolin.activities.userservice;

import java.util.List;

public interface UserServiceView {
	void initTitleBar();
	void hideLoading();
	void showTitles(List<String> titles);
	void showLoading();
}
