/*
 * Shows a list of CardItem objects in a spinner-style view, drawing each row's name in a plain
 * text view and each drop-down row in a checked text view. getCount hides the final list entry.
 * getCardAt and getItemId map a position equal to the real size back onto the last index, so every
 * accessor reads the same shortened list. Both view methods reuse recycled rows through a holder
 * kept in the row's tag.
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

public final class CardAdapter extends ArrayAdapter {

    /**
     * Obtained from the constructor's context; both view methods inflate rows through it.
     */
    private LayoutInflater inflater;

    /**
     * Routes through getCardAt, so callers see the same mapping as the views; the backing list
     * must hold CardItem objects or the cast fails.
     */
    @Override
    public final Object getItem(final int position) {
        return getCardAt(position);
    }

    public CardAdapter(final Context ctx, final int resource, final List items) {
        super(ctx, resource, items);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final CardViewHolder holder;
        // Only a freshly inflated row gets a new holder, since a recycled convertView already
        // carries one in its tag. This method fills only nameText, while the drop-down path fills
        // only checkedNameText.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_item, parent, false);
            holder = new CardViewHolder();
            holder.nameText = (ScoinTextView) convertView.findViewById(R.id.txt_card_name);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        CardItem item = getCardAt(position);
        holder.nameText.setText(item.name);
        return convertView;
    }

    @Override
    public final View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        final CardViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
            holder = new CardViewHolder();
            holder.checkedNameText = (ScoinCheckedTextView) convertView.findViewById(R.id.txt_card_name);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        CardItem item = getCardAt(position);
        holder.checkedNameText.setText(item.name);
        return convertView;
    }

    // A position equal to the full item count maps to the item before it.
    private CardItem getCardAt(final int position) {
        // With 5 items, getCount reports 4 and position 3 reads item 3, while position 5 (the real
        // size) reads item 4.
        return position == super.getCount() ? (CardItem) super.getItem(position - 1) : (CardItem) super.getItem(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position == super.getCount() ? super.getItemId(position - 1) : super.getItemId(position);
    }

    // The last item of the list is not shown.
    @Override
    public final int getCount() {
        int count = super.getCount();
        // An empty list stays at 0 instead of going to -1; a single item gives 0 visible rows.
        return count > 0 ? count - 1 : count;
    }
}
