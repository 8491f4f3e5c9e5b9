/*
 * Handles the server reply after an in-app purchase. It closes the progress dialog, and on status
 * true with error_code 0 it deserializes a ScoinTransResult and shows a congratulation dialog
 * naming the amount, card type and card number. That dialog's button hands the result to
 * PaymentSuccessDialogListener. Any other status shows and logs the server message.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.models.ScoinTransResult;

import org.json.JSONException;
import org.json.JSONObject;

final class InAppPurchaseResponseListener implements Response.Listener {
    /**
     * Package-private so PaymentSuccessDialogListener can reach the fragment's context and
     * activity.
     */
    InAppPurchaseFragment purchaseFragment;
    /**
     * Both card fields are fixed at construction and used only to fill the success message.
     */
    private final String cardNumber;
    private final String cardType;

    InAppPurchaseResponseListener(final InAppPurchaseFragment fragment, final String type, final String number) {
        this.purchaseFragment = fragment;
        this.cardType = type;
        this.cardNumber = number;
    }

    @Override
    public final void onResponse(final Object obj) {
        JSONObject response = (JSONObject) obj;
        purchaseFragment.logger.debug(purchaseFragment.tag, response.toString());
        if (InAppPurchaseFragment.getProgressDialog(purchaseFragment) != null && !((Activity) purchaseFragment.context).isFinishing() && InAppPurchaseFragment.getProgressDialog(purchaseFragment).isShowing()) {
            InAppPurchaseFragment.getProgressDialog(purchaseFragment).dismiss();
        }
        try {
            boolean status = response.getBoolean("status");
            int errCode = response.getInt("error_code");

            if (status && errCode == 0) {
                Analytics.trackEvent("INAPP_LOG", "SUCCESS", "");
                ScoinTransResult transResponse = ScoinTransResult.deserialize(response);
                // A null result still counts as a success in analytics but shows no dialog,
                // leaving the screen as it is.
                if (transResponse != null) {
                    DialogHelper.showDialog(purchaseFragment.context, purchaseFragment.context.getResources().getString(R.string.congrats),
                            String.format(purchaseFragment.context.getResources().getString(R.string.card_payment_success),
                            String.valueOf(transResponse.amount), cardType, cardNumber), new PaymentSuccessDialogListener(this, transResponse));
                }
            } else {
                String message = response.getString("message");
                DialogHelper.showMessage(purchaseFragment.context, message);
                Analytics.trackEvent("INAPP_LOG", "ERROR", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
