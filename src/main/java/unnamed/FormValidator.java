package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The validators of a form: validate() runs each, so every failing field shows its error, and
 * passes only when all pass.
 */
final class FormValidator {
	final List<Validator> validators = new ArrayList<Validator>();

	void add(Validator validator) {
		validators.add(validator);
	}

	boolean validate() {
		boolean valid = true;
		for (Validator validator : validators) {
			// &= rather than && so every validator runs and each failing field shows its error.
			valid &= validator.validate();
		}
		// A form with no validators passes.
		return valid;
	}
}
