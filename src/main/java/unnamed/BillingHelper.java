package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The SDK's client of Google Play's in-app billing service (version 3). InAppPurchaseFragment
 * binds the service through it, and BillingServiceConnection ends the setup. It then asks for
 * the products on sale, runs the purchase flow, checks each purchase's signature with the app's
 * public key, and consumes purchases. Service calls that may block run off the main thread; the
 * listeners are called on the main thread, and not at all once the helper is disposed of.
 */
final class BillingHelper {
	boolean debugEnabled;
	boolean setupDone;
	boolean disposed;
	Context context;
	ServiceConnection serviceConnection;
	IInAppBillingService service;
	PurchaseUpdateListener purchaseListener;
	ConsumeListener consumeListener;
	private final String packageName;
	private final String signatureKey;
	/**
	 * Bound to the main looper, so listeners run on the main thread whichever thread finished the
	 * work.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Remembered so that handleActivityResult ignores results of other requests.
	 */
	private int requestCode;

	BillingHelper(Activity activity, String base64Key) {
		context = activity.getApplicationContext();
		packageName = context.getPackageName();
		signatureKey = base64Key;
	}

	/**
	 * Called first by each operation, so any use after disposal throws.
	 */
	void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IAB helper was disposed of.");
		}
	}

	void logDebug(String msg) {
		if (debugEnabled) {
			Log.d("BillingHelper", msg);
		}
	}

	/** Asks for the details of the given products; the listener gets the JSON details of those on sale. */
	void queryProductsAsync(ArrayList<String> productIds, PurchaseFlowListener listener) {
		checkNotDisposed();
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", productIds);
		// getSkuDetails may block, so it runs on its own thread and the answer comes back through
		// deliver.
		new Thread(() -> {
			try {
				Bundle answer = service.getSkuDetails(3, packageName, "inapp", query);
				// The message matters only when the code is not 0.
				BillingResult result = new BillingResult(answer.getInt("RESPONSE_CODE"), "Error listing the products.");
				deliver(() -> listener.onProductsReady(result, answer.getStringArrayList("DETAILS_LIST")));
			} catch (RemoteException e) {
				// -1001 is the helper's code for a remote exception; no details list is given.
				deliver(() -> listener.onProductsReady(new BillingResult(-1001, "Remote exception while listing the products."), null));
			}
		}).start();
	}

	void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseUpdateListener listener, String payload) {
		checkNotDisposed();
		logDebug("Buying " + sku + ".");
		try {
			// Runs on the caller's thread, and failures call the listener directly rather than
			// through deliver.
			Bundle answer = service.getBuyIntent(3, packageName, sku, itemType, payload);
			int response = answer.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy the item."), null);
				return;
			}
			PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
			// Set only once the buy intent exists, so a failed start leaves no purchase pending.
			this.requestCode = requestCode;
			purchaseListener = listener;
			// The result reaches the activity's onActivityResult, which must pass it to
			// handleActivityResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new BillingResult(-1004, "Failed to open the purchase screen."), null);
		}
	}

	/** Handles the purchase screen's result; false when the request code is not the purchase flow's. */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked before checkNotDisposed, so a stray result returns false instead of throwing.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		checkNotDisposed();
		PurchaseUpdateListener listener = purchaseListener;
		// Cleared before the call, so each purchase's listener gets exactly one result.
		purchaseListener = null;
		BillingResult result;
		PurchaseInfo purchase = null;
		// A missing intent gives -1002; a missing response extra reads as 0.
		int response = data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		// A cancellation wins over any response code in the data.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(-1005, "The purchase was cancelled.");
		} else if (response != 0) {
			result = new BillingResult(response, "Problem purchasing the item.");
		} else if (!verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			result = new BillingResult(-1003, "The purchase's signature could not be verified.");
		} else {
			try {
				purchase = new PurchaseInfo(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new BillingResult(0, "Purchased.");
			} catch (JSONException e) {
				result = new BillingResult(-1002, "The purchase data could not be read.");
			}
		}
		logDebug("Purchase result: " + result.code + " " + result.message);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	void consumeAsync(PurchaseInfo purchase, ConsumeListener listener) {
		checkNotDisposed();
		consumeListener = listener;
		// consumePurchase may block, so it runs on its own thread.
		new Thread(() -> {
			BillingResult result;
			try {
				int response = service.consumePurchase(3, packageName, purchase.token);
				result = new BillingResult(response, "Error consuming " + purchase.productId + ".");
			} catch (RemoteException e) {
				result = new BillingResult(-1001, "Remote exception while consuming " + purchase.productId + ".");
			}
			// A final copy, since the lambda cannot capture the reassigned result.
			BillingResult consumed = result;
			deliver(() -> consumeListener.onConsumeFinished(purchase, consumed));
		}).start();
	}

	private void deliver(Runnable call) {
		handler.post(() -> {
			// Checked when the call runs on the main thread, so disposing after the post drops the
			// call.
			if (!disposed) {
				call.run();
			}
		});
	}

	/** True when the signature is the data's SHA1withRSA signature under the app's public key. */
	private boolean verifyPurchase(String data, String signature) {
		// With no key, data or signature, nothing counts as verified.
		if (TextUtils.isEmpty(signatureKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is a base64 X.509 public key.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureKey, Base64.DEFAULT))));
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
