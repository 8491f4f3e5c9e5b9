package unnamed;

import android.content.Context;

import com.valraren.gamesdk.R;

/**
 * Fails on an empty or blank field.
 */
final class RequiredFieldValidator extends FieldValidator.Rule {
	RequiredFieldValidator(Context context) {
		super(context, R.string.validator_required);
	}

	@Override
	boolean isValid(String text) {
		// The text is trimmed only for this check, so spaces alone fail. The field itself is
		// unchanged.
		return text.trim().length() > 0;
	}
}
