package unnamed;

/**
 * Posted on the EventBus when the user's login or links changed, so that the screens reload.
 */
final class LoginEvent {
	/**
	 * The user name of the login, as LoginFragment posts it.
	 */
	final String message;

	LoginEvent(String message) {
		this.message = message;
	}
}
