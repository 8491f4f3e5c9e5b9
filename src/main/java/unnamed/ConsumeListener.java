package unnamed;

import com.valraren.gamesdk.R;

/**
 * Told when a purchase is consumed: the server then checks it and tops up the account.
 */
final class ConsumeListener {
	private final InAppPurchaseFragment fragment;

	ConsumeListener(InAppPurchaseFragment fragment) {
		this.fragment = fragment;
	}

	void onConsumeFinished(PurchaseInfo purchase, BillingResult result) {
		// A failed consume is shown to the user, and the server is not asked.
		if (!result.isSuccess()) {
			SetupFinishedListener.showFailure(fragment, result);
			return;
		}
		// The server gets the original JSON and signature to check the purchase itself; the order
		// id labels the answer.
		fragment.apiClient.checkInAppPurchase(fragment.tag, fragment.sessionStore.getSessionToken(), InAppPurchaseFragment.getPartnerInfo(fragment),
				purchase.originalJson, purchase.signature,
				InAppPurchaseFragment.createResponseListener(fragment, fragment.context.getString(R.string.google_play), purchase.orderId),
				InAppPurchaseFragment.createErrorListener(fragment));
	}
}
