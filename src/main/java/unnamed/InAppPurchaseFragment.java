/*
 * Runs an in-app purchase screen over the Google Play billing service. initDialogs reads the
 * partner info, product list and icon from the arguments, collects the product ids, creates a
 * BillingHelper and binds to the billing service, with SetupFinishedListener receiving the outcome
 * while a non-cancelable progress dialog is shown. Tapping a row launches the purchase flow for
 * the matching product, and onActivityResult forwards results to the helper. The static accessors
 * and factories give this package's listener classes access to private state, and onDestroy
 * unbinds and clears the helper.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.valraren.gamesdk.R;

import java.util.ArrayList;
import java.util.List;

public final class InAppPurchaseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List products;
    private ProgressDialog progressDialog;
    private View progressView;
    private AppIcon icon;
    private ProductAdapter adapter;
    /**
     * Passed to ProductAdapter in onCreateView; getItems returns this same list object.
     */
    private List items = new ArrayList();
    private BillingHelper billingHelper;
    private ImageButton backButton;
    private ImageButton closeButton;
    private Bundle arguments;
    private ListView listView;
    private String partnerInfo = "";
    /**
     * Filled from products in initDialogs, one id per product, in list order.
     */
    public final ArrayList productIds = new ArrayList();
    /**
     * Each listener holds this fragment; purchaseListener is the one handed to launchPurchaseFlow.
     */
    public PurchaseFlowListener purchaseFlowListener = new PurchaseFlowListener(this);
    public ConsumeListener consumeListener = new ConsumeListener(this);
    private PurchaseUpdateListener purchaseListener = new PurchaseUpdateListener(this);

    /**
     * Static accessors let listener classes read private fields; each returns the live field,
     * which is still null before initDialogs or onCreateView sets it.
     */
    public static List getProducts(InAppPurchaseFragment fragment) {
        return fragment.products;
    }

    public static ProgressDialog getProgressDialog(InAppPurchaseFragment fragment) {
        return fragment.progressDialog;
    }

    public static AppIcon getIcon(InAppPurchaseFragment fragment) {
        return fragment.icon;
    }

    public static ProductAdapter getAdapter(InAppPurchaseFragment fragment) {
        return fragment.adapter;
    }

    public static List getItems(InAppPurchaseFragment fragment) {
        return fragment.items;
    }

    public static BillingHelper getBillingHelper(InAppPurchaseFragment fragment) {
        return fragment.billingHelper;
    }

    public static String getPartnerInfo(InAppPurchaseFragment fragment) {
        return fragment.partnerInfo;
    }

    @Override
    protected final void initDialogs() {
        // Passed to BillingHelper below; see getMetaDataKey for its value when meta-data cannot be
        // read.
        String base64EncodedPublicKey = getMetaDataKey();
        if (getArguments() != null) {
            arguments = getArguments();
            if (arguments.containsKey("com.valraren.gamesdk.partner.info")) {
                partnerInfo = arguments.getString("com.valraren.gamesdk.partner.info");
            }
            // This argument is required, because the loop below iterates products and throws if it
            // was never set.
            if (arguments.containsKey("com.valraren.gamesdk.payment.gp")) {
                products = arguments.getParcelableArrayList("com.valraren.gamesdk.payment.gp");
            }
            if (arguments.containsKey("icon")) {
                icon = (AppIcon) arguments.getParcelable("icon");
            }
        }
        progressDialog = new ProgressDialog(context);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null);
        TextView progressDialogMsg = (TextView) progressView.findViewById(R.id.progress_dialog_msg);
        progressDialogMsg.setText(context.getString(R.string.loading));
        Analytics.trackScreen("PAYMENT_INAPP");
        context.getResources();
        for (InAppProduct product : (List<InAppProduct>)products) {
            productIds.add(product.productId);
        }
        this.logger.debug(this.tag, "Creating IAB helper.");
        billingHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);
        billingHelper.checkNotDisposed();
        billingHelper.debugEnabled = true;
        // Shown before binding and made non-cancelable, so the user cannot dismiss it while setup
        // is pending.
        progressDialog.show();
        progressDialog.setContentView(progressView);
        progressDialog.setCancelable(false);
        this.logger.debug(this.tag, "Starting setup.");
        BillingHelper iABUtil = billingHelper;
        SetupFinishedListener listener = new SetupFinishedListener(this);
        iABUtil.checkNotDisposed();
        // Setup may run only once per helper; a second call on the same helper throws.
        if (iABUtil.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        iABUtil.logDebug("Starting in-app billing setup.");
        iABUtil.serviceConnection = new BillingServiceConnection(iABUtil, listener);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits resolution of the bind intent to the Play Store package.
        serviceIntent.setPackage("com.android.vending");
        // When no service matches, the connection is cleared and the listener is called at once
        // with result code 3 and an unavailability message, instead of waiting for a bind
        // callback.
        if (!iABUtil.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            iABUtil.context.bindService(serviceIntent, iABUtil.serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (listener != null) {
            iABUtil.serviceConnection = null;
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    // The key is stored reversed in the application meta-data.
    private  String getMetaDataKey() {
        // Stays empty when meta-data is absent, the lookup finds nothing, or either exception is
        // caught.
        String key = "";
        Bundle bundle;
        try {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                key = bundle.getString("");
                if (!TextUtils.isEmpty(key)) {
                    key = new StringBuilder(key).reverse().toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "Cant load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(tag, "Cant to load meta-data, NullPointer: " + e.getMessage());
        }
        return key;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        logger.debug(tag, "Destroying helper.");
        // Disposal happens field by field. setupDone is cleared, the service is unbound if a
        // connection and context remain, and the context, connection and listener references are
        // dropped. billingHelper is nulled last, so onActivityResult returns early afterwards.
        if (billingHelper != null) {
            BillingHelper iABUtil = billingHelper;
            iABUtil.logDebug("Disposing.");
            iABUtil.setupDone = false;
            if (iABUtil.serviceConnection != null) {
                iABUtil.logDebug("Unbinding from service.");
                if (iABUtil.context != null) {
                    iABUtil.context.unbindService(iABUtil.serviceConnection);
                }
            }
            iABUtil.disposed = true;
            iABUtil.context = null;
            iABUtil.serviceConnection = null;
            iABUtil.purchaseListener = null;
            iABUtil.consumeListener = null;
            billingHelper = null;
        }
    }

    public static boolean isPurchaseValid(PurchaseInfo purchaseState) {
        String developerPayload = purchaseState.developerPayload;
        return true;
    }

    @Override
    protected final void setupValidators() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        rootView = inflater.inflate(R.layout.fragment_inapp_purchase, null);
        listView = (ListView) rootView.findViewById(R.id.list_ggplay_amount);
        adapter = new ProductAdapter(icon, context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
        closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes products, so the rows must appear in the same order as the
        // product list.
        InAppProduct iapProduct = (InAppProduct) products.get(position);
        billingHelper.launchPurchaseFlow(getActivity(), iapProduct.productId, "inapp", 10001, purchaseListener, "");
        Analytics.trackEvent("INAPP_PURCHASE", "START", "ITEM: " + iapProduct.productId + "  AMOUNT: " + iapProduct.amount);
    }


    /**
     * Factories for the Volley reply handlers; type and number pass through to
     * InAppPurchaseResponseListener for its success message.
     */
    public static Response.Listener createResponseListener(InAppPurchaseFragment fragment, String type, String number) {
        return new InAppPurchaseResponseListener(fragment, type, number);
    }

    public static Response.ErrorListener createErrorListener(InAppPurchaseFragment fragment) {
        return new InAppPurchaseErrorListener(fragment);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy clears billingHelper the result is dropped; otherwise the helper gets
        // first chance, and only results it does not handle reach the superclass.
        if (billingHelper == null) {
            return;
        }
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            logger.debug(tag, "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View view) {
        // Back returns to the previous fragment; close finishes the whole hosting activity.
        switch (view.getId()) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                return;
            case R.id.btn_close:
                getActivity().finish();
                return;
            default:
                return;
        }
    }
}
