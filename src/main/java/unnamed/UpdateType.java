package unnamed;

/**
 * What the phone screen updates.
 */
public enum UpdateType {
	/**
	 * The only kind of update there is.
	 */
	PROFILE
}
