/*
 * Drop-down adapter over card items that hides the last element of the backing list from the
 * count. Both the closed view and the drop-down rows reuse recycled views through a tag holder and
 * show the card's name. Item and id lookups go through a mapping that sends an index equal to the
 * full list size back one element.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinCheckedTextView;
import com.valraren.gamesdk.widgets.ScoinTextView;

import java.util.List;

public final class CardArrayAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	@Override
	public final Object getItem(int position) {
		return getCard(position);
	}

	public CardArrayAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;

		// A recycled row carries its holder as tag; a holder made here fills only nameText, and
		// the drop-down one only checkedNameText.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_item, parent, false);
			holder = new CardViewHolder();
			holder.nameText = (ScoinTextView) convertView
					.findViewById(R.id.txt_card_name);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		CardItem card = getCard(position);
		holder.nameText.setText(card.name);
		return convertView;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.simple_spinner_dropdown_item, parent, false);
			holder = new CardViewHolder();
			holder.checkedNameText = (ScoinCheckedTextView) convertView
					.findViewById(R.id.txt_card_name);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		CardItem card = getCard(position);
		holder.checkedNameText.setText(card.name);
		return convertView;
	}

	/**
	 * With 3 backing items, position 3 reads element 2 while positions 0 to 2 read themselves;
	 * elements must be CardItem or the cast fails.
	 */
	private CardItem getCard(int position) {
		return (position == super.getCount()) ? ((CardItem) super
				.getItem(position - 1)) : ((CardItem) super.getItem(position));
	}

	@Override
	public final long getItemId(int position) {
		return (position == super.getCount()) ? (super.getItemId(position - 1))
				: (super.getItemId(position));
	}

	/**
	 * One fewer than the backing size when non-empty, so 3 items show positions 0 and 1 only; an
	 * empty list stays 0.
	 */
	@Override
	public final int getCount() {
		int count = super.getCount();
		if (count > 0) {
			return count - 1;
		}
		return count;
	}
}
