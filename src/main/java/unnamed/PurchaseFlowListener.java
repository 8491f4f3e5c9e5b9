package unnamed;

import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the products Google Play sells once setup is done: one row per product of the server's
 * that is on sale, labelled with Google Play's title and price. Products not on sale are dropped,
 * so that a row's position is its product's.
 */
final class PurchaseFlowListener {
	private final InAppPurchaseFragment fragment;

	PurchaseFlowListener(InAppPurchaseFragment fragment) {
		this.fragment = fragment;
	}

	void onProductsReady(BillingResult result, List<String> details) {
		if (!result.isSuccess()) {
			SetupFinishedListener.showFailure(fragment, result);
			return;
		}
		// Keyed by product id. A duplicate id keeps the later label.
		Map<String, String> labels = new HashMap<String, String>();
		try {
			for (String json : details) {
				JSONObject product = new JSONObject(json);
				labels.put(product.getString("productId"), product.getString("title") + "  " + product.getString("price"));
			}
		} catch (JSONException e) {
			// One unreadable entry fails the whole list, with the SDK's own code -1002.
			SetupFinishedListener.showFailure(fragment, new BillingResult(-1002, "The product details could not be read."));
			return;
		}
		List items = InAppPurchaseFragment.getItems(fragment);
		// Removing unsold products keeps items and products aligned by index: with A, B and C
		// where only A and C are sold, rows 0 and 1 are A and C.
		for (Iterator it = InAppPurchaseFragment.getProducts(fragment).iterator(); it.hasNext();) {
			String label = labels.get(((InAppProduct) it.next()).productId);
			if (label == null) {
				it.remove();
			} else {
				items.add(label);
			}
		}
		ProductAdapter adapter = InAppPurchaseFragment.getAdapter(fragment);
		adapter.icon = InAppPurchaseFragment.getIcon(fragment);
		adapter.notifyDataSetChanged();
		// The dialog is dismissed only if it is still showing.
		ProgressDialog progressDialog = InAppPurchaseFragment.getProgressDialog(fragment);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
