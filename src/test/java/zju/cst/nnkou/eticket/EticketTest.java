/*
 * Shared steps for the e-ticket tests. Each step walks the app from the welcome screen to the
 * screen under test and waits for its asynchronous data before returning, so callers can assert on
 * loaded views. start launches WelcomeActivity, waits for it to finish and follows the activity it
 * started; home builds on start. next, detail and orderForm each wait on a started intent or on a
 * view being filled. The list helpers assume R.id.yhqs_list is wrapped in a HeaderViewListAdapter
 * whose position 0 is the pull header.
 */
package zju.cst.nnkou.eticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.home.HomeActivity;
import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.home.WelcomeActivity;
import zju.cst.nnkou.order.CommitOrderActivity;

/** Steps of the e-ticket, gift card and ordering tests. */
public abstract class EticketTest extends AppTest {

	/** The app's start: the welcome screen caches the lists and opens the main screen. */
	protected static MainTabActivity start() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// Welcome finishes only after it has started the main screen, which follow then picks up.
		waitFor(welcome::isFinishing);
		return follow(welcome);
	}

	/** The home tab, reached from the app's start. */
	protected static HomeActivity home() {
		MainTabActivity main = start();
		click(main, R.id.btn_home);
		// After the bottom button is clicked, tabIntent(main) is the intent behind the current
		// tab, and launching it builds the home tab's activity.
		return launch(tabIntent(main));
	}

	/** The screen the given one starts once its request has come back. */
	protected static <T extends Activity> T next(Activity from) {
		// peek does not consume the started intent, so follow can still take it afterwards.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list of a list screen, once it has loaded n rows. */
	protected static ListView rows(Activity list, int n) {
		ListView lv = (ListView) list.findViewById(R.id.yhqs_list);
		// Counts only wrapped rows, excluding headers and footers. Equality is exact, so a list
		// holding more than n rows keeps the wait going.
		waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == n);
		return lv;
	}

	/** Taps row i (from 0) of a list screen; the pull header is row 0 of the ListView. */
	protected static void tap(ListView lv, int i) {
		// Passes a null view and id 0; i + 1 skips the header row.
		lv.performItemClick(null, i + 1, 0);
	}

	/** The banner page showing the given product title. */
	protected static View page(Activity list, String title) {
		ViewPager vp = (ViewPager) list.findViewById(R.id.viewpager);
		// Searches only the pages the pager has already created as children, matching each page's
		// JFTDesc text.
		waitFor(() -> {
			for (int i = 0; i < vp.getChildCount(); i++) {
				if (title.equals(((TextView) vp.getChildAt(i).findViewById(R.id.JFTDesc)).getText().toString())) return true;
			}
			return false;
		});
		// This loop has no bound and relies on the wait above having seen a matching child.
		for (int i = 0;; i++) {
			View p = vp.getChildAt(i);
			if (title.equals(((TextView) p.findViewById(R.id.JFTDesc)).getText().toString())) return p;
		}
	}

	/** The detail screen as a list row opens it, once loaded. */
	protected static GiftCardDetailActivity detail(int id, String title, int type) {
		GiftCardDetailActivity d = launch(new Intent(RuntimeEnvironment.getApplication(), GiftCardDetailActivity.class)
				.putExtra("id", id).putExtra("title", title).putExtra("type", type));
		// A non-empty price is the sign that the detail's request has been bound.
		waitFor(() -> text(d, R.id.price).length() > 0);
		return d;
	}

	/** The order form a logged-in user reaches with the detail's buy button, once it shows the 牛币. */
	protected static CommitOrderActivity orderForm(GiftCardDetailActivity d) {
		click(d, R.id.buybutton);
		CommitOrderActivity o = next(d);
		// next first waits for the buy click to start the order form; have_nb is filled later.
		waitFor(() -> text(o, R.id.have_nb).length() > 0);
		return o;
	}
}
