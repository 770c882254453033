/*
 * Exercises the welcome screen's caching and the main tab host. The first launch stores four lists
 * in SharedPreferences and clears the first-launch flag. A later launch, with the flag already
 * false, refreshes only the hot lists. The home tab builds its circle and brand grids from these
 * cached strings.
 */
package zju.cst.nnkou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.MyNiuKouUserActivity;
import zju.cst.nnkou.nearby.NearbyActivity;
import zju.cst.nnkou.sorts.SortsActivity;

public class LaunchTest extends AppTest {

	/**
	 * Each cache is its own preferences file holding one key of the same name; the result is null
	 * when the file lacks it.
	 */
	private String cached(WelcomeActivity a, String name) {
		return a.getSharedPreferences(name, 0).getString(name, null);
	}

	@Test
	public void firstLaunchCachesTheFourListsThenOpensTheTabs() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(welcome::isFinishing);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(cached(welcome, "circles").contains("天一广场"));
		assertTrue(cached(welcome, "sorts").contains("本地配送"));
		assertTrue(cached(welcome, "hotCircle").contains("circleId"));
		assertTrue(cached(welcome, "hotBrand").contains("星巴克"));
		// The default here is true, so reading false proves the flag was written.
		assertFalse(welcome.getSharedPreferences("isFirstIn", 0).getBoolean("isFirstIn", true));
	}

	@Test
	public void laterLaunchFetchesOnlyTheHotLists() {
		SharedPreferences first = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("isFirstIn", 0);
		// commit writes synchronously, so the welcome screen sees the flag as false when it
		// starts.
		first.edit().putBoolean("isFirstIn", false).commit();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(welcome::isFinishing);
		// The circles list is missing, showing that the full lists are not fetched again.
		assertEquals(null, cached(welcome, "circles"));
		assertTrue(cached(welcome, "hotBrand").contains("星巴克"));
	}

	@Test
	public void theBottomButtonsSwitchTabsAndEachTabOpens() {
		waitFor(launch(WelcomeActivity.class)::isFinishing);
		MainTabActivity main = launch(MainTabActivity.class);
		Class<?>[] screens = {HomeActivity.class, SortsActivity.class, NearbyActivity.class, MyNiuKouUserActivity.class};
		int[] buttons = {R.id.btn_home, R.id.btn_sorts, R.id.btn_nearby, R.id.btn_mine};
		// Going from the last button to the first makes every click change the selected tab, so
		// the index check is not passed by a tab already selected.
		for (int i = 3; i >= 0; i--) {
			click(main, buttons[i]);
			assertEquals(i, main.mTabHost.getCurrentTab());
			assertTrue(screens[i].isInstance(launch(tabIntent(main))));
		}
	}

	@Test
	public void homeShowsTheCachedHotCirclesAndBrands() {
		waitFor(launch(WelcomeActivity.class)::isFinishing);
		HomeActivity home = launch(HomeActivity.class);
		GridView circles = (GridView) home.findViewById(R.id.hotcircles);
		GridView brands = (GridView) home.findViewById(R.id.hotbrands);
		assertEquals(8, circles.getAdapter().getCount());
		// The grids hold maps keyed "text"; the circle grid's last of its 8 cells is the more
		// cell.
		assertEquals("更多", ((java.util.Map<?, ?>) circles.getAdapter().getItem(7)).get("text"));
		assertEquals(6, brands.getAdapter().getCount());
		assertEquals("海底捞", ((java.util.Map<?, ?>) brands.getAdapter().getItem(0)).get("text"));
		// the brands' request failed at the start: the circles alone are shown
		home.getSharedPreferences("hotBrand", 0).edit().remove("hotBrand").commit();
		HomeActivity later = launch(HomeActivity.class);
		assertEquals(8, ((GridView) later.findViewById(R.id.hotcircles)).getAdapter().getCount());
		assertEquals(null, ((GridView) later.findViewById(R.id.hotbrands)).getAdapter());
	}
}
