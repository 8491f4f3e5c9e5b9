/*
 * Shows one support conversation and sends text or image messages to it. The conversation id comes
 * from the arguments that newInstance sets. The first fetch runs in setupValidators, after the
 * base class has set apiClient and sessionStore in onAttach. Fetching and sending both answer
 * through the same onResponse, which rebuilds the whole list from the returned messages and clears
 * the input field. So a send's reply is shown the same way as a fetch.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A support conversation: its messages, a field to type one and send it, and an image to attach.
 * The image picker is started from the host activity (request code 102), which forwards the results
 * with 101 and 102 to onActivityResult; an image in such a result is sent.
 */
public class ChatFragment extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {
	private static final int attachRequestCode = 102;
	private int conversationId;
	private ListView messageList;
	private EditText messageField;

	public static Fragment newInstance(int conversationId) {
		return FloatPageFragment.withNumber(new ChatFragment(), "conversation_id", conversationId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		conversationId = getArguments().getInt("conversation_id");
		rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		messageList = (ListView) rootView.findViewById(R.id.lv_messages);
		messageField = (EditText) rootView.findViewById(R.id.edt_message);
		rootView.findViewById(R.id.btn_send).setOnClickListener(this);
		rootView.findViewById(R.id.btn_attach).setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void setupValidators() {
		// This runs from onActivityCreated, when apiClient, sessionStore and the view fields all
		// exist.
		apiClient.getMessages(tag, sessionStore.getSessionToken(), conversationId, this, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// The empty image string marks a text-only message.
			send(messageField.getText().toString(), "");
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Started from the activity, so the result comes back with the plain code, which the activity forwards.
			getActivity().startActivityForResult(intent, attachRequestCode);
		}
	}

	private void send(String text, String image) {
		apiClient.sendMessage(tag, sessionStore.getSessionToken(), conversationId, text, image, this, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				// The picked image is scaled to fit 1024 x 1024, JPEG-encoded and sent as
				// unwrapped Base64 with empty text; a failed read shows its message in a toast.
				send("", Base64.encodeToString(DeviceUtils.readScaledImage(context, data.getData(), 1024, 1024), Base64.NO_WRAP));
			} catch (IOException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// On null, the list and the field stay as they are.
		JSONArray messages = FloatPageFragment.items(context, response, "messages");
		if (messages == null) {
			return;
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			// A message with empty text is shown as the image placeholder string, as for an
			// image-only message sent with text "".
			String text = message.optString("text").isEmpty() ? getString(R.string.chat_image) : message.optString("text");
			// from_support picks which format string wraps the text.
			rows.add(getString(message.optBoolean("from_support") ? R.string.chat_support : R.string.chat_me, text));
		}
		// This also clears the field after a plain fetch, not only after a send.
		messageField.setText("");
		messageList.setAdapter(new ArrayAdapter<String>(context, R.layout.float_row, rows));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(context, R.string.maintain_error_message, Toast.LENGTH_SHORT).show();
	}
}
