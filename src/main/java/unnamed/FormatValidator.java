package unnamed;

import android.content.Context;

import com.valraren.gamesdk.R;

/**
 * Fails unless the text holds only letters, digits and underscores.
 */
final class FormatValidator extends FieldValidator.Rule {
	FormatValidator(Context context) {
		super(context, R.string.validator_format);
	}

	@Override
	boolean isValid(String text) {
		// The * lets empty text pass, and only ASCII letters count.
		return text.matches("[A-Za-z0-9_]*");
	}
}
