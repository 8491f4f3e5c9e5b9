package unnamed;

import com.valraren.gamesdk.widgets.ScoinCheckedTextView;
import com.valraren.gamesdk.widgets.ScoinTextView;

/**
 * The views of a CardAdapter row: the spinner's shown row or its drop-down row.
 */
final class CardViewHolder {
	/**
	 * One holder per row view; which field is set depends on the kind of row.
	 */
	ScoinTextView nameText;
	ScoinCheckedTextView checkedNameText;
}
