/*
 * Shared helpers for Robolectric tests that drive the app's screens against the Backend object.
 * They launch activities, follow the intents one screen starts, click views and pump the main
 * looper until replies land. Tests change the backend's JSON to set up cases, and
 * storesWithoutAddress and answering put changed data or handlers back in finally blocks so later
 * tests see the seed. login writes the user into shared preferences, so screens read it when they
 * are next created or resumed.
 */
package zju.cst.nnkou;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;
import zju.cst.nnkou.bean.UserInfo;

/** Base of the app's tests: the backend stand-in on loopback and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Fetched before each test; the helpers read or change its users, catalog and handlers.
	 */
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.get();
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void waitFor(BooleanSupplier condition) {
		// Each pass idles the looper, checks, then sleeps 20 ms so work off the main looper can
		// progress; the wall-clock deadline is checked after each check, so a condition true at
		// the last poll still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		// setup() runs create, start, post-create, resume and visible, so the returned screen is
		// already showing.
		return Robolectric.buildActivity(cls).setup().get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name its component; that class is loaded so the controller builds
			// the right activity type.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the given one started last, opened as the system would. */
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity consumes the intent, so a second follow on the same screen sees
		// the next start, or fails if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		return launch(next);
	}

	/** The intent of the main screen's current tab (Robolectric's TabHost starts none). */
	public static Intent tabIntent(zju.cst.nnkou.home.MainTabActivity main) {
		return shadowOf(shadowOf(main.mTabHost).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Gives the platform's location service the device's place. */
	public static void placeDevice(double lat, double lng, String district) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("district", district);
		fix.setExtras(extras);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The permission is granted and GPS enabled before the fix is simulated, so the app's
		// location requests can see it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	/** Clicks the view with the given id and lets the main looper run. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seed user in as the app does after nnkou.u.login. */
	public void login(int uid) throws Exception {
		// A null mobile in the record leaves the phone unset on the UserInfo, which tests use for
		// a user without a verified phone.
		com.google.gson.JsonObject u = backend.user(uid);
		UserInfo user = new UserInfo();
		user.setUid(uid);
		user.setAccount(u.get("account").getAsString());
		user.setNickname(u.get("nickname").getAsString());
		user.setPwd(u.get("pwd").getAsString());
		if (!u.get("mobile").isJsonNull()) user.setPhone(u.get("mobile").getAsString());
		user.setRights(u.get("rights").getAsInt());
		// commit() writes synchronously, so a screen created or resumed right after sees this
		// user.
		RuntimeEnvironment.getApplication().getSharedPreferences("zju.cst.nnkou", 0).edit()
				.putString("user", user.toJSON()).commit();
	}

	/** Runs the steps with the backend's stores stripped of their addresses, given back after. */
	public void storesWithoutAddress(Runnable steps) {
		com.google.gson.JsonArray stores = backend.catalog.getAsJsonArray("stores");
		// The deep copy holds the seed addresses; restoring by index needs steps that neither add
		// nor remove stores.
		com.google.gson.JsonArray seed = stores.deepCopy();
		try {
			for (int i = 0; i < stores.size(); i++) stores.get(i).getAsJsonObject().add("address", com.google.gson.JsonNull.INSTANCE);
			steps.run();
		} finally {
			for (int i = 0; i < stores.size(); i++) stores.get(i).getAsJsonObject().add("address", seed.get(i).getAsJsonObject().get("address"));
		}
	}

	/** A reply with a code the app doesn't expect, and one that is no JSON, read as a lost network. */
	public static final Object ODD_CODE = Backend.reply(1004, "系统繁忙"), NO_JSON = "502 Bad Gateway";
	/**
	 * Toast texts the tests expect for a server-side failure and for a failed connection.
	 */
	public static final String SERVER_ERROR = "服务器繁忙，请稍后再试", NETWORK_ERROR = "网络连接失败，请检查网络";

	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps with the backend's method answering the reply, its own handler given back
	 * after; then the toast must show and the loading dialog be gone.
	 */
	public void answering(String method, Object reply, String toast, Steps steps) throws Exception {
		// The current handler is saved first so the finally block restores it even when the steps
		// or waits fail.
		Backend.Method own = backend.handler(method);
		backend.on(method, r -> reply);
		try {
			org.robolectric.shadows.ShadowToast.reset();
			steps.run();
			waitFor(() -> toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
			// Robolectric's removeDialog drops a screen's managed dialog without dismissing it
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			Activity owner = d == null ? null : d.getOwnerActivity();
			// A managed dialog, shown through its owner's showDialog, is gone when its id no
			// longer maps to a dialog; any other must just not be showing.
			Integer id = owner == null ? null : shadowOf(owner).getLastShownDialogId();
			org.junit.Assert.assertTrue("the loading dialog is gone",
					d == null || (id == null ? !d.isShowing() : shadowOf(owner).getDialogById(id) == null));
		} finally {
			backend.on(method, own);
		}
	}

	/** Asserts that the list shows rows and that none names an address in its view with the id. */
	public static void assertNoAddress(ViewGroup list, int id) {
		// Rows are children holding the id's view; each such view must be empty, and at least one
		// must exist, so an empty list cannot pass.
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView address = (TextView) list.getChildAt(i).findViewById(id);
			if (address == null) continue;
			rows++;
			org.junit.Assert.assertEquals("", address.getText().toString());
		}
		org.junit.Assert.assertTrue(rows > 0);
	}

	/** Every text a view tree shows, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible and gone subtrees are skipped, so only what a user could see is listed; empty
		// TextViews add no line.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
