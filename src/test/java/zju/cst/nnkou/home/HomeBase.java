/*
 * Helpers for the home, sorts and nearby tests that act on views as a user would, then drain the
 * main looper so queued work has run. tab starts from the welcome screen and opens a bottom tab.
 * data and rows unwrap header and footer adapters and wait on their counts. tap finds a row laid
 * out on screen, scrolling if needed, and clicks it. find and pick locate popup entries by their
 * shown text.
 */
package zju.cst.nnkou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.view.ExpandTabView;

/** Steps of the home, sorts and nearby tests. */
public abstract class HomeBase extends AppTest {

	/** The main screen's tab behind the bottom button, reached from the app's start. */
	public static <T extends Activity> T tab(int button) {
		// The welcome screen must finish before MainTabActivity is launched, since the tabs read
		// what it cached.
		waitFor(launch(WelcomeActivity.class)::isFinishing);
		MainTabActivity main = launch(MainTabActivity.class);
		click(main, button);
		return launch(tabIntent(main));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started last, checked to be the given one. */
	public static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity consumes the intent, so successive calls check successive starts
		// in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The adapter behind the list's headers and footers. */
	public static Adapter data(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Adapters without a header wrapper, such as a GridView's, are returned unchanged.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits until the list holds n rows (headers and footers not counted). */
	public static <T extends AdapterView<?>> T rows(T list, int n) {
		waitFor(() -> data(list).getCount() == n);
		// Idling after the count matches lets the new rows be laid out before the caller reads
		// child views.
		idle();
		return list;
	}

	/** The rows' items, in order. */
	@SuppressWarnings("unchecked")
	public static <T> T[] items(AdapterView<?> list, T[] into) {
		Adapter a = data(list);
		java.util.List<T> out = new java.util.ArrayList<T>();
		for (int i = 0; i < a.getCount(); i++) out.add((T) a.getItem(i));
		// into only sets the array type; toArray allocates a larger array when into is too small.
		return out.toArray(into);
	}

	/**
	 * Taps the row or cell showing the text as a finger would: on a view laid out in the list,
	 * scrolling to it first when it is further down (a list inside a list row doesn't scroll).
	 */
	public static void tap(AdapterView<?> list, String text) {
		View v = shown(list, text);
		boolean nested = false;
		// Walks every ancestor, so a list nested at any depth inside another AdapterView is
		// treated as one that does not scroll.
		for (android.view.ViewParent p = list.getParent(); p != null; p = p.getParent()) nested |= p instanceof AdapterView;
		if (v == null && !nested) {
			// Selects each position in turn until the text appears among the laid-out rows, trying
			// at most getCount positions.
			for (int p = 0; p < list.getCount() && v == null; p++) {
				list.setSelection(p);
				idle();
				v = shown(list, text);
			}
		}
		if (v == null) fail("no row shows " + text);
		// Taking the position from the view keeps headers counted, and the click passes that row's
		// real item id.
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		idle();
	}

	private static View shown(AdapterView<?> list, String text) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A partly visible row counts. Wrapping both sides in newlines matches only a whole
			// line of texts(row): for example "火锅" matches the line "火锅\n" but not a line that
			// merely contains it.
			if (row.getBottom() > 0 && row.getTop() < list.getHeight() && ("\n" + texts(row)).contains("\n" + text + "\n")) {
				return row;
			}
		}
		return null;
	}

	/** The shown view with exactly this text under the root, or null. */
	public static TextView find(View root, String text) {
		// Both INVISIBLE and GONE subtrees are skipped entirely. The search is depth-first and
		// returns the first match.
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Opens the filter tab and taps its entries with the texts, in turn (a group, then a child). */
	public static void pick(Activity screen, int tab, String... entries) {
		ExpandTabView tabs = (ExpandTabView) screen.findViewById(R.id.sortstab);
		// Clicking the tab opens its popup, which is then the latest one registered with the
		// application.
		tabs.getChildAt(tab).performClick();
		idle();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (String e : entries) {
			TextView entry = find(content, e);
			assertNotNull("no entry " + e, entry);
			// Idling after each click lets a group's children appear before the next entry is
			// searched for.
			entry.performClick();
			idle();
		}
	}
}
