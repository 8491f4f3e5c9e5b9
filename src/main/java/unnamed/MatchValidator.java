package unnamed;

import android.text.TextUtils;
import android.widget.EditText;

import com.valraren.gamesdk.R;

/**
 * Passes when the second field repeats the first (a confirmed password); otherwise it sets the
 * second field's error.
 */
final class MatchValidator implements Validator {
	private final EditText field;
	private final EditText confirmField;

	MatchValidator(EditText field, EditText confirmField) {
		this.field = field;
		this.confirmField = confirmField;
	}

	@Override
	public boolean validate() {
		// TextUtils.equals compares the text content, so two empty fields match and pass.
		boolean match = TextUtils.equals(field.getText(), confirmField.getText());
		// A null error clears one left by an earlier failed check.
		confirmField.setError(match ? null : confirmField.getContext().getString(R.string.validator_match));
		return match;
	}
}
