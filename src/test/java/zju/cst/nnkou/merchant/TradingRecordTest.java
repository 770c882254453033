/*
 * Checks the merchant's trading records screen: the store and product spinners, the date range and
 * the check button that reloads the list with those filters. The screen loads the merchant's store
 * list and records after it opens, so each test waits for the rows before reading them. Rows are
 * read back through the list's adapter as one line of text each, a form the scan and code tests
 * also use to find the records their actions add.
 */
package zju.cst.nnkou.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.RecordsList;
import zju.cst.nnkou.mine.MineTradingRecord;

public class TradingRecordTest extends MerchantTest {

	/** Each record row's texts on one line. */
	static List<String> rows(MineTradingRecord screen) {
		// An adapter not yet set gives an empty list instead of failing.
		ListAdapter a = ((ListView) screen.findViewById(R.id.mine_record_list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Only items holding record data count as rows; any other adapter item is skipped.
			if (a.getItem(i) instanceof RecordsList.Data) {
				// A row's texts are put on one line, with newlines turned into spaces, so rows
				// compare as single strings.
				rows.add(texts(a.getView(i, null, null)).trim().replace('\n', ' '));
			}
		}
		return rows;
	}

	private static void pickDate(MineTradingRecord screen, int id, int year, int month, int day) {
		click(screen, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is given from 1, but the dialog counts from 0, so March is passed as 2.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the dialog has closed, so the picked date is on the button before the caller
		// goes on.
		waitFor(() -> !d.isShowing());
	}

	private static void select(Spinner s, String item) {
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				// The wait gives the selection's listener its turn, since the caller reads the
				// product spinner right after picking a store.
				waitFor(() -> true);
				return;
			}
		}
		// An entry the spinner lacks fails the test with its name.
		throw new AssertionError("no " + item);
	}

	@Test
	public void theMerchantsRecordsFilteredByStoreAndProduct() throws Exception {
		// an unexpected answer to the store list says so
		answering("nnkou.u.chainShop", ODD_CODE, SERVER_ERROR, () -> openFromMine(2, R.id.row_records));
		MineTradingRecord screen = openFromMine(2, R.id.row_records);
		Spinner shops = (Spinner) screen.findViewById(R.id.shopchose);
		Spinner products = (Spinner) screen.findViewById(R.id.productchose);
		// Three entries are the "全部分店" entry and the merchant's two stores.
		waitFor(() -> shops.getCount() == 3 && rows(screen).size() >= 4);
		assertEquals("全部分店", shops.getItemAtPosition(0));
		assertEquals("海底捞(印象城店)", shops.getItemAtPosition(2));
		String all = rows(screen).toString();
		assertTrue(all, all.contains("￥236.5 海底捞(天一店) 海底捞9折优惠券"));
		// An e-ticket row shows its code, while coupon rows show an empty code label.
		assertTrue(all, all.contains("验证码：733016524481 2026-03-20 20:10 电子票"));
		// Another merchant's store must never be listed.
		assertTrue(all, !all.contains("星巴克"));

		select(shops, "海底捞(天一店)");
		// Picking a store fills the product spinner with that store's products after a "全部产品"
		// entry.
		assertEquals("[全部产品, 海底捞9折优惠券, 海底捞双人套餐, 海底捞积分抵扣券]", items(products));
		select(products, "海底捞双人套餐");
		click(screen, R.id.check);
		// The list is reloaded only when the check button is clicked, after which no coupon rows
		// may remain.
		waitFor(() -> !rows(screen).toString().contains("优惠券"));
		for (String row : rows(screen)) assertTrue(row, row.contains("￥168 海底捞(天一店) 海底捞双人套餐"));
		assertTrue(rows(screen).toString().contains("480213775906"));
	}

	@Test
	public void theDateFilterKeepsRecordsFromTheStartToTheEndDay() throws Exception {
		MineTradingRecord screen = openFromMine(2, R.id.row_records);
		waitFor(() -> rows(screen).size() >= 4);
		pickDate(screen, R.id.starttime, 2026, 3, 3);
		pickDate(screen, R.id.endtime, 2026, 3, 12);
		// The end day shows without zero padding, as year-month-day.
		assertEquals("2026-3-12", ((android.widget.TextView) screen.findViewById(R.id.endtime)).getText().toString());
		click(screen, R.id.check);
		// Records on the start day and on the end day are both kept, leaving two, newest first.
		waitFor(() -> rows(screen).size() == 2);
		assertEquals("[￥312 海底捞(印象城店) 海底捞(印象城)8.8折券 验证码： 2026-03-12 18:45 优惠券, "
				+ "￥236.5 海底捞(天一店) 海底捞9折优惠券 验证码： 2026-03-05 19:02 优惠券]", rows(screen).toString());
	}

	@Test
	public void aUserWithoutStoresHasNoRecords() throws Exception {
		MineTradingRecord screen = openFromMine(1, R.id.row_records);
		// A user with no stores sees the no-data view, an empty store spinner and an error toast.
		waitFor(() -> screen.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, ((Spinner) screen.findViewById(R.id.shopchose)).getCount());
		assertTrue(ShadowToast.showedToast("请求有误"));
	}

	private static String items(Spinner s) {
		List<Object> items = new ArrayList<Object>();
		// The spinner's entries are listed in order, for comparison as one string.
		for (int i = 0; i < s.getCount(); i++) items.add(s.getItemAtPosition(i));
		return items.toString();
	}
}
