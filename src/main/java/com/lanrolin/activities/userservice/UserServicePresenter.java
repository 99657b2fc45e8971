/*
 * Declares the screen actions a user-service presenter handles, from loading titles to navigation.
 */
package com.lanrolin.activities.userservice;

public interface UserServicePresenter {

	void loadServiceTitles();

	void openDetail(int index);

	void openFeedback();

}
