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
        final Intent it = new Intent("com.scoin.payment.success");
        final Bundle b = new Bundle();
        b.putParcelable("com.valraren.gamesdk.trans.result", transResult);
        it.putExtras(b);
        LocalBroadcastManager.getInstance(parentListener.purchaseFragment.context).sendBroadcast(it);
        parentListener.purchaseFragment.getActivity().finish();
    }
}
