package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: the service's signed purchase data and what the SDK reads from it.
 */
final class PurchaseInfo {
	final String orderId;
	final String productId;
	final String token;
	String developerPayload;
	final String originalJson;
	final String signature;

	PurchaseInfo(String json, String signature) throws JSONException {
		JSONObject data = new JSONObject(json);
		// orderId and developerPayload become empty when absent. productId and purchaseToken are
		// required and throw.
		orderId = data.optString("orderId");
		productId = data.getString("productId");
		token = data.getString("purchaseToken");
		developerPayload = data.optString("developerPayload");
		// The raw JSON is kept as received, alongside its signature.
		this.originalJson = json;
		this.signature = signature;
	}
}
