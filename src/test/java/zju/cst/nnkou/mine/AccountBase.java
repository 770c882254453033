/*
 * Gives the account tests their common steps and keeps the backend's users as they were. A deep
 * copy of the users is taken before each test and put back after it, so logins or new accounts in
 * one test never reach the next. The helpers open the Mine tab through the app's start, type into
 * fields as a user does, wait for toasts and pass a finished screen's result back to its caller.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.home.WelcomeActivity;

/** The account screens' tests; the accounts are put back as they were after each. */
public abstract class AccountBase extends AppTest {
	private JsonArray users;

	@Before
	public void keepUsers() {
		// A deep copy, so changes tests make to the users do not reach the kept copy.
		users = backend.users.deepCopy();
	}

	@After
	public void restoreUsers() {
		while (backend.users.size() > 0) backend.users.remove(0);
		backend.users.addAll(users);
	}

	/** The Mine tab as the user reaches it from the app's start. */
	static ActivityController<MyNiuKouUserActivity> mineTab() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// The welcome screen must finish before the screen it started can be followed.
		waitFor(welcome::isFinishing);
		MainTabActivity main = follow(welcome);
		click(main, R.id.btn_mine);
		// A controller is returned instead of the screen, so tests can pause and resume the tab to
		// make it refresh.
		return Robolectric.buildActivity(MyNiuKouUserActivity.class, tabIntent(main)).setup();
	}

	/** Taps into the field and types the text, as a user does. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// The field takes focus before the text is set, so code reading the focused view finds it.
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field); // Robolectric's getCurrentFocus reads only this
		field.setText(text);
	}

	/** Waits for the toast with the given text. */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static UserInfo stored(Activity a) {
		return ((BaseActivity) a).getShareData();
	}

	/** Hands the finished screen's result back to the one that started it. */
	static void returnTo(Activity caller, Activity finished) {
		waitFor(finished::isFinishing);
		// The finished screen's own intent is passed back together with its result code and data.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static void assertOpens(Activity from, Class<?> screen) {
		// Takes the next started screen off the queue, so successive calls check successive
		// starts.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
