/*
 * Stand-in for Google Play's in-app billing service. No device or test machine here has Google
 * Play, so the billing code finds no service for its intent and reports billing unavailable: the
 * purchase stays unpaid. Only a test's own call makes it paid, by offering an instance of this
 * class as that service (registered with the package manager and for binding). It then sells the
 * products added to it, signs each purchase with its own RSA key (the app holds no key that
 * checks it, so the purchase check refuses it), and consumes what it sold. confirmPurchase() is the
 * user confirming on the purchase screen: it returns what that screen returns to the app.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final KeyPair keys;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	/** What was bought and not yet consumed: product ids by purchase token. */
	private final Map<String, String> owned = new HashMap<String, String>();
	/**
	 * Only the latest purchase screen is kept: a second getBuyIntent replaces it, and
	 * confirmPurchase buys that product, unlike Google Play, where each buy intent keeps its own
	 * purchase.
	 */
	private String pendingSku;
	private String pendingPayload;
	private String pendingPackage;
	private int orders;

	public BillingServiceStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	public synchronized void addProduct(String sku, String title, String price) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title).put("price", price));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku)) {
				details.add(products.get(sku).toString());
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** 4 for a product not on sale, 7 for one bought and not consumed, else 0 with the purchase screen. */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		int code = !products.containsKey(sku) ? 4 : owned.containsValue(sku) ? 7 : 0;
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		if (code == 0) {
			pendingSku = sku;
			pendingPayload = developerPayload;
			pendingPackage = packageName;
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	/** The user confirms the purchase on the screen: the signed purchase, as the screen's result data. */
	public synchronized Intent confirmPurchase() throws JSONException, GeneralSecurityException {
		if (pendingSku == null) {
			throw new IllegalStateException("No purchase screen is open.");
		}
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "GPA." + (++orders)).put("packageName", pendingPackage).put("productId", pendingSku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("developerPayload", pendingPayload)
				.put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		owned.put(token, pendingSku);
		pendingSku = null;
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign()));
	}

	/** 0 when the purchase is owned (it is then consumed), else 8. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// The package is not checked here, whereas Google Play consumes only the calling app's
		// purchases.
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
