package unnamed;

import android.content.Context;

/**
 * Fails unless the text has 6 to 32 characters.
 */
final class LengthValidator extends FieldValidator.Rule {
	private final String ruleMessage;

	LengthValidator(Context context, int msgRes) {
		super(context, msgRes);
		// The plain resource text, kept so each setErrorMessage replaces the lead instead of
		// stacking it.
		ruleMessage = message;
	}

	/** Sets the text put before the rule's message, such as the field's name. */
	void setErrorMessage(String lead) {
		message = lead + ruleMessage;
	}

	@Override
	boolean isValid(String text) {
		// Counts UTF-16 chars, both ends inclusive: 6 passes, 33 fails.
		return text.length() >= 6 && text.length() <= 32;
	}
}
