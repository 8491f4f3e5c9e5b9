/*
 * Draws each product row as a plain list text row, its label taken from the item, with the shared
 * icon at its start.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of InAppPurchaseFragment: one label per product on sale, with the icon.
 */
final class ProductAdapter extends ArrayAdapter {
	/**
	 * Not final, so it can be set after the adapter is built and take effect on the next redraw.
	 */
	AppIcon icon;

	ProductAdapter(AppIcon icon, Context context, List items) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.icon = icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		// A null icon gives resource 0, which leaves the row without a drawable.
		row.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon.resId : 0, 0, 0, 0);
		return row;
	}
}
