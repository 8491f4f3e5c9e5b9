package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

/**
 * Base of the SDK's screens. It sets context, tag, apiClient, sessionStore and logger when the
 * fragment is attached, before onCreateView; once the view exists it calls the dialog hook
 * (initDialogs), then the validator hook (setupValidators).
 */
public abstract class BaseFragment extends Fragment {
	protected View rootView;
	Context context;
	String tag;
	ApiClient apiClient;
	SessionManager sessionStore;
	Logger logger;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The simple class name, passed as the tag of this screen's requests.
		tag = getClass().getSimpleName();
		apiClient = ApiClient.getInstance();
		sessionStore = SessionManager.getInstance();
		// The logger reads the log switch on every call, so changing it takes effect at once.
		logger = new Logger(sessionStore);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Dialogs come first, since setupValidators may start a request whose listener uses the
		// progress dialog.
		initDialogs();
		setupValidators();
	}

	/** Builds the screen's progress dialog. */
	protected void initDialogs() {
	}

	/** Builds the screen's validators; some screens start their first request here. */
	protected void setupValidators() {
	}

	/** Logs the server's answers while the SDK's log is enabled. */
	static final class Logger {
		private final SessionManager sessionStore;

		Logger(SessionManager sessionStore) {
			this.sessionStore = sessionStore;
		}

		void debug(String tag, String msg) {
			if (sessionStore.isLogEnabled()) {
				Log.d(tag, msg);
			}
		}
	}
}
