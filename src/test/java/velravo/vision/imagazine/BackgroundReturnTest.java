/*
 * Checks that records waiting in two local tables are sent when the app comes back to the
 * foreground. setUp puts one user action and one ad record into the local databases.
 * backgroundAndReturn then takes a screen through pause, stop, two seconds in the background and
 * restart. The tests read what the test server received and what is left in the tables.
 * Screens.importance sets the process importance the app reads, switching between the background
 * and foreground phases around the idle.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;

/**
 * Coming back from the background: the screen that resumes sends the queued user actions and ad records.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReturnTest extends Screens.WithServer {

	@Before
	public void setUp() {
		// Send type 4 and photo 10101 must reach the server as send_kbn "4" and album_photo_id
		// "10101", which the first test asserts.
		SendFailDBBean action = new SendFailDBBean();
		action.setSend_type(4);
		action.setAlbum_photo_id(10101);
		new SendFailDB(app).insert(action);
		AdHistoryDBBean ad = new AdHistoryDBBean();
		ad.setAd_id(201);
		ad.setRecord_type(2);
		ad.setRecord_time("2026-12-01 08:00:00");
		new AdHistoryDB(app).insert(ad);
	}

	@Test
	public void returningScreenSendsTheQueuedRecordsAndDeletesThem() throws Exception {
		backgroundAndReturn();
		// Sending runs off the main thread, so the test polls until both tables are empty, which
		// also proves each record is deleted once sent.
		Screens.until(() -> new SendFailDB(app).findAll().isEmpty() && new AdHistoryDB(app).findAll().isEmpty());

		List<Map<String, String>> actions = server.getUserActions();
		assertEquals(1, actions.size());
		assertEquals("4", actions.get(0).get("send_kbn"));
		assertEquals("10101", actions.get(0).get("album_photo_id"));
		List<Map<String, String>> ads = server.getAdRecords();
		assertEquals(1, ads.size());
		assertEquals(Arrays.asList("201", "2", "2026-12-01 08:00:00"),
				Arrays.asList(ads.get(0).get("ad_id"), ads.get(0).get("record_type"), ads.get(0).get("record_time")));
	}

	@Test
	public void withoutANetworkNothingIsSent() throws Exception {
		// With no active network, the queued rows must stay in their tables.
		Screens.network(null);
		backgroundAndReturn();
		// The sleep and the idle give any background send time to run, so an empty server is not
		// just a send still under way.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		// The return was seen (its flag is used up), but nothing went out.
		assertFalse(app.getSharedPreferences("background", 0).getBoolean("is_background", true));
		assertTrue(server.getUserActions().isEmpty() && server.getAdRecords().isEmpty());
		assertEquals(1, new SendFailDB(app).findAll().size());
		assertEquals(1, new AdHistoryDB(app).findAll().size());
	}

	/** A screen goes to the background (the home key) and comes back, as Android drives it. */
	private void backgroundAndReturn() {
		ActivityController<UserGuideActivity> screen = Robolectric.buildActivity(UserGuideActivity.class).setup();
		screen.pause().stop();
		// The importance is set to background for the two-second idle and back to foreground
		// before the restart, so the app can see itself leave and return.
		Screens.importance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// Restart then resume is the lifecycle Android gives a stopped activity coming back, and
		// it is on this resume that the queued records go out.
		screen.restart().resume();
	}
}
