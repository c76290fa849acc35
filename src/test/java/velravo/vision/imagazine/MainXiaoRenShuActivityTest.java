/*
 * Exercises the picture-book home screen under Robolectric, with each test opening it through
 * home(). home() marks a later run, builds the splash ad screen and then the
 * MainXiaoRenShuActivity that the ad screen started, and waits for the album loading message to
 * go. The tests then act as the user through the Screens helpers, such as pull-ups, swipes and tab
 * clicks. Server answers arrive on other threads, so the tests wait for them with until(). Every
 * controller built is kept in screens so that tearDown can stop the ones still running. Some tests
 * stop, restart or reconfigure the server to reach its failure and version paths.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.loading;
import static velravo.vision.imagazine.Screens.panel;
import static velravo.vision.imagazine.Screens.panelView;
import static velravo.vision.imagazine.Screens.pictureWidth;
import static velravo.vision.imagazine.Screens.pullUp;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.swipe;
import static velravo.vision.imagazine.Screens.tapItem;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.titles;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.server.MagazineServer;

/**
 * The picture-book home screen: album grid by category, banners, top bar, album taps and the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainXiaoRenShuActivityTest extends Screens.WithServer {

	/**
	 * These are the titles of the first page in server order. The grid holds these six before a
	 * pull-up and eight after.
	 */
	private static final String[] PAGE_ONE = { "三国演义·桃园结义", "西游记·大闹天宫", "射雕英雄传·华山论剑", "小兵张嘎", "地道战", "孟姜女" };

	/**
	 * Holds every controller that home() builds, in order, so the last entry is always the most
	 * recent home screen.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		// Stops the banner timers of the screens still started.
		for (ActivityController<?> c : screens) {
			// Finished screens are skipped. The rest are paused and stopped so their timers do not
			// keep running into the next test.
			if (!c.get().isFinishing()) {
				c.pause().stop();
			}
		}
	}

	@Test
	public void gridShowsTheAlbumsAndAPullUpLoadsTheNextPage() throws Exception {
		MainXiaoRenShuActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gv_album);
		assertEquals(3, grid.getNumColumns());
		assertEquals(Arrays.asList(PAGE_ONE), titles(grid));
		// The covers (60x80) come from the server in place of the placeholder.
		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_imagazine);
		// The test waits on the width because the cover replaces the placeholder only after its
		// download completes. The server's covers are 60 wide.
		until(() -> pictureWidth(cover) == 60);

		// The first drag scrolls the grid to its end, the second pulls the footer.
		pullUp(home, grid);
		// Two drags are needed: the first only reaches the end of the grid, and the second pulls
		// the footer and requests page two.
		pullUp(home, grid);
		// The six albums already shown plus the two on the next page give eight.
		until(() -> grid.getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("海底两万里", "守株待兔"), titles(grid).subList(6, 8));

		// The last page is in: pulling again at the end loads nothing.
		pullUp(home, grid);
		pullUp(home, grid);
		// With the last page loaded, two more drags start no request and the count stays at eight.
		assertFalse(loading(home, R.id.rl_album));
		assertEquals(8, grid.getAdapter().getCount());
	}

	@Test
	public void aFailedPullUpIsAskedAgainOnTheNextOne() throws Exception {
		MainXiaoRenShuActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gv_album);
		// With the server stopped, the page-two request fails and shows the bad-network tip. The
		// restarted server must then answer the next pull-up, which shows that the failed page was
		// not counted as loaded.
		server.stop();
		pullUp(home, grid);
		pullUp(home, grid);
		until(() -> Constant.NETWORK_BAD.equals(tip(home)));
		server = MagazineServer.startAsProxy();
		// A single drag is enough now, because the grid is already scrolled to its end.
		pullUp(home, grid);
		until(() -> grid.getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("海底两万里", "守株待兔"), titles(grid).subList(6, 8));
	}

	@Test
	public void categoryTabSelectsItselfAndReloadsTheGrid() throws Exception {
		MainXiaoRenShuActivity home = home();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.lv_classification);
		List<String> names = new ArrayList<String>();
		// Collects each category tab's label in display order.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(tab(home, i).getText().toString());
		}
		assertEquals(Arrays.asList("全部", "名著", "武侠", "战争", "民间", "神话", "外国", "现代", "历史", "人物", "少儿", "成语"), names);
		// The selected tab is recognised by the drawable resource its background was created from.
		assertEquals(R.drawable.btn_classification, shadowOf(tab(home, 0).getBackground()).getCreatedFromResId());

		tab(home, 2).performClick();
		assertEquals(home.getResources().getColor(R.color.white), tab(home, 2).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.second_text_color), tab(home, 0).getCurrentTextColor());
		// The deselected tab's background becomes a ColorDrawable of color 0, which is fully
		// transparent.
		assertEquals(0, ((ColorDrawable) tab(home, 0).getBackground()).getColor());
		// The highlight, the size of a tab, slides over (the looper plays the animation) and stays on the new tab.
		shadowOf(Looper.getMainLooper()).idle();
		View slider = home.findViewById(R.id.slider);
		// The slider takes the height of a tab. It is hidden once the animation ends, and the
		// highlight stays on as the new tab's background.
		assertEquals(tab(home, 0).getHeight(), slider.getLayoutParams().height);
		assertEquals(View.GONE, slider.getVisibility());
		assertEquals(R.drawable.btn_classification, shadowOf(tab(home, 2).getBackground()).getCreatedFromResId());
		GridView grid = (GridView) home.findViewById(R.id.gv_album);
		// Tab 2 holds a single album on the server, so the grid shrinks from six albums to one.
		until(() -> grid.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("射雕英雄传·华山论剑"), titles(grid));

		// Back to "全部" (code "0"): every album again.
		tab(home, 0).performClick();
		// The test waits on the count, since the reload replaces the single album with the full
		// first page.
		until(() -> grid.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList(PAGE_ONE), titles(grid));
	}

	@Test
	public void bannersComeFromTheServerAndRecordDisplaysAndClicks() throws Exception {
		MainXiaoRenShuActivity home = home();
		ViewFlipper banners = (ViewFlipper) home.findViewById(R.id.viewflipper);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.rg_viewflipper);
		View link = home.findViewById(R.id.iv_viewflipper);
		// Nothing kept yet: the three built-in pictures.
		assertEquals(Arrays.asList(R.drawable.main_top_img1, R.drawable.main_top_img2, R.drawable.main_top_img3),
				Arrays.asList(picture(banners, 0), picture(banners, 1), picture(banners, 2)));
		// The server's phone banners (203 with a link, 204 without) are downloaded, kept, and replace them.
		until(() -> !app.getSharedPreferences("BANNER_LIST", 0).getString("banner", "").isEmpty());
		// The pictures replace the built-in ones a second after they are kept, so the looper is
		// advanced by that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each banner view is tagged with its ad id. The two server banners replace all three
		// built-in ones, and the dots shrink to two.
		assertEquals(Arrays.asList("203", "204"), Arrays.asList(banners.getChildAt(0).getTag(), banners.getChildAt(1).getTag()));
		assertNotNull(((ImageView) banners.getChildAt(1)).getDrawable());
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());

		// The link button records a click and opens the link.
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent web = started(WebNoTitleActivity.class);
		// The url extra carries the banner's link verbatim, including the doubled slash.
		assertEquals("http://magazine.example//Uploads/10000003/About/index.html", web.getStringExtra("url"));
		// It flips by itself to 204, which has no link; each banner shown records a display.
		until(() -> banners.getDisplayedChild() == 1);
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		assertEquals(View.GONE, link.getVisibility());
		// A swipe to the right goes back.
		swipe(home, banners, 0.2f, 0.8f);
		assertEquals(0, banners.getDisplayedChild());
		assertEquals(View.VISIBLE, link.getVisibility());
		// Three rows are kept in order: the click on 203 (type 2), then a display each for 204 and
		// for the returning 203 (type 1). The first showing of 203 adds no row.
		assertEquals(Arrays.asList("203:2", "204:1", "203:1"), records());

		// The next start shows the kept banners at once.
		screens.get(screens.size() - 1).pause().stop();
		MainXiaoRenShuActivity next = home();
		ViewFlipper kept = (ViewFlipper) next.findViewById(R.id.viewflipper);
		// These come from what was kept on the first start, so no until() is needed before reading
		// them.
		assertEquals(Arrays.asList("203", "204"), Arrays.asList(kept.getChildAt(0).getTag(), kept.getChildAt(1).getTag()));
		assertNotNull(((ImageView) kept.getChildAt(0)).getDrawable());
		assertEquals(View.VISIBLE, next.findViewById(R.id.iv_viewflipper).getVisibility());
	}

	@Test
	public void topBarOpensTheShelfTheSettingsAndTheSearch() throws Exception {
		MainXiaoRenShuActivity home = home();
		assertEquals(home.getString(R.string.app_name), text(home, R.id.tv_top_title));
		TextView shelf = (TextView) home.findViewById(R.id.tv_top_right);
		assertEquals("书架", shelf.getText().toString());

		// After each click, started() checks that the launched intent targets the expected
		// activity. Each check therefore directly follows its own click.
		shelf.performClick();
		Intent intent = started(BookShelfActivity.class);
		assertEquals(Constant.SHOP_ID, intent.getStringExtra("shop_id"));
		home.findViewById(R.id.iv_top_left).performClick();
		started(SettingActivity.class);
		home.findViewById(R.id.tv_top_title).performClick();
		started(SearchActivity.class);
	}

	@Test
	public void tappingAnAlbumOpensItsDetail() throws Exception {
		MainXiaoRenShuActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gv_album);
		// The second grid item is tapped. The chosen album is handed over through App.getIns()
		// rather than through the intent's extras.
		tapItem(grid, 1);

		Intent intent = started(AlbumDetailActivity.class);
		assertEquals(Constant.SHOP_ID, intent.getStringExtra("shop_id"));
		assertEquals(0, intent.getIntExtra("is_main", -1));
		assertEquals("102", App.getIns().getAlbum().getAlbum_id());
		assertEquals("西游记·大闹天宫", App.getIns().getAlbum().getTitle());
	}

	@Test
	public void newerVersionIsOfferedOnceADay() throws Exception {
		// These numbers put the app behind the newest release without falling below the lower
		// bound, so the update is offered and the app is not ended. Compare the too-old case
		// below.
		server.setVersion("1.1", "0.5");
		home();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新咯~", shadowOf(dialog).getTitle().toString());
		assertEquals("1.0版：新增连环画分类浏览、留言和收藏。", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// started(null) accepts any target, because the positive button sends a VIEW intent for
		// the download address rather than naming an activity.
		Intent view = started(null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Constant.APP_URL, view.getDataString());
		assertFalse(dialog.isShowing());

		// Coming back the same day checks again but asks no more.
		ActivityController<?> c = screens.get(screens.size() - 1);
		// A full stop and restart of the same screen makes its resume run the version check again.
		c.pause().stop().restart().start().resume();
		// The sleep gives the check's request time to answer, and the idle then runs its callback.
		// The latest dialog is still the same object, so no new one was shown.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tooOldVersionEndsTheProgramEitherWay() throws Exception {
		// These numbers put the app below the allowed bound, so the dialog does not let the user
		// carry on with this version.
		server.setVersion("2.0", "1.5");
		MainXiaoRenShuActivity home = home();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本太低，请立即更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.APP_URL, started(null).getDataString());
		// Accepting opens the download page and also finishes the screen.
		assertTrue(home.isFinishing());

		// Backing out of the dialog ends it too.
		MainXiaoRenShuActivity again = home();
		// The new dialog is told apart from the first by identity.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// Cancelling the dialog is what backing out does, and it must finish the screen as well.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void emptyCategoryShowsNoAlbumsWithTapToRetry() throws Exception {
		MainXiaoRenShuActivity home = home();
		// Tab 9 is a category with no albums on the server.
		tab(home, 9).performClick();
		until(() -> panel(home, R.id.rl_album) != null);
		assertEquals(0, ((GridView) home.findViewById(R.id.gv_album)).getAdapter().getCount());
		assertEquals("暂无杂志 请点击刷新", panel(home, R.id.rl_album));

		// A tap asks again.
		panelView(home, R.id.rl_album).performClick();
		// The tap replaces the panel with the loading message at once, before the request answers.
		assertNull(panel(home, R.id.rl_album));
		assertTrue(loading(home, R.id.rl_album));
		// The repeated request finds the category still empty, so the same panel returns and the
		// loading message is gone.
		until(() -> panel(home, R.id.rl_album) != null);
		assertFalse(loading(home, R.id.rl_album));
	}

	@Test
	public void offlineKeepsTheGridAndTipsToCheckTheNetwork() throws Exception {
		MainXiaoRenShuActivity home = home();
		// The network stays off for the rest of the test, so the second home() also starts
		// offline.
		Screens.network(null);
		// While offline, the tab click sends nothing: the old grid, the first tab's white selected
		// text and the absence of a panel all remain.
		tab(home, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) home.findViewById(R.id.gv_album);
		assertEquals(Arrays.asList(PAGE_ONE), titles(grid));
		assertEquals(home.getResources().getColor(R.color.white), tab(home, 0).getCurrentTextColor());
		assertEquals(Constant.CHECK_NETCONNECTION, tip(home));
		assertNull(panel(home, R.id.rl_album));

		// Starting offline: no albums, a retry panel and the same tip.
		MainXiaoRenShuActivity cold = home();
		assertEquals(0, ((GridView) cold.findViewById(R.id.gv_album)).getAdapter().getCount());
		assertEquals(cold.getString(R.string.load_fail) + " " + cold.getString(R.string.click_fresh), panel(cold, R.id.rl_album));
		assertEquals(Constant.CHECK_NETCONNECTION, tip(cold));
	}

	@Test
	public void serverFailureClearsTheGridAndTipsABadNetwork() throws Exception {
		MainXiaoRenShuActivity home = home();
		// With the server stopped, the category request fails, the grid is emptied and a retry
		// panel appears.
		server.stop();
		tab(home, 1).performClick();
		until(() -> panel(home, R.id.rl_album) != null);
		assertEquals(0, ((GridView) home.findViewById(R.id.gv_album)).getAdapter().getCount());
		assertEquals(Constant.NETWORK_BAD, tip(home));
		// Restarted at the end, so the server field again points at a running server.
		server = MagazineServer.startAsProxy();
	}

	// ---------------------------------------------------------------- the user's actions

	/** Opens the home screen as a later run does: the splash ad page starts it. */
	private MainXiaoRenShuActivity home() throws Exception {
		// The flag is committed before AdActivity is built, so it is already in place for
		// everything that screen does.
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("is_start", true).commit();
		// The ad screen is kept in screens so that tearDown stops it too. Building it starts the
		// home screen, whose intent is reused below.
		screens.add(Robolectric.buildActivity(AdActivity.class).setup());
		Intent intent = started(MainXiaoRenShuActivity.class);
		ActivityController<MainXiaoRenShuActivity> c = Robolectric.buildActivity(MainXiaoRenShuActivity.class, intent).setup();
		screens.add(c);
		MainXiaoRenShuActivity home = c.get();
		RelativeLayout albums = (RelativeLayout) home.findViewById(R.id.rl_album);
		// The loading message view is removed from the album area once the first page has
		// answered.
		until(() -> albums.findViewById(R.id.tips_loading_msg) == null);
		// The user looks at it a moment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return home;
	}

	// ---------------------------------------------------------------- what the user sees

	private static TextView tab(Activity a, int i) {
		return (TextView) ((ViewGroup) a.findViewById(R.id.lv_classification)).getChildAt(i).findViewById(R.id.tv_classification);
	}

	private static int picture(ViewFlipper flipper, int i) {
		// Identifies a built-in banner by the resource its drawable was created from.
		return shadowOf(((ImageView) flipper.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** The ad_history rows as "ad_id:record_type". */
	private List<String> records() {
		// The banner test compares this list in order, so it depends on the order in which findAll
		// returns the rows.
		List<String> list = new ArrayList<String>();
		for (AdHistoryDBBean r : new AdHistoryDB(app).findAll()) {
			list.add(r.getAd_id() + ":" + r.getRecord_type());
		}
		return list;
	}
}
