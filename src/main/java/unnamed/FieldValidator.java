package unnamed;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one field: the first rule that fails sets the field's error to its message;
 * when all pass the error is cleared.
 */
final class FieldValidator implements Validator {
	final EditText editText;
	private final List<Rule> rules = new ArrayList<Rule>();

	FieldValidator(EditText editText) {
		this.editText = editText;
	}

	void addRule(Rule rule) {
		rules.add(rule);
	}

	@Override
	public boolean validate() {
		String text = editText.getText().toString();
		// Rules run in the order added, and the first failure stops the rest, so only its message
		// shows.
		for (Rule rule : rules) {
			if (!rule.isValid(text)) {
				editText.setError(rule.message);
				return false;
			}
		}
		// Clears a message left by an earlier failed check.
		editText.setError(null);
		return true;
	}

	/** One rule on a field's text, with the message shown when it fails. */
	abstract static class Rule {
		String message;

		Rule(Context context, int msgRes) {
			// Resolved once here; LengthValidator later rebuilds message with a lead.
			message = context.getString(msgRes);
		}

		abstract boolean isValid(String text);
	}
}
