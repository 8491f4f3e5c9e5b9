package unnamed;

/**
 * The linked account a removal is about.
 */
enum OpenIdType {
	/**
	 * name() goes to the server as the link's type, so renaming a constant changes the removal
	 * request.
	 */
	FACEBOOK, GOOGLE
}
