package unnamed;

/**
 * Told how the purchase flow ended: a valid purchase is consumed, and the consume goes on to the
 * server's check.
 */
final class PurchaseUpdateListener {
	private final InAppPurchaseFragment fragment;

	PurchaseUpdateListener(InAppPurchaseFragment fragment) {
		this.fragment = fragment;
	}

	void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
		if (!result.isSuccess()) {
			SetupFinishedListener.showFailure(fragment, result);
			return;
		}
		// -1003 is the SDK's own code for a purchase that fails isPurchaseValid.
		if (!InAppPurchaseFragment.isPurchaseValid(purchase)) {
			SetupFinishedListener.showFailure(fragment, new BillingResult(-1003, "The purchase is not valid."));
			return;
		}
		// The dialog shows while the consume runs. The consume listener carries the flow on to the
		// server's check.
		InAppPurchaseFragment.getProgressDialog(fragment).show();
		InAppPurchaseFragment.getBillingHelper(fragment).consumeAsync(purchase, fragment.consumeListener);
	}
}
