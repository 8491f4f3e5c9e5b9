/*
 * Receives the bound billing service's binder and stores its interface on the helper. It then
 * checks in-app support for billing version 3 and reports the outcome to the setup listener. On
 * disconnect it clears the helper's service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Ends the billing setup once the service is bound: setup is done when the service supports
 * in-app purchases of billing version 3.
 */
final class BillingServiceConnection implements ServiceConnection {
	private final BillingHelper helper;
	private final SetupFinishedListener listener;

	BillingServiceConnection(BillingHelper helper, SetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// A helper disposed of before the bind completed gets no service, and the listener is not
		// called.
		if (helper.disposed) {
			return;
		}
		helper.logDebug("Billing service connected.");
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		BillingResult result;
		try {
			int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
			// setupDone is set only when a response arrives, so a remote exception leaves it
			// unchanged.
			helper.setupDone = response == 0;
			result = new BillingResult(response, "In-app billing version 3 is not supported.");
		} catch (RemoteException e) {
			result = new BillingResult(-1001, "Remote exception while setting up in-app billing.");
		}
		listener.onSetupFinished(result);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.logDebug("Billing service disconnected.");
		helper.service = null;
	}
}
