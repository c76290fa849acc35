package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.loading;
import static velravo.vision.imagazine.Screens.panel;
import static velravo.vision.imagazine.Screens.panelView;
import static velravo.vision.imagazine.Screens.pictureWidth;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.swipe;
import static velravo.vision.imagazine.Screens.tap;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.titles;
import static velravo.vision.imagazine.Screens.until;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.widget.HorizontalListView;

/**
 * The magazine home that a push notification opens: years, the albums of the chosen year, health tips.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Screens.WithServer {

	private ActivityController<MainActivity> screen;

	@After
	public void tearDown() {
		// Stops the screen unless it is already finishing, so its timers do not run on into the
		// next test.
		if (screen != null && !screen.get().isFinishing()) {
			screen.pause().stop();
		}
	}

	@Test
	public void notificationOpensTheYearsAndTheAlbumsOfTheChosenOne() throws Exception {
		MainActivity home = openFromNotification();
		// Years from this one back to 2012, this one chosen; its albums in the strip.
		ViewGroup years = (ViewGroup) home.findViewById(R.id.lv_year);
		// 2026 back to 2012 inclusive: 2026 − 2012 + 1 = 15 years.
		assertEquals(15, years.getChildCount());
		assertEquals("2026", ((TextView) years.getChildAt(0)).getText().toString());
		assertEquals("2012", ((TextView) years.getChildAt(14)).getText().toString());
		// The chosen year is marked in app_color. The others are in second_text_color, as checked
		// after the tap below.
		assertEquals(home.getResources().getColor(R.color.app_color), ((TextView) years.getChildAt(0)).getCurrentTextColor());
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.lv_album);
		assertEquals(Arrays.asList("三国演义·桃园结义", "西游记·大闹天宫", "射雕英雄传·华山论剑", "小兵张嘎"), titles(strip));

		years.getChildAt(1).performClick();
		// Waits on the panel's loading state rather than a count, since the other year's list has
		// its own length.
		until(() -> !loading(home, R.id.rl_ablum));
		assertEquals(Arrays.asList("地道战", "孟姜女"), titles(strip));
		assertEquals(home.getResources().getColor(R.color.app_color), ((TextView) years.getChildAt(1)).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.second_text_color), ((TextView) years.getChildAt(0)).getCurrentTextColor());

		// A tap on an album opens it.
		tap(home, strip.getChildAt(1));
		Intent detail = started(AlbumDetailActivity.class);
		// The album itself is handed over through App.getIns(), not the intent. Child 1 is the
		// second album of the year now chosen.
		assertEquals(0, detail.getIntExtra("is_main", -1));
		assertEquals(Constant.SHOP_ID, detail.getStringExtra("shop_id"));
		assertEquals("105", App.getIns().getAlbum().getAlbum_id());

		// The top bar and the banners work as on the other home screen.
		assertEquals(home.getString(R.string.app_name), text(home, R.id.tv_top_title));
		home.findViewById(R.id.tv_top_right).performClick();
		assertEquals(Constant.SHOP_ID, started(BookShelfActivity.class).getStringExtra("shop_id"));
		ViewGroup banners = (ViewGroup) home.findViewById(R.id.viewflipper);
		assertEquals(3, banners.getChildCount());
		// The new banners replace the built-in ones only after they are kept under BANNER_LIST,
		// and a second later, hence the idle.
		until(() -> !app.getSharedPreferences("BANNER_LIST", 0).getString("banner", "").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("203", "204"), Arrays.asList(banners.getChildAt(0).getTag(), banners.getChildAt(1).getTag()));

		// Back on this year: three of its four albums fit the strip and the fourth is cut off; the right arrow
		// scrolls the strip on until the fourth is whole, the left arrow back to the first.
		years.getChildAt(0).performClick();
		// Waits for four titles too, since loading can end while the strip still holds the other
		// year's two.
		until(() -> !loading(home, R.id.rl_ablum) && titles(strip).size() == 4);
		View first = strip.getChildAt(0);
		View fourth = strip.getChildAt(3);
		assertEquals("三国演义·桃园结义", text(first, R.id.tv_imagazine));
		assertEquals(0, first.getLeft());
		assertEquals("小兵张嘎", text(fourth, R.id.tv_imagazine));
		// A right edge past the strip's width means the fourth album is cut off.
		assertTrue(fourth.getRight() > strip.getWidth());
		home.findViewById(R.id.btn_arrow_right).performClick();
		// The scroll is animated; a second of looper time lets it end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The right arrow stops where the fourth's right edge meets the strip's edge, not beyond
		// it.
		assertEquals(strip.getWidth(), fourth.getRight());
		assertTrue(first.getLeft() < 0);
		home.findViewById(R.id.btn_arrow_left).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("三国演义·桃园结义", text(strip.getChildAt(0), R.id.tv_imagazine));
		assertEquals(0, strip.getChildAt(0).getLeft());
	}

	@Test
	public void healthTipsShowTheNewestThreeAndOpenTheirPages() throws Exception {
		MainActivity home = openFromNotification();
		assertEquals("健康小贴士", text(home, R.id.tv_tips_title));
		ViewGroup tips = (ViewGroup) home.findViewById(R.id.ll_tips);
		assertEquals(Arrays.asList("睡前少看屏幕", "坐姿要端正", "眼睛也要休息"),
				Arrays.asList(tipTitle(tips, 0), tipTitle(tips, 1), tipTitle(tips, 2)));
		// The last tip shows no divider line.
		assertEquals(View.GONE, tips.getChildAt(2).findViewById(R.id.tv_line).getVisibility());
		// Their pictures (64x64) come from the server in place of the placeholder.
		ImageView picture = (ImageView) tips.getChildAt(0).findViewById(R.id.iv_tips);
		// A width of 64 tells the downloaded picture from the placeholder. It arrives from another
		// thread, hence the wait.
		until(() -> pictureWidth(picture) == 64);

		// A tap opens the tip's page, titled, with the list button.
		tips.getChildAt(0).performClick();
		WebActivity web = buildStarted(WebActivity.class);
		assertEquals("健康小贴士", text(web, R.id.tv_top_title));
		assertEquals("列表", text(web, R.id.tv_top_right));
		// The tip's page address carries its paper_id and an appended "&xxx=" parameter whose
		// value varies, so only the prefix is compared.
		assertTrue(Screens.loaded(web).startsWith("http://magazine.example/index.php?m=Interface&a=picView&app_id=003&paper_id=304&xxx="));
	}

	@Test
	public void offlineYearTapKeepsTheAlbumsAndTipsRetryWhenOnline() throws Exception {
		MainActivity home = openFromNotification();
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.lv_album);
		ViewGroup years = (ViewGroup) home.findViewById(R.id.lv_year);
		// Keeps the active network info to restore once the offline part is done.
		NetworkInfo network = Screens.network(null);
		years.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the year tap changes nothing: the same four albums, and the highlight stays on
		// the first year.
		assertEquals(4, titles(strip).size());
		assertEquals(home.getResources().getColor(R.color.app_color), ((TextView) years.getChildAt(0)).getCurrentTextColor());
		assertEquals(Constant.CHECK_NETCONNECTION, tip(home));

		// Opened offline: retry panels for the albums and the tips; a tap on the tips' panel, once online, loads them.
		screen.pause().stop();
		MainActivity cold = openFromNotification();
		String fail = cold.getString(R.string.load_fail) + " " + cold.getString(R.string.click_fresh);
		assertEquals(fail, panel(cold, R.id.rl_ablum));
		assertEquals(fail, panel(cold, R.id.rl_tips));
		Screens.network(network);
		// The tap is made only once the network is back. The panel is gone once the three tips are
		// in.
		panelView(cold, R.id.rl_tips).performClick();
		ViewGroup tips = (ViewGroup) cold.findViewById(R.id.ll_tips);
		until(() -> tips.getChildCount() == 3);
		assertNull(panel(cold, R.id.rl_tips));
	}

	@Test
	public void builtInBannersLinkNoAdUntilTheNewAdsAreShown() throws Exception {
		MainActivity home = openFromNotification();
		ViewFlipper banners = (ViewFlipper) home.findViewById(R.id.viewflipper);
		// The new ads' pictures are in, and shown a second later; swiping meanwhile round to the first built-in one.
		until(() -> !app.getSharedPreferences("BANNER_LIST", 0).getString("banner", "").isEmpty());
		// Swipes at least once, right to left, until the flipper is back on child 0, the first
		// built-in picture.
		do {
			swipe(home, banners, 0.9f, 0.15f);
		} while (banners.getDisplayedChild() != 0);
		// While the new ads are kept but not yet shown, the link button stays hidden even on a
		// built-in banner. It shows once they replace them a second later.
		assertEquals(View.GONE, home.findViewById(R.id.iv_viewflipper).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_viewflipper).getVisibility());
	}

	/** The user opens a push notification while the app is in the background; the receiver starts the screen. */
	private MainActivity openFromNotification() throws Exception {
		// Reports the app's process as in the background, the case this helper covers.
		Screens.importance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		app.sendBroadcast(notificationOpened());
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts the activity. The test builds it from the intent the receiver
		// started.
		screen = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		MainActivity home = screen.get();
		// Both the album strip and the tips must have finished loading before any test reads them.
		until(() -> !loading(home, R.id.rl_ablum) && !loading(home, R.id.rl_tips));
		return home;
	}

	private Intent notificationOpened() {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(app.getPackageName());
		// An empty bundle, so the broadcast carries extras that hold nothing.
		opened.putExtras(new Bundle());
		return opened;
	}

	private static String tipTitle(ViewGroup tips, int i) {
		return text(tips.getChildAt(i), R.id.tv_title);
	}
}
