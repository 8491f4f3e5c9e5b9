package unnamed;

import android.app.ProgressDialog;

import com.valraren.gamesdk.R;

/**
 * Told how the billing setup ended: on success it asks for the products on sale; otherwise the
 * screen says why Google Play cannot be used.
 */
final class SetupFinishedListener {
	private final InAppPurchaseFragment fragment;

	SetupFinishedListener(InAppPurchaseFragment fragment) {
		this.fragment = fragment;
	}

	void onSetupFinished(BillingResult result) {
		// A failed setup stops here, so no product query is ever made without a working billing
		// connection.
		if (!result.isSuccess()) {
			showFailure(fragment, result);
			return;
		}
		InAppPurchaseFragment.getBillingHelper(fragment).queryProductsAsync(fragment.productIds, fragment.purchaseFlowListener);
	}

	/** Closes the progress dialog and shows the failed step's message. */
	static void showFailure(InAppPurchaseFragment fragment, BillingResult result) {
		ProgressDialog progressDialog = InAppPurchaseFragment.getProgressDialog(fragment);
		// The dialog may already be closed, so it is dismissed only while it shows.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The event label joins the code and the message with one space.
		Analytics.trackEvent("INAPP_PURCHASE", "ERROR", result.code + " " + result.message);
		DialogHelper.showMessage(fragment.context, fragment.context.getString(R.string.inapp_error, result.message));
	}
}
