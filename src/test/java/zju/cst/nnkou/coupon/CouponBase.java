/*
 * Shared base for the coupon and JFT screen tests, built on AppTest, whose backend holds the JSON
 * arrays that the app reads and writes. Before each test it deep-copies the collects and cards
 * arrays and resets toasts. After each test it empties the live arrays in place and refills them
 * from the copies, so the backend keeps the same array objects. The static helpers wrap
 * Robolectric for these jobs: reaching Home from the welcome screen, opening a screen with an id
 * extra, waiting for toasts, reading and tapping list rows, picking filter popup entries and
 * decoding the QR dialog's bitmap with ZXing.
 */
package zju.cst.nnkou.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.home.HomeActivity;
import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.home.WelcomeActivity;

/** The coupon and JFT screens' tests; collects and bank cards are put back after each. */
public abstract class CouponBase extends AppTest {
	/**
	 * Snapshots taken in keepState. They are deep copies, so edits to the live elements during a
	 * test, such as coupons added to a card object, don't reach them.
	 */
	private JsonArray collects, cards;

	@Before
	public void keepState() {
		collects = backend.collects.deepCopy();
		cards = backend.cards.deepCopy();
		// Without this reset, a toast left from an earlier test could satisfy toast() or
		// getTextOfLatestToast at once.
		ShadowToast.reset();
	}

	@After
	public void restoreState() {
		restore(backend.collects, collects);
		restore(backend.cards, cards);
	}

	/**
	 * Clears and refills the existing array rather than swapping the reference, so code holding
	 * backend.collects or backend.cards still sees the restored data. It locks on the array, the
	 * same monitor the tests take when they append to it.
	 */
	private static void restore(JsonArray now, JsonArray before) {
		synchronized (now) {
			while (now.size() > 0) now.remove(0);
			now.addAll(before);
		}
	}

	/** The Home tab, reached from the app's start. */
	static HomeActivity home() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// The welcome screen finishes itself before moving on; follow then gives the
		// MainTabActivity it started, and tabIntent supplies the Home tab's intent to launch.
		waitFor(welcome::isFinishing);
		MainTabActivity main = follow(welcome);
		return launch(tabIntent(main));
	}

	/** A screen opened with the extras its caller passes. */
	static <T extends Activity> T open(Class<T> screen, int id) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id));
	}

	static void toast(String text) {
		// Polls until the latest toast equals the text. A previous toast with the same text would
		// pass at once, which is why tests reset toasts before expecting a repeat.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the list's row at the position (0 is PTRListView's header). */
	static String row(ListView list, int position) {
		// Builds a fresh view for the position from the adapter, with no convertView, and joins
		// its texts.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Taps the list's row at the position. */
	static void tap(ListView list, int position) {
		// Passes the row view, position and item id just as ListView does on a real tap; idling
		// the main looper runs the click handlers the activity posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry with the text in the drop-down list of the open filter tab. */
	static void pick(int listId, String text) {
		// The open filter tab shows its lists in the latest popup window. Entries are matched by
		// equals against each adapter item, and an AssertionError is thrown if none matches.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	static void assertOpens(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
		// the next screen that was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/** The text the QR code of the latest dialog holds, Base64 undone. */
	static String qrText() throws Exception {
		ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
		Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap();
		// getPixels fills the array row by row with width times height ARGB ints.
		// RGBLuminanceSource and HybridBinarizer then turn them into the binary image QRCodeReader
		// decodes, and the decoded text is Base64 that is read as UTF-8.
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
	}

	/** How many times the user's collects hold the product. */
	int collects(int uid, int id) {
		// Counts every matching entry rather than stopping at the first, so a duplicate collect
		// shows up as 2.
		int n = 0;
		for (int i = 0; i < backend.collects.size(); i++) {
			JsonObject c = backend.collects.get(i).getAsJsonObject();
			if (c.get("uid").getAsInt() == uid && c.get("id").getAsInt() == id) n++;
		}
		return n;
	}

	static boolean shown(Activity a, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
