/*
 * Shows the device history for the current session token as a list. initDialogs builds the
 * progress dialog and its custom view, and setupValidators then shows that dialog and sends the
 * history request. The two listener classes either fill the list or show the empty text when the
 * reply arrives. The package-visible fields are what those listeners read and write.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinTextView;

import java.util.List;

public final class DeviceHistoryFragment
  extends BaseFragment
{
  DeviceListAdapter adapter;
  ScoinTextView emptyText;
  List devices;
  ListView deviceList;
  ProgressDialog progressDialog;
  private View progressView;
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_device_history, container, false);
    this.deviceList = ((ListView)this.rootView.findViewById(R.id.lv_device));
    // An adapter kept from an earlier reply is reattached when the view is recreated; on first
    // creation it is null, and the list stays empty until the response listener sets one.
    if (this.adapter != null) {
      this.deviceList.setAdapter(this.adapter);
    }
    this.emptyText = ((ScoinTextView)this.rootView.findViewById(R.id.txt_empty));
    this.emptyText.setText("");
    return this.rootView;
  }
  
  @Override
  protected final void initDialogs()
  {
    this.progressDialog = new ProgressDialog(this.context);
    this.progressView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_with_bg, null);
    ((TextView)this.progressView.findViewById(R.id.progress_dialog_msg)).setText(this.context.getString(R.string.loading));
    Analytics.trackScreen("DEVICE_HISTORY");
  }
  
  @Override
  protected final void setupValidators()
  {
    // Needs progressDialog and progressView from initDialogs; the custom layout is set after show,
    // so it replaces the dialog's default content.
    this.progressDialog.show();
    this.progressDialog.setContentView(this.progressView);
    this.apiClient.getDeviceHistory(this.tag, this.sessionStore.getSessionToken(), new DeviceHistoryResponseListener(this), new DeviceHistoryErrorListener(this));
  }
}
