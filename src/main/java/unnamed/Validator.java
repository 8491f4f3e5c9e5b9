package unnamed;

/**
 * A check of a form: validate() marks the fields that fail and says whether all passed.
 */
interface Validator {
	/**
	 * True only when every check passed; UpdatePassFragment sends nothing otherwise.
	 */
	boolean validate();
}
