/*
 * Tests the splash screen by building it with Robolectric and then reading the preferences it
 * writes, the devices the test server records and the push alias. Time is advanced on the main
 * looper to check when the ad page opens.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.until;

import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import velravo.vision.imagazine.service.DownLoadService;

/**
 * The splash screen: device id and push alias, the splash ad, and the move to the ad page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest extends Screens.WithServer {

	@Test
	public void firstRunRegistersTheDeviceKeepsTheSplashAdAndOpensTheAdPageAfterFiveSeconds() throws Exception {
		File picture = new File(DownLoadService.IMAGE_FILE_DIR, "splash_phone.png");
		// The splash picture is deleted first, so a non-empty file afterwards proves it was
		// fetched on this run.
		picture.delete();
		SharedPreferences start = app.getSharedPreferences("start_mode", 0);
		SharedPreferences transit = app.getSharedPreferences("TRANSIT", 0);
		StartUpActivity activity = Robolectric.setupActivity(StartUpActivity.class);
		// Registration and the splash ad are fetched in the background, so the test waits for both
		// keys.
		until(() -> start.contains("deviceId") && transit.contains("TRANSIT_LINK"));

		String id = start.getString("deviceId", "");
		Map<String, String> device = server.getDevices().get(id);
		assertEquals("2", device.get("model"));
		assertEquals(id, JPushInterface.getAlias());
		assertEquals("201", transit.getString("TRANSIT_ID", ""));
		assertEquals("splash_phone.png", transit.getString("TRANSIT_PAGE", ""));
		assertTrue(picture.length() > 0);

		// At 4900 ms nothing has started; 100 ms more, five seconds in all, starts the ad page and
		// finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		started(AdActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		// Destroying the splash before its delay ends must cancel the pending move: six seconds
		// later no screen has started.
		Robolectric.buildActivity(StartUpActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void keptDeviceIdIsReusedWithoutRegistering() throws Exception {
		// A stored device id is used as is: it becomes the push alias and no device is registered
		// with the server.
		app.getSharedPreferences("start_mode", 0).edit().putString("deviceId", "020000000000_kept_1").commit();
		Robolectric.setupActivity(StartUpActivity.class);
		until(() -> app.getSharedPreferences("TRANSIT", 0).contains("TRANSIT_ID"));

		assertEquals("020000000000_kept_1", JPushInterface.getAlias());
		assertTrue(server.getDevices().isEmpty());
	}
}
