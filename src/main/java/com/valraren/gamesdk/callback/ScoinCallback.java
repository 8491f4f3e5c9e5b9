package com.valraren.gamesdk.callback;

/**
 * The result of one of the SDK's calls, for the game: the value on success, the message that tells
 * why otherwise.
 */
public interface ScoinCallback<T> {
	/**
	 * Called with the call's value when it succeeded.
	 */
	void onSuccess(T result);

	/**
	 * Called instead of onSuccess, with the reason.
	 */
	void onError(String message);
}
