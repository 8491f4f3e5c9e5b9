package unnamed;

import android.view.View;

/**
 * Told when the action drawable of a ScoinActionEditText is tapped.
 */
public interface OnSaveListener {
	void onEditFieldClick(View view);
}
