/*
 * Drives three interstitial adapters, registered under types 3, 6 and 1, through an AdInstlManager
 * on a Robolectric activity, the way the mediation SDK would: create for a ration, handle to load,
 * let the main looper run, then showInstl. The adapters and their fake SDK classes share static
 * state: the AdViewAdapter.isShow flag, the failure strings, the last-made ad objects and the
 * AdReportManager click and impression lists. Because of that, setUp and tearDown reset this state
 * around each test. The tests check the order in which impressions and clicks reach the manager, a
 * show asked for before the ad arrives, and rotation to the next network when an ad fails.
 */
package com.galribex.screen.interstitial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.baidu.mobads.InterstitialAd;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.model.Ration;
import com.galribex.screen.AdReportManager;
import com.galribex.screen.interstitial.AdInstlManager;
import com.mobisage.android.MobiSageAdPoster;
import com.mobisage.android.MobiSageManager;

/**
 * The Adwo, MobiSage and Baidu interstitial adapters, driven as the mediation SDK drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdaptersTest {

	private Activity activity;
	private AdInstlManager manager;
	/**
	 * Each test gets a new instance of this class, so registrations from one test never reach
	 * another.
	 */
	private final AdapterRegistry registry = new AdapterRegistry();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AdInstlManager(activity);
		AdwoAdapter.load(registry);
		MobiSageAdapter.load(registry);
		AdBaiduAdapter.load(registry);
		// The report lists are static and fill up across tests, so they are emptied before and
		// after each test and every count starts at zero.
		AdReportManager.CLICKS.clear();
		AdReportManager.IMPRESSIONS.clear();
	}

	@After
	public void tearDown() {
		// These static fields outlive a test, so a flag or failure string set here would otherwise
		// reach the next test.
		AdViewAdapter.isShow = false;
		MobiSageAdPoster.failure = null;
		InterstitialAd.failure = null;
		AdReportManager.CLICKS.clear();
		AdReportManager.IMPRESSIONS.clear();
	}

	@Test
	public void adaptersRegisterLoadAndShow() {
		// The registry maps the type numbers 3, 6 and 1 to the three adapter classes.
		assertEquals(AdwoAdapter.class, registry.getAdapterClass(3));
		assertEquals(MobiSageAdapter.class, registry.getAdapterClass(6));
		assertEquals(AdBaiduAdapter.class, registry.getAdapterClass(1));

		Ration adwo = ration(3);
		show(adwo);
		// The type-3 adapter shows its ad by starting AdInstlActivity with the ration's key and
		// the ration itself as extras, rather than through the manager's receive path.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdInstlActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("key3", started.getStringExtra("key"));
		assertEquals("net3", ((Ration) started.getSerializableExtra("ration")).name);

		Ration sage = ration(6);
		show(sage);
		assertEquals("pub6", MobiSageManager.getInstance().getPublisherId());
		assertEquals("slot6", MobiSageAdPoster.last.getSlotId());
		assertEquals(1, MobiSageAdPoster.last.getShowCount());

		Ration baidu = ration(1);
		show(baidu);
		assertEquals("slot1", InterstitialAd.last.getAdPlaceId());
		assertTrue(InterstitialAd.last.isShown());

		// Only types 6 and 1 arrive at the manager and count as impressions, in show order; the
		// type-3 show appears only as the started activity.
		assertEquals(Arrays.asList(6, 1), manager.receivedTypes);
		assertEquals(Arrays.asList(sage, baidu), AdReportManager.IMPRESSIONS);
	}

	@Test
	public void showAskedBeforeTheAdArrivesHappensOnArrivalOnce() {
		for (int type : new int[] { 3, 6, 1 }) {
			// Setting isShow before loading means a show was asked for before the ad arrived; each
			// adapter clears the flag when it shows on arrival.
			AdViewAdapter.isShow = true;
			show(ration(type));
			assertFalse(AdViewAdapter.isShow);
		}
		assertEquals(AdInstlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The later showInstl call does not start a second activity, and for types 6 and 1 the
		// show count stays at 1.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, MobiSageAdPoster.last.getShowCount());
		assertTrue(InterstitialAd.last.isShown());
		assertEquals(Arrays.asList(6, 1), types(AdReportManager.IMPRESSIONS));
	}

	@Test
	public void clicksDismissalsAndClearReachTheManagers() {
		AdViewAdapter sage = show(ration(6));
		MobiSageAdPoster.last.click();
		MobiSageAdPoster.last.close();
		sage.clear();
		assertTrue(MobiSageAdPoster.last.isDestroyed());

		AdViewAdapter baidu = show(ration(1));
		InterstitialAd.last.click();
		InterstitialAd.last.dismiss();
		baidu.clear();
		assertTrue(InterstitialAd.last.isDestroyed());

		assertEquals(Arrays.asList(6, 1), types(AdReportManager.CLICKS));
		assertEquals(2, manager.dismissCount);
	}

	@Test
	public void failedAdsRotateToTheNextNetwork() {
		// With a failure string set, the fake SDKs report failure; each adapter then asks the
		// manager to rotate, and nothing is shown or counted.
		MobiSageAdPoster.failure = "no ad";
		InterstitialAd.failure = "no ad";
		show(ration(6));
		show(ration(1));
		assertEquals(2, manager.rotateCount);
		assertTrue(manager.receivedTypes.isEmpty());
		assertEquals(0, MobiSageAdPoster.last.getShowCount());
		assertFalse(InterstitialAd.last.isShown());
		assertTrue(AdReportManager.IMPRESSIONS.isEmpty());
	}

	/** As the mediation SDK drives an adapter: made for the ration, asked to load, then to show. */
	private AdViewAdapter show(Ration ration) {
		AdViewAdapter adapter = manager.getAdapter(registry, ration);
		adapter.handle();
		// Running the posted main-thread work lets the ad's load callback land before showInstl is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		adapter.showInstl(activity);
		return adapter;
	}

	private static Ration ration(int type) {
		Ration r = new Ration();
		r.type = type;
		r.name = "net" + type;
		r.key = "key" + type;
		r.key2 = "pub" + type;
		r.adSlotId = "slot" + type;
		return r;
	}

	/**
	 * Reduces rations to their type numbers, in list order, so the lists can be compared with
	 * plain integer lists.
	 */
	private static List<Integer> types(List<Ration> rations) {
		Integer[] types = new Integer[rations.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = rations.get(i).type;
		}
		return Arrays.asList(types);
	}
}
