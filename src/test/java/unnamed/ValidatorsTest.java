/*
 * Checks the field validators on EditText fields. Each rule is wrapped alone in a FieldValidator,
 * and a failing validate() returns false and sets the rule's message as the field's error. A
 * FormValidator then combines a required rule with a MatchValidator and passes only once both of
 * them pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.valraren.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A new field for each call, so no error from one check stays on the field another check uses.
	 */
	private EditText field(String text) {
		EditText field = new EditText(context);
		field.setText(text);
		return field;
	}

	private static FieldValidator rule(EditText field, FieldValidator.Rule rule) {
		FieldValidator validator = new FieldValidator(field);
		validator.addRule(rule);
		return validator;
	}

	@Test
	public void aRequiredFieldFailsWhenBlankWithItsMessage() {
		// Two spaces count as blank, not only empty text.
		EditText blank = field("  ");
		assertFalse(rule(blank, new RequiredFieldValidator(context)).validate());
		assertEquals(context.getString(R.string.validator_required), blank.getError().toString());
		assertTrue(rule(field("x"), new RequiredFieldValidator(context)).validate());
	}

	@Test
	public void aLengthTakesSixToThirtyTwoCharacters() {
		// Five characters fail, six pass and 33 fail, which bounds the accepted length at 6 to 32.
		LengthValidator length = new LengthValidator(context, R.string.validator_string_length);
		length.setErrorMessage("Password: ");
		EditText shortText = field("abcde");
		assertFalse(rule(shortText, length).validate());
		// The error is the setErrorMessage prefix followed by the resource message.
		assertEquals("Password: " + context.getString(R.string.validator_string_length), shortText.getError().toString());
		assertTrue(rule(field("abcdef"), length).validate());
		assertFalse(rule(field("abcdefghijklmnopqrstuvwxyz1234567"), length).validate());
	}

	@Test
	public void aFormatTakesLettersDigitsAndUnderscores() {
		assertTrue(rule(field("Abc_123"), new FormatValidator(context)).validate());
		// The space and the '!' both fall outside letters, digits and underscores.
		assertFalse(rule(field("abc 12!"), new FormatValidator(context)).validate());
	}

	@Test
	public void anEmailMustBeAnAddress() {
		assertTrue(rule(field("a@mail.com"), new EmailValidator(context, R.string.validator_email)).validate());
		assertFalse(rule(field("a.mail.com"), new EmailValidator(context, R.string.validator_email)).validate());
	}

	@Test
	public void aFormPassesOnlyWhenEachValidatorPasses() {
		EditText name = field("");
		EditText password = field("secret1");
		EditText confirm = field("secret2");
		FormValidator form = new FormValidator();
		form.add(rule(name, new RequiredFieldValidator(context)));
		form.add(new MatchValidator(password, confirm));
		assertFalse(form.validate());
		// One validate() call fails the name and still checks the match, so both fields carry
		// errors. The match error lands on confirm, the second field.
		assertNotNull(name.getError());
		assertEquals(context.getString(R.string.validator_match), confirm.getError().toString());
		name.setText("alice1");
		confirm.setText("secret1");
		assertTrue(form.validate());
		// Passing again also clears the error that was set on confirm before.
		assertNull(confirm.getError());
	}
}
