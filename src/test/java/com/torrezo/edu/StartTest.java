/*
 * Drives the app from its launcher intent through the main screen. It waits for the recommended
 * list and the banner pager to fill, then taps tabs two to five and waits for each one's fragment
 * to be visible under its tag. Finally it checks that the first tab starts LoginActivity and that
 * two back presses leave the activity finishing.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.user.CircleMainFragment;
import com.torrezo.edu.activity.user.LearningInfoFragment;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.activity.user.MessCenterFragment;
import com.torrezo.edu.activity.user.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheCirclesTabFromThePortal() throws Exception {
		// Runs before MainActivity is built, so everything the screen loads during setup already
		// sees the state AppRunner.portal() sets up.
		AppRunner.portal();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torrezo.edu");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		final ListView recommend = (ListView) main.findViewById(R.id.recommendListView);
		final ViewPager banners = (ViewPager) main.findViewById(R.id.productVp);
		// Both lists fill asynchronously, so the row counts are read only after both adapters are
		// attached; counting right after setup could meet a null adapter.
		waitFor(() -> recommend.getAdapter() != null && banners.getAdapter() != null);
		assertTrue(recommend.getAdapter().getCount() > 0);
		assertTrue(banners.getAdapter().getCount() > 0);

		// each bottom tab shows its fragment
		Class<?>[] fragments = { LearningInfoFragment.class, CircleMainFragment.class, MessCenterFragment.class,
				MoreFragment.class };
		int[] tabs = { R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		for (int i = 0; i < tabs.length; i++) {
			final Class<?> fragment = fragments[i];
			// The fragment tag is "tab" plus the tab's number, so index 0 (tab2) looks for "tab2"
			// and index 3 (tab5) for "tab5"; the fragments array must stay in the same order as
			// tabs.
			final String tag = "tab" + (i + 2);
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentByTag(tag))
					&& main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
		}

		// the tutor tab needs a login
		main.findViewById(R.id.tab1).performClick();
		// With only portal() called and no login, tapping tab1 starts LoginActivity instead of
		// showing a fragment; getNextStartedActivity returns the intent Robolectric recorded for
		// that start.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// isFinishing is checked only after the second press, so the test fixes that two presses
		// in a row end the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
