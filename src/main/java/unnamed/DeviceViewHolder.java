package unnamed;

import com.valraren.gamesdk.widgets.ScoinTextView;

/**
 * The views of a device history row.
 */
final class DeviceViewHolder {
	ScoinTextView deviceName;
	ScoinTextView loginTime;
}
