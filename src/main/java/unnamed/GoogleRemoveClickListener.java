package unnamed;

/**
 * Confirms the removal of the Google link (the twin of FacebookRemoveClickListener).
 */
final class GoogleRemoveClickListener extends FacebookRemoveClickListener {
	GoogleRemoveClickListener(UserInfoFragment fragment) {
		// Same confirm flow as Facebook, with the Google type.
		super(fragment, OpenIdType.GOOGLE);
	}
}
