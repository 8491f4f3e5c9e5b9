/*
 * Feeds a list view with device history rows, each showing a device name and a login time taken
 * from one DeviceHistoryParser item. getView inflates a row layout only when no recycled view is
 * offered, keeps the row's two text views in a holder stored as the view's tag, and fills them
 * from getItem. The adapter keeps the list it was given rather than a copy, and getCount reads its
 * size on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinTextView;

import java.util.List;

/**
 * The Class DeviceListAdapter.
 */
public final class DeviceListAdapter extends BaseAdapter {

    /** The context. */
    private Context                context;
    
    /** The items. */
    private List<DeviceHistoryParser> items;
    
    /** The inflater. */
    private LayoutInflater         inflater;

    /**
     * Instantiates a new device list adapter.
     *
     * @param context the context
     * @param items the items
     */
    public DeviceListAdapter(Context context,
	    List<DeviceHistoryParser> items) {
	this.context = context;
	this.items = items;
	// The inflater is fetched once here so getView does not ask the context for it on every row.
	inflater = (LayoutInflater) this.context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	DeviceViewHolder holder;

	if (convertView == null) {
	    convertView = inflater
		    .inflate(R.layout.list_device_item, parent, false);
	    holder = new DeviceViewHolder();
	    holder.deviceName = (ScoinTextView) convertView
		    .findViewById(R.id.txt_device_name);
	    holder.loginTime = (ScoinTextView) convertView
		    .findViewById(R.id.txt_login_time);
	    convertView.setTag(holder);
	} else { 
	    holder = (DeviceViewHolder) convertView.getTag(); 
	}
	DeviceHistoryParser item = ((DeviceHistoryParser)getItem(position));

	holder.deviceName.setText(item.deviceName);
	holder.loginTime.setText(item.loginTime);

	return convertView;

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
	return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
	return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
	// Ids equal positions, so an item's id changes whenever entries before it are added or
	// removed.
	return position;
    }

}
