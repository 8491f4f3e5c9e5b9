/*
 * Supplies a pager's pages: the count and titles come from FloatActivity.getTitles() and each
 * position's fragment from FloatPageFragment.newInstance, so titles and pages line up by index.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valraren.gamesdk.FloatActivity;

/**
 * FloatActivity's pages, one per title of FloatActivity.getTitles(): the notices, then the support
 * conversations.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The activity argument is not kept; only the fragment manager reaches the superclass.
	 */
	public TabPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		return FloatPageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return FloatActivity.getTitles().length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FloatActivity.getTitles()[position];
	}
}
