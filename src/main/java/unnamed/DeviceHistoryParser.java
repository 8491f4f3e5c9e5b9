/*
 * Turns the server's device history answer into a list of name and login-time entries, one per
 * item of data.devices.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One device the user logged in from, and the parser of the server's device history.
 */
final class DeviceHistoryParser {
	String deviceName;
	String loginTime;

	static List<DeviceHistoryParser> parse(JSONObject response) {
		List<DeviceHistoryParser> devices = new ArrayList<DeviceHistoryParser>();
		JSONObject data = response.optJSONObject("data");
		// A missing data object or devices array yields an empty list, not null.
		JSONArray list = data == null ? null : data.optJSONArray("devices");
		for (int i = 0; list != null && i < list.length(); i++) {
			DeviceHistoryParser device = new DeviceHistoryParser();
			// optString gives an empty string for a missing field.
			device.deviceName = list.optJSONObject(i).optString("device_name");
			device.loginTime = list.optJSONObject(i).optString("login_time");
			devices.add(device);
		}
		return devices;
	}
}
