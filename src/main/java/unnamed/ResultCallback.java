package unnamed;

/**
 * The user's answer to a confirmation dialog.
 */
public interface ResultCallback {
	/**
	 * confirmed is false when the user declines.
	 */
	void onResult(boolean confirmed);
}
