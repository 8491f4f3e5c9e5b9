package unnamed;

/**
 * The outcome of a billing step: the service's response code (0 is success; the helper's own
 * failures are negative) and the message the user sees when it failed.
 */
final class BillingResult {
	final int code;
	final String message;

	BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Only 0 succeeds; the helper's negative codes and every other service code fail.
	 */
	boolean isSuccess() {
		return code == 0;
	}
}
