package unnamed;

/**
 * The kind of account that reaches the account update screen.
 */
public enum AccountType {
	/**
	 * Accounts the server made for a device on its first quick login.
	 */
	QUICK_LOGIN
}
