package unnamed;

import android.content.Context;
import android.util.Patterns;

/**
 * Fails unless the text is an email address.
 */
final class EmailValidator extends FieldValidator.Rule {
	EmailValidator(Context context, int msgRes) {
		super(context, msgRes);
	}

	@Override
	boolean isValid(String text) {
		// matches() needs the whole text to be an address, so surrounding spaces or empty text
		// fail.
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
