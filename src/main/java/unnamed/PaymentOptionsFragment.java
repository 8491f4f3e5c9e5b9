/*
 * Shows the payment screen and starts either payment. The view is built first and the partner info
 * is read from the arguments. setupValidators then puts a required rule on the serial and PIN
 * fields and asks the server for the options, whose answer PaymentOptionsListener passes to
 * showOptions. showOptions fills the card spinner and the product list and hides what has nothing
 * on offer. A card tap validates and sends the card payment; a Google Play tap passes the partner
 * info and products on to the next fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment options the server offers for the partner info: a prepaid card top-up (card type,
 * serial and PIN) and Google Play, which opens InAppPurchaseFragment with the products in
 * PaymentActivity's container, on the back stack.
 */
public final class PaymentOptionsFragment extends BaseFragment implements View.OnClickListener {
	private View cardForm;
	private View googlePlayButton;
	private Spinner cardSpinner;
	private ScoinEditText serialEdit;
	private ScoinEditText pinEdit;
	private CardAdapter cardAdapter;
	private FormValidator validatorGroup;
	/**
	 * Empty until the arguments give one; the same value goes with the options request and with
	 * both payments.
	 */
	private String partnerInfo = "";
	/**
	 * Filled by showOptions and copied into the Google Play fragment's arguments.
	 */
	private final ArrayList<InAppProduct> products = new ArrayList<InAppProduct>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_options, container, false);
		cardForm = rootView.findViewById(R.id.layout_card);
		cardSpinner = (Spinner) rootView.findViewById(R.id.sp_card_type);
		serialEdit = (ScoinEditText) rootView.findViewById(R.id.edt_serial);
		pinEdit = (ScoinEditText) rootView.findViewById(R.id.edt_pin);
		googlePlayButton = rootView.findViewById(R.id.btn_google_play);
		rootView.findViewById(R.id.btn_card_pay).setOnClickListener(this);
		googlePlayButton.setOnClickListener(this);
		if (getArguments() != null) {
			// The key is the one the Google Play arguments use, so both fragments read the same
			// value.
			partnerInfo = getArguments().getString("com.valraren.gamesdk.partner.info", "");
		}
		return rootView;
	}

	/** Sets the card fields' rules, then asks the server for the options. */
	@Override
	protected void setupValidators() {
		validatorGroup = new FormValidator();
		for (ScoinEditText field : new ScoinEditText[] { serialEdit, pinEdit }) {
			FieldValidator validator = new FieldValidator(field);
			validator.addRule(new RequiredFieldValidator(context));
			validatorGroup.add(validator);
		}
		Analytics.trackScreen("PAYMENT_OPTIONS");
		PaymentOptionsListener listener = new PaymentOptionsListener(this, DialogHelper.showLoading(context));
		apiClient.getPaymentOptions(tag, sessionStore.getSessionToken(), partnerInfo, listener, listener);
	}

	/** Shows the options of the server's answer; an option with nothing on offer stays hidden. */
	void showOptions(JSONObject data) throws JSONException {
		// Cleared so that a second answer replaces the products rather than adding to them.
		products.clear();
		List<CardItem> cards = new ArrayList<CardItem>();
		// A missing "cards" or "google_play" array throws, and the JSONException stops showOptions
		// at that point.
		JSONArray cardTypes = data.getJSONArray("cards");
		for (int i = 0; i < cardTypes.length(); i++) {
			cards.add(new CardItem(cardTypes.getString(i)));
		}
		// CardAdapter hides its last item, so the spinner can show it as a hint until a type is picked
		cards.add(new CardItem(context.getString(R.string.payment_card_type)));
		cardAdapter = new CardAdapter(context, R.layout.card_item, cards);
		cardSpinner.setAdapter(cardAdapter);
		// With cards A and B the list is A, B, hint; the selection goes to the adapter's count, a
		// position that onClick reads as no type chosen.
		cardSpinner.setSelection(cardAdapter.getCount());
		// Visibility follows the server's count, not the list's size, which is never zero because
		// the hint is always added.
		cardForm.setVisibility(cardTypes.length() > 0 ? View.VISIBLE : View.GONE);
		JSONArray offers = data.getJSONArray("google_play");
		for (int i = 0; i < offers.length(); i++) {
			products.add(new InAppProduct(offers.getJSONObject(i).getString("product_id"), offers.getJSONObject(i).getLong("amount")));
		}
		googlePlayButton.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);
	}

	void clearCard() {
		serialEdit.setText("");
		pinEdit.setText("");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_card_pay) {
			if (!validatorGroup.validate()) {
				return;
			}
			// Positions at or past the adapter's count mean the hint is still selected.
			if (cardSpinner.getSelectedItemPosition() >= cardAdapter.getCount()) {
				DialogHelper.showMessage(context, context.getString(R.string.payment_choose_card));
				return;
			}
			String cardType = ((CardItem) cardSpinner.getSelectedItem()).name;
			// Serial and PIN are trimmed; the listener gets the same card type and serial as the
			// request.
			String serial = serialEdit.getText().toString().trim();
			CardPaymentListener listener = new CardPaymentListener(this, DialogHelper.showLoading(context), cardType, serial);
			apiClient.payByCard(tag, sessionStore.getSessionToken(), partnerInfo, cardType, serial, pinEdit.getText().toString().trim(), listener, listener);
		} else if (view.getId() == R.id.btn_google_play) {
			Bundle args = new Bundle();
			args.putString("com.valraren.gamesdk.partner.info", partnerInfo);
			// A separate list, so changes made to the one in the arguments leave this fragment's
			// products as they are.
			args.putParcelableArrayList("com.valraren.gamesdk.payment.gp", new ArrayList<InAppProduct>(products));
			args.putParcelable("icon", new AppIcon(R.drawable.ic_product));
			InAppPurchaseFragment fragment = new InAppPurchaseFragment();
			fragment.setArguments(args);
			// On the back stack, so going back returns to these options.
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
		}
	}
}
