/*
 * Helpers that work on a PTRListView through its HeaderViewListAdapter, where position 0 is the
 * pull header and the last position is the loading footer, so item i sits at position i + 1.
 */
package zju.cst.nnkou.acts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.shadows.ShadowWebView;

import backend.ActsApi;
import zju.cst.nnkou.AppTest;

/** Base of the activities' tests: the activities' data back to the seed, and the list gestures. */
public abstract class ActsTest extends AppTest {

	@Before
	public void resetActs() {
		ActsApi.reset();
	}

	/** The rows the list shows, without its pull header and footer. */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the row of the given item (the pull header is row 0). */
	static void tap(ListView list, int item) {
		int position = item + 1;
		// getChildAt counts only attached views, hence the first visible position is subtracted;
		// the item must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the list up to its end and lets it come to rest there: it flings, then stops. */
	static void scrollToEnd(ListView list) {
		// At most 100 half-height scrolls, stopping once the last position, the footer, is
		// visible.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fling then idle is reported to the list's scroll listener directly, so its end-of-list
		// check runs as after a real swipe.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down to refresh (a tap on its header does the same). */
	static void pullToRefresh(ListView list) {
		// Position 0's view is the pull header, whose click calls refresh().
		list.getAdapter().getView(0, null, list).performClick();
	}

	/** The list's "loading more" footer. */
	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** What the screen's web view was given to show. */
	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}
}
