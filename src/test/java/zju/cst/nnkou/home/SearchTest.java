/*
 * Opens the search screen by the same path a user takes, from Home through the hot screen's header
 * button, and checks the keyword history it keeps. A search both starts the product list with the
 * keyword and puts the keyword at the top of the history list. The history is stored in an XML
 * file in the app's files directory, so the tests read that file directly as well as the list, and
 * open a fresh search screen to see what survives. Deleting the history goes through a confirm
 * dialog whose two buttons either keep or clear it.
 */
package zju.cst.nnkou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zju.cst.nnkou.R;
import zju.cst.nnkou.coupon.AllProductListActivity;

/** The search screen and its history. */
public class SearchTest extends HomeBase {

	/** The search screen as HomeHot's right header button opens it. */
	private static SearchActivity searchScreen() {
		HomeActivity home = tab(R.id.btn_home);
		// The "eat" button on Home leads to the hot screen, and that screen's right header button
		// opens search.
		click(home, R.id.eat);
		HomeHotActivity hot = follow(home);
		click(hot, R.id.right_relative);
		return follow(hot);
	}

	private static void search(SearchActivity s, String keyword) {
		EditText box = (EditText) s.findViewById(R.id.search);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// idle runs the queued work the search action posts, so the history update and the started
		// screen can be read right after.
		idle();
	}

	private static String history(SearchActivity s) {
		// Each history row's text ends with a newline, so one keyword reads as "蛋糕\n" and an empty
		// history as "".
		return texts(s.findViewById(R.id.list_search_record));
	}

	private static String file() throws Exception {
		// The history file sits in the app's files directory, where a fresh screen finds it again.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "search_history.xml");
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aKeywordOpensItsListAndIsShownAgainOnTheNextVisit() {
		SearchActivity search = searchScreen();
		search(search, "蛋糕");
		AllProductListActivity list = follow(search);
		String found = texts(rows((ListView) list.findViewById(R.id.yhqs_list), 1));
		assertTrue(found, found.contains("好利来(老外滩店)\n好利来生日蛋糕配送\n"));
		assertEquals("蛋糕\n", history(search));

		// A new search screen reads the history back from storage, so the keyword must still be
		// there.
		SearchActivity again = launch(SearchActivity.class);
		assertEquals("蛋糕\n", history(again));
		tap((ListView) again.findViewById(R.id.list_search_record), "蛋糕");
		assertEquals("蛋糕", started(again, AllProductListActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void theHistoryKeepsEachKeywordOnceNewestFirstAndNoEmptyOne() throws Exception {
		SearchActivity search = searchScreen();
		search(search, "火锅");
		search(search, "星巴克");
		search(search, "瑜伽");
		search(search, "火锅");
		search(search, "");
		// A repeated keyword moves to the top instead of appearing twice, and the empty search
		// adds no row.
		assertEquals("火锅\n瑜伽\n星巴克\n", history(search));
		assertEquals("<history><record>火锅</record><record>瑜伽</record><record>星巴克</record></history>",
				file().replaceAll("<\\?xml[^>]*\\?>", ""));
	}

	@Test
	public void deleteAsksThenClearsTheHistoryForGood() throws Exception {
		SearchActivity search = searchScreen();
		search(search, "火锅");
		click(search, R.id.btn_delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除全部记录？", shadowOf(ask).getMessage().toString());
		// The neutral button dismisses the dialog and must leave the history untouched.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("火锅\n", history(search));

		click(search, R.id.btn_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", history(search));
		// A newly launched screen shows nothing either, so the clear reached storage and not only
		// the list on screen.
		assertEquals("", history(launch(SearchActivity.class)));
		assertEquals(-1, file().indexOf("<record>"));
	}

	/**
	 * Gives the dialog's shadow as a ShadowAlertDialog, so its message can be read.
	 */
	private static ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
