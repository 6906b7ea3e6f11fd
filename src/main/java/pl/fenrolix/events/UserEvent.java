package pl.fenrolix.events;

import pl.fenrolix.net.model.User;

/**
 * Event carrying a freshly loaded user profile.
 */
public class UserEvent {

	private User mUser;

	/**
	 * Stores the user as given; null is not rejected.
	 */
	public UserEvent(User user) {

		mUser = user;

	}

	public User getUser() {
		return mUser;
	}
}
