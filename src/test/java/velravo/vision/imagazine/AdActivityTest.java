/*
 * Tests the splash ad screen, AdActivity, against one kept ad: setUp copies an image into the
 * download folder and writes the TRANSIT preferences naming ad 201, its page file and its link.
 * Each test builds the activity and checks the image it shows, the ad_history rows it writes
 * (record type 1 when the ad is shown, 2 when it is tapped) and where it goes next. The main
 * looper is advanced by hand to reach the three-second delay. The start_mode flag is_start picks
 * between the guide on a first run and the home screen on later runs.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.started;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.service.DownLoadService;

/**
 * The splash ad page: shows the kept ad, records displays and clicks, and routes the first and later runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	/**
	 * The tap must pass this link, unchanged, as the url extra of the web page.
	 */
	private static final String LINK = "http://magazine.example/index.php?m=Interface&a=picView&app_id=003&paper_id=304";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The folder is created first, since Files.copy does not create missing parent folders;
		// REPLACE_EXISTING lets the copy run again over an earlier one.
		DownLoadService.IMAGE_FILE_DIR.mkdirs();
		Files.copy(new File("stubs/server/data/ad/201/splash_phone.png").toPath(),
				new File(DownLoadService.IMAGE_FILE_DIR, "splash_phone.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// commit writes the preferences at once, so they are in place before the activity reads
		// them.
		app.getSharedPreferences("TRANSIT", 0).edit().putString("TRANSIT_ID", "201")
				.putString("TRANSIT_PAGE", "splash_phone.png").putString("TRANSIT_LINK", LINK).commit();
	}

	@Test
	public void keptAdShowsForThreeSecondsThenTheFirstRunGoesToTheGuide() {
		AdActivity activity = Robolectric.setupActivity(AdActivity.class);
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_ad)).getDrawable());
		assertRecords(1);

		// 2900 ms starts nothing, and the next 100 ms does, so the switch falls after 2900 ms and
		// no later than 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		started(UserGuideActivity.class);
		// The first run sets is_start, which makes later runs skip the guide.
		assertTrue(app.getSharedPreferences("start_mode", 0).getBoolean("is_start", false));
	}

	@Test
	public void backDuringTheAdOpensNothingLater() {
		// The activity is destroyed before the delay ends; four seconds of idling then show that
		// the pending navigation was dropped.
		Robolectric.buildActivity(AdActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tapOpensTheHomeScreenAndTheAdLink() {
		// With is_start already true this is a later run, so the tap leads to the home screen and
		// not to the guide.
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("is_start", true).commit();
		AdActivity activity = Robolectric.setupActivity(AdActivity.class);
		activity.findViewById(R.id.iv_ad).performClick();

		// The last started comes first: the link page, over the home screen.
		assertEquals(LINK, started(WebNoTitleActivity.class).getStringExtra("url"));
		started(MainXiaoRenShuActivity.class);
		// One row for the display and one for the tap, in that order.
		assertRecords(1, 2);
		assertTrue(activity.isFinishing());
		// After the tap, the three-second navigation no longer fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutAnAdALaterRunGoesHomeAtOnce() {
		// Clearing TRANSIT leaves no ad, so nothing is shown or recorded and the home screen opens
		// at once.
		app.getSharedPreferences("TRANSIT", 0).edit().clear().commit();
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("is_start", true).commit();
		Robolectric.setupActivity(AdActivity.class);

		started(MainXiaoRenShuActivity.class);
		assertRecords();
	}

	/** The ad_history rows: ad 201 with these record types. */
	private void assertRecords(int... types) {
		// Row count and order must match exactly; with no types given, the table must be empty.
		List<AdHistoryDBBean> rows = new AdHistoryDB(app).findAll();
		assertEquals(types.length, rows.size());
		for (int i = 0; i < types.length; i++) {
			assertEquals(201, rows.get(i).getAd_id());
			assertEquals(types[i], rows.get(i).getRecord_type());
		}
	}
}
