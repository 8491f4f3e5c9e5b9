/*
 * Checks the order in which BaseFragment prepares a fragment. By the time onCreateView runs, tag,
 * context, apiClient, sessionStore and logger are set, and initDialogs then setupValidators run
 * after the view is made. Probe records each of these calls as a string in calls. The test adds
 * Probe to a bare activity and compares the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
	public static class Probe extends BaseFragment {
		final List<String> calls = new ArrayList<String>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The entry holds the tag, whether context is the hosting activity, and whether all
			// three collaborators are non-null. The expected "Probe true true" shows that the tag
			// is the class's simple name.
			calls.add(tag + " " + (context == getActivity()) + " " + (apiClient != null && sessionStore != null && logger != null));
			return new View(context);
		}

		@Override
		protected void initDialogs() {
			calls.add("dialog hook");
		}

		@Override
		protected void setupValidators() {
			calls.add("validator hook");
		}
	}

	@Test
	public void fieldsAreSetBeforeTheViewAndTheHooksRunAfterIt() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Probe probe = new Probe();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, probe).commit();
		// commit is asynchronous, so executing pending transactions runs the fragment's creation
		// before calls is read.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(Arrays.asList("Probe true true", "dialog hook", "validator hook"), probe.calls);
	}
}
