package unnamed;

/**
 * Shows the SDK's popups one at a time: a new one replaces the one still shown.
 */
public class PopupManager {
	/**
	 * Created lazily. getInstance is synchronized so that only one instance is made.
	 */
	private static PopupManager instance;
	private WelcomePopup shown;

	public static synchronized PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public void show(WelcomePopup popup) {
		// A popup that is already dismissed is simply replaced.
		if (shown != null && shown.isShowing()) {
			shown.dismiss();
		}
		shown = popup;
		popup.show();
	}
}
