package unnamed;

/**
 * A card type in the top-up spinner.
 */
final class CardItem {
	/**
	 * The card type's name, as shown in the spinner rows.
	 */
	final String name;

	CardItem(String name) {
		this.name = name;
	}
}
