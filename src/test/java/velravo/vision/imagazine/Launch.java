package velravo.vision.imagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.server.MagazineServer;

/**
 * Starts the app from its launcher against the stand-in server, as a first run, and follows it to the
 * home screen: prints each screen and saves the last one as target/launch.png.
 * Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		MagazineServer server = MagazineServer.startAsProxy();
		try {
			Activity home = run(RuntimeEnvironment.getApplication(), true);
			View decor = home.getWindow().getDecorView();
			// createBitmap rejects a width or height of zero, so this relies on the decor view
			// having been laid out.
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			try (OutputStream out = new FileOutputStream("target/launch.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/launch.png");
		} finally {
			// Stopped in finally so a failing run does not leave the server running.
			server.stop();
		}
	}

	/**
	 * Builds each activity the app starts, from the launcher's intent on, and plays each screen's time and
	 * swipes until the home screen shows its albums; prints what each screen shows when print is set.
	 */
	static Activity run(Application app, boolean print) throws Exception {
		// The chain starts from the manifest's launcher intent, so which activity comes first is
		// the app's choice, not this test's.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> last = null;
		while (true) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// The previous screen is torn down only after the next one is set up, and only if it
			// finished itself. Screens left open stay started.
			if (last != null && last.get().isFinishing()) {
				last.pause().stop().destroy();
			}
			last = c;
			Activity a = c.get();
			String shows;
			if (a instanceof StartUpActivity) {
				// The splash ad's picture downloads on HTTP threads during the five seconds.
				Screens.until(() -> !app.getSharedPreferences("TRANSIT", 0).getString("TRANSIT_PAGE", "").isEmpty());
				shows = "splash picture; device id " + app.getSharedPreferences("start_mode", 0).getString("deviceId", "")
						+ "; splash ad kept " + app.getSharedPreferences("TRANSIT", 0).getAll();
				// Five seconds of looper time let the splash's delayed move to the next screen
				// run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			} else if (a instanceof AdActivity) {
				Drawable ad = ((ImageView) a.findViewById(R.id.iv_ad)).getDrawable();
				shows = "ad picture " + ad.getIntrinsicWidth() + "x" + ad.getIntrinsicHeight();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			} else if (a instanceof UserGuideActivity) {
				shows = ((ViewGroup) a.findViewById(R.id.svg_user_guide)).getChildCount() + " guide pages, swiped through";
				// Swipes until the guide finishes itself. A guide that never finishes would keep
				// this loop going.
				while (!a.isFinishing()) {
					Screens.swipeLeft(a);
				}
			} else {
				GridView grid = (GridView) a.findViewById(R.id.gv_album);
				Screens.until(() -> grid.getAdapter().getCount() > 0);
				// The covers load on threads too.
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				StringBuilder titles = new StringBuilder();
				for (int i = 0; i < grid.getChildCount(); i++) {
					titles.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_imagazine)).getText());
				}
				shows = "title \"" + ((TextView) a.findViewById(R.id.tv_top_title)).getText() + "\", albums: " + titles;
			}
			if (print) {
				System.out.println(a.getClass().getSimpleName() + ": " + shows);
			}
			// getNextStartedActivity consumes the intent, so each started screen is built once.
			// When none was started, the current one is the end of the chain.
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null) {
				return a;
			}
		}
	}
}
