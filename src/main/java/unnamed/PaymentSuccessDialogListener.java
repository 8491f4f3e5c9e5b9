/*
 * Closes the payment success dialog and announces the ScoinTransResult through a local broadcast,
 * then finishes the purchase activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valraren.gamesdk.models.ScoinTransResult;

final class PaymentSuccessDialogListener implements DialogInterface.OnClickListener {

    private final ScoinTransResult transResult;
    private InAppPurchaseResponseListener parentListener;

    PaymentSuccessDialogListener(final InAppPurchaseResponseListener listener, final ScoinTransResult result) {
        this.parentListener = listener;
        this.transResult = result;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final Intent intent = new Intent("com.scoin.payment.success");
        final Bundle extras = new Bundle();
        extras.putParcelable("com.valraren.gamesdk.trans.result", transResult);
        intent.putExtras(extras);
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process; they find the result under the com.valraren.gamesdk.trans.result extra.
        LocalBroadcastManager.getInstance(parentListener.purchaseFragment.context).sendBroadcast(intent);
        parentListener.purchaseFragment.getActivity().finish();
    }
}
