/*
 * A single test walks the launch path: it places the device, shows the welcome screen until it
 * starts another or finishes, then opens the tab host and each of four tabs in turn. show()
 * numbers each screen in order, prints its visible texts and draws its decor view into a PNG named
 * after that number and the class.
 */
package zju.cst.nnkou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.home.WelcomeActivity;

/**
 * The start (README): runs the app in Robolectric from the manifest's launcher activity against
 * the backend stand-in, with the device placed in Ningbo, and prints each screen it reaches
 * (its texts) and saves a screenshot of it under target/start/. Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	private int shot;

	@Test
	public void start() throws Exception {
		placeDevice(29.8712, 121.5528, "海曙区");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		show(welcome);
		waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
		MainTabActivity main = launch(MainTabActivity.class);
		show(main);
		// Robolectric's TabHost keeps the tabs' intents without starting them: each tab's screen
		// is opened from its intent as the tab would.
		for (int id : new int[] {R.id.btn_home, R.id.btn_sorts, R.id.btn_nearby, R.id.btn_mine}) {
			click(main, id);
			Activity screen = launch(tabIntent(main));
			// waitFor(() -> true) idles the looper once; the 1.5 s sleep and second idle give the
			// tab's loads time to post their results before the shot.
			waitFor(() -> true);
			Thread.sleep(1500);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			show(screen);
		}
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shot, a.getClass().getSimpleName());
		System.out.println("== " + name + "\n" + texts(root));
		// Math.max(1, ...) keeps the bitmap valid when the decor view has not been laid out and
		// measures zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
