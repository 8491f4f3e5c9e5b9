/*
 * Fills a ListView from one server call chosen by the page argument. The page is read in
 * onCreateView, and setupValidators uses it to pick the call, so that must happen after
 * onCreateView. Both calls report to this fragment, so onResponse and onErrorResponse serve either
 * page. For conversations, conversationIds is rebuilt alongside the rows so that a tapped position
 * finds its id; notices keep no ids and their taps do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.ListSupportChatActivity;
import com.valraren.gamesdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of FloatActivity: page 0 lists the notices the server holds for the user, page 1 the
 * user's support conversations; a tap on a conversation opens its chat in ListSupportChatActivity.
 */
public class FloatPageFragment extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener,
		AdapterView.OnItemClickListener {
	private int page;
	private ListView listView;
	private final List<Integer> conversationIds = new ArrayList<Integer>();

	public static Fragment newInstance(int page) {
		// Page 0 fetches notices; any other number fetches conversations, though taps open a chat
		// only on page 1.
		return withNumber(new FloatPageFragment(), "page", page);
	}

	/** The fragment, given the number as its argument under key. */
	static Fragment withNumber(Fragment fragment, String key, int number) {
		Bundle args = new Bundle();
		args.putInt(key, number);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		page = getArguments().getInt("page");
		rootView = inflater.inflate(R.layout.fragment_float_page, container, false);
		listView = (ListView) rootView.findViewById(R.id.lv_items);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected void setupValidators() {
		if (page == 0) {
			apiClient.getNotices(tag, sessionStore.getSessionToken(), this, this);
		} else {
			apiClient.getConversations(tag, sessionStore.getSessionToken(), this, this);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONArray items = items(context, response, page == 0 ? "notices" : "conversations");
		if (items == null) {
			return;
		}
		List<String> rows = new ArrayList<String>();
		// Cleared first so that a repeated answer leaves no ids from an older list; index i of
		// conversationIds then matches row i.
		conversationIds.clear();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (page == 0) {
				// A notice row is its title and content on two lines, e.g. title "Sale" and
				// content "Today" give "Sale\nToday".
				rows.add(item.optString("title") + "\n" + item.optString("content"));
			} else {
				rows.add(item.optString("title"));
				conversationIds.add(item.optInt("id"));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.float_row, rows));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(context, R.string.maintain_error_message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (page == 1) {
			Intent intent = new Intent(context, ListSupportChatActivity.class);
			// The id is passed as a string; e.g. conversation {"id": 7} shown at row 0 gives
			// chat_id "7" when row 0 is tapped.
			intent.putExtra("chat_id", String.valueOf(conversationIds.get(position)));
			startActivity(intent);
		}
	}

	/** The array under key in the server's answer; null after a refusal, whose message it shows. */
	static JSONArray items(Context context, JSONObject answer, String key) {
		// A missing or false status counts as a refusal, since optBoolean then yields false.
		if (!answer.optBoolean("status")) {
			Toast.makeText(context, answer.optString("message"), Toast.LENGTH_SHORT).show();
			return null;
		}
		return answer.optJSONObject("data").optJSONArray(key);
	}
}
