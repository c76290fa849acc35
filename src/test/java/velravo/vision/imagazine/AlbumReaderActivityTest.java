/*
 * Tests the album reader on albums that unpack(app, id) places under DownLoadService.FILE_DIR,
 * opened through open() with the extras the album screen passes. Each test works the screen with
 * clicks, swipes, finger strokes and main-looper time. It then checks the views, the URL last
 * loaded (compared with pageUrl), the local databases, shared preferences and the counts kept by
 * the server field. setUp marks the one-time tip as seen, so only a test that clears those
 * preferences gets the tip. The helpers at the end build touch gestures, read paint.txt as JSON,
 * and use reflection to reach MusicUtil's static player and the WebView's JavaScript bridge.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.swipe;
import static velravo.vision.imagazine.Screens.tap;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.unpack;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.MusicUtil;
import velravo.vision.imagazine.widget.FullScreenVideoView;
import velravo.vision.imagazine.widget.PageTurnView;

/**
 * The reader, opened on an album downloaded and unpacked from the stand-in server, as the album screen's "阅读" opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumReaderActivityTest extends Screens.WithServer {

	@Before
	public void setUp() {
		// DownLoadService.FILE_DIR is fixed once per run, the emulated storage once per test: the reader uses both.
		Screens.emptyStorage();
		// A reader who has seen the one-time tip.
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("first_read", true).commit();
	}

	@Test
	public void readingOpensTheLastPageTurnsPagesAndTogglesTheBars() throws Exception {
		// Clearing start_mode removes first_read, so this reader shows the tip that setUp would
		// otherwise mark as seen.
		app.getSharedPreferences("start_mode", 0).edit().clear().commit();
		Album album = unpack(app, "101");
		// With page 2 stored as read, the reader opens on page 2 instead of page 1, as the index
		// and the loaded URL below show.
		new AlbumDB(app).updateRead_page(101, 2);
		AlbumReaderActivity a = open(album).get();

		// The one-time tip holds the page until it is acknowledged.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_prompt).getVisibility());
		assertEquals(R.drawable.img_prompt_book_tips, resId(a, R.id.iv_prompt));
		// A swipe while the tip is up leaves the page at 2.
		swipe(a, 0.9f, 0.1f);
		assertEquals("2 / 3", text(a, R.id.tv_pageindex));
		a.findViewById(R.id.btn_i_know).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_prompt).getVisibility());
		// Acknowledging the tip writes the same flag that setUp writes for the other tests.
		assertTrue(app.getSharedPreferences("start_mode", 0).getBoolean("first_read", false));
		assertEquals(pageUrl("101", 2), loaded(a));

		// Each turn stores the new page in AlbumDB: 3 after this forward swipe and 2 after the
		// backward one below.
		swipe(a, 0.9f, 0.1f);
		// The page-turn view is visible straight after the swipe and gone after one second of
		// looper time.
		assertEquals(View.VISIBLE, pageTurn(a).getVisibility());
		assertEquals("3 / 3", text(a, R.id.tv_pageindex));
		assertEquals(pageUrl("101", 3), loaded(a));
		assertEquals(3, new AlbumDB(app).query(101).getRead_page());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, pageTurn(a).getVisibility());
		swipe(a, 0.1f, 0.9f);
		assertEquals("2 / 3", text(a, R.id.tv_pageindex));
		assertEquals(2, new AlbumDB(app).query(101).getRead_page());

		// The bars hide by themselves; a tap brings them back, the next tap hides them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, a.findViewById(R.id.rl_topbar).getVisibility());
		// Each tap gets a second of looper time before the bars are checked, and the two taps are
		// that second apart.
		tap(a, a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_topbar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottombar).getVisibility());
		tap(a, a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.rl_bottombar).getVisibility());
	}

	@Test
	public void catalogueEntryJumpsToItsPage() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "102")).get();
		a.findViewById(R.id.iv_directory).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_menu).getVisibility());
		ListView menu = (ListView) a.findViewById(R.id.list_menu);
		// Album 102 has three catalogue entries over four pages; the entry at position 1 points at
		// page 3.
		assertEquals(3, menu.getAdapter().getCount());
		View entry = menu.getAdapter().getView(1, null, menu);
		assertEquals("大闹天宫", text(entry, R.id.tv_title));
		assertEquals("3", text(entry, R.id.tv_page));

		// Clicking the entry at position 1 closes the menu and loads page 3; the idle lets the
		// posted jump run.
		menu.performItemClick(entry, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.ll_menu).getVisibility());
		assertEquals("3 / 4", text(a, R.id.tv_pageindex));
		assertEquals(pageUrl("102", 3), loaded(a));
	}

	@Test
	public void albumWithoutACatalogueHasTheFirstPageButton() throws Exception {
		// Album 103 has no catalogue, so the directory button is hidden and the first-page button
		// takes its place.
		AlbumReaderActivity a = open(unpack(app, "103")).get();
		assertEquals(View.GONE, a.findViewById(R.id.iv_directory).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pagefirst).getVisibility());
		a.findViewById(R.id.tv_pagefirst).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On page 1 the button only shows a tip and leaves the page where it is.
		assertEquals("当前已是第一页", tip(a));
		assertEquals("1 / 2", text(a, R.id.tv_pageindex));

		swipe(a, 0.9f, 0.1f);
		assertEquals("2 / 2", text(a, R.id.tv_pageindex));
		// From page 2 the same button goes back to page 1 and loads its index.html.
		a.findViewById(R.id.tv_pagefirst).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 / 2", text(a, R.id.tv_pageindex));
		assertEquals(pageUrl("103", 1), loaded(a));
	}

	@Test
	public void favouriteKeepsThePageAndTellsTheServer() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "101")).get();
		swipe(a, 0.9f, 0.1f);
		// The favourite is taken on page 2, which is why the kept row holds photo 10102, album
		// 101, page 2 and the picture p2.png.
		a.findViewById(R.id.iv_favorites).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已收藏", tip(a));
		List<FavoritesDBBean> kept = new FavoritesDB(app).queryAll();
		assertEquals(1, kept.size());
		assertEquals(Arrays.asList(10102, 101, 2, "p2.png"), Arrays.<Object>asList(kept.get(0).getPhoto_id(),
				kept.get(0).getAlbum_id(), kept.get(0).getPage_number(), kept.get(0).getPhoto_cover()));
		// The server call runs off the main thread, so the count is polled; an empty SendFailDB
		// shows that nothing was queued for later.
		until(() -> server.getFavouriteCount("10102") == 1);
		assertTrue(new SendFailDB(app).findAll().isEmpty());
	}

	@Test
	public void favouriteWithoutANetworkIsQueued() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "101")).get();
		// With no network, the favourite is still kept locally and shows the same tip.
		Screens.network(null);
		a.findViewById(R.id.iv_favorites).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已收藏", tip(a));
		assertEquals(1, new FavoritesDB(app).queryAll().size());
		List<SendFailDBBean> queued = new SendFailDB(app).findAll();
		assertEquals(1, queued.size());
		// The failed send is queued for photo 10101 (page 1) with send type 2, and the server
		// count stays at 0.
		assertEquals(10101, queued.get(0).getAlbum_photo_id());
		assertEquals(2, queued.get(0).getSend_type());
		assertEquals(0, server.getFavouriteCount("10101"));
	}

	@Test
	public void eachPlatformSharesTheAlbumAndThePagePicture() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "101")).get();
		String cover = new File(DownLoadService.FILE_DIR, "101/cover/p1.png").getAbsolutePath();
		String text = "《三国演义·桃园结义》刘备、关羽、张飞在桃园结为兄弟，共图大业。更多精彩点击" + Constant.APP_URL;
		int[] buttons = { R.id.iv_share_wchat, R.id.iv_share_wchat_friend, R.id.iv_share_qq, R.id.iv_share_sina,
				R.id.iv_share_renren, R.id.iv_share_douban };
		String[] names = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME, Renren.NAME, Douban.NAME };
		for (int i = 0; i < buttons.length; i++) {
			// Clearing lastShare first means each check below sees only the share made by this
			// loop.
			ShareSDK.getPlatform(app, names[i]).lastShare = null;
			// Every button click hides the share panel (INVISIBLE), so the panel is opened again
			// before each platform.
			a.findViewById(R.id.iv_share).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.ll_share).getVisibility());
			a.findViewById(buttons[i]).performClick();
			assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_share).getVisibility());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("分享成功", tip(a));
		// The first platform gets title and summary, the second puts both into its text, the third
		// adds the app URL as its title link, and the last three get the summary followed by the
		// app URL as text.
		String[][] shared = {
				{ "三国演义·桃园结义", "刘备、关羽、张飞在桃园结为兄弟，共图大业。", null },
				{ "《三国演义·桃园结义》刘备、关羽、张飞在桃园结为兄弟，共图大业。", null, null },
				{ "三国演义·桃园结义", "刘备、关羽、张飞在桃园结为兄弟，共图大业。", Constant.APP_URL },
				{ "三国演义·桃园结义", text, null }, { "三国演义·桃园结义", text, null }, { "三国演义·桃园结义", text, null } };
		for (int i = 0; i < names.length; i++) {
			ShareParams p = ShareSDK.getPlatform(app, names[i]).lastShare;
			assertEquals(names[i], Arrays.asList(shared[i]), Arrays.asList(p.getTitle(), p.getText(), p.getTitleUrl()));
			// Every platform gets the cover picture of page 1 from 101/cover/p1.png.
			assertEquals(names[i], cover, p.getImagePath());
		}
		// Six shares of page 1 make six reports for photo 10101, polled because they are sent
		// asynchronously.
		until(() -> server.getShareCount("10101") == 6);
	}

	@Test
	public void shareTakesTheNotePictureAndNeedsANetwork() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "101")).get();
		a.findViewById(R.id.iv_graffiti).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once a note has been drawn and saved on page 1, a share takes the note picture tuya.jpg
		// instead of the cover.
		stroke(a, 60, 200, 200, 260);
		a.findViewById(R.id.btn_draw_save).performClick();
		a.findViewById(R.id.btn_draw_exit).performClick();
		Platform sina = ShareSDK.getPlatform(app, SinaWeibo.NAME);
		a.findViewById(R.id.iv_share_sina).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(new File(DownLoadService.FILE_DIR, "101/1/image/tuya.jpg").getAbsolutePath(), sina.lastShare.getImagePath());
		until(() -> server.getShareCount("10101") == 1);

		// With lastShare reset, the assertNull below shows that no share went out once the network
		// was gone.
		sina.lastShare = null;
		Screens.network(null);
		a.findViewById(R.id.iv_share_sina).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Constant.CHECK_NETCONNECTION, tip(a));
		assertNull(sina.lastShare);
		// The count stays at 1 from the earlier share: nothing is reported without a network.
		assertEquals(1, server.getShareCount("10101"));
	}

	@Test
	public void textSizeIsSetMarkedAndKept() throws Exception {
		Album album = unpack(app, "107");
		ActivityController<AlbumReaderActivity> c = open(album);
		AlbumReaderActivity a = c.get();
		WebView web = Screens.webView(a);
		// For album 107 the graffiti button shows the text-size icon, and the normal size is
		// marked at the start.
		assertEquals(R.drawable.btn_text_size, resId(a, R.id.iv_graffiti));
		assertEquals(R.drawable.text_size_normal_pressed, resId(a, R.id.iv_text_size_normal));
		a.findViewById(R.id.iv_graffiti).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_text_size).getVisibility());

		// "Larger" sets the WebView to LARGEST, moves the pressed mark onto its button and stores
		// 2 under text_size in webview_setting.
		a.findViewById(R.id.iv_text_size_larger).performClick();
		assertEquals(TextSize.LARGEST, web.getSettings().getTextSize());
		assertEquals(R.drawable.text_size_normal, resId(a, R.id.iv_text_size_normal));
		assertEquals(R.drawable.text_size_larger_pressed, resId(a, R.id.iv_text_size_larger));
		assertEquals(2, app.getSharedPreferences("webview_setting", 0).getInt("text_size", 0));
		swipe(a, 0.9f, 0.1f);
		assertEquals(pageUrl("107", 2), loaded(a));
		// The size holds on the next page.
		assertEquals(TextSize.LARGEST, web.getSettings().getTextSize());

		// After the reader is destroyed and opened again, the stored size sets the WebView and the
		// mark.
		c.pause().stop().destroy();
		a = open(album).get();
		assertEquals(TextSize.LARGEST, ((WebView) a.findViewById(R.id.webview)).getSettings().getTextSize());
		assertEquals(R.drawable.text_size_larger_pressed, resId(a, R.id.iv_text_size_larger));
	}

	@Test
	public void notesAreDrawnUndoneSavedReloadedAndDeleted() throws Exception {
		AlbumReaderActivity a = open(unpack(app, "101")).get();
		File tuya = new File(DownLoadService.FILE_DIR, "101/1/image/tuya.jpg");
		File paint = new File(DownLoadService.FILE_DIR, "101/1/image/paint.txt");
		a.findViewById(R.id.iv_graffiti).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fingerPaint).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_topbar).getVisibility());
		// Delete and undo show as unavailable until there is something to delete or undo.
		assertEquals(R.drawable.btn_draw_delete_unable, resId(a, R.id.btn_draw_delete));
		assertEquals(R.drawable.btn_draw_reverse_unable, resId(a, R.id.btn_draw_reverse));

		stroke(a, 60, 200, 200, 260);
		stroke(a, 60, 300, 200, 360);
		assertEquals(R.drawable.btn_draw_reverse, resId(a, R.id.btn_draw_reverse));
		// Two strokes and one undo leave one stroke; saving writes tuya.jpg and a paint.txt that
		// holds that one stroke.
		a.findViewById(R.id.btn_draw_reverse).performClick();
		a.findViewById(R.id.btn_draw_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存成功", tip(a));
		assertTrue(tuya.length() > 0);
		assertEquals(1, strokes(paint).length());
		assertEquals(R.drawable.btn_draw_delete, resId(a, R.id.btn_draw_delete));

		a.findViewById(R.id.btn_draw_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.fingerPaint).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_topbar).getVisibility());
		// After leaving the note layer, the page loaded in the WebView refers to the saved
		// image/tuya.jpg.
		assertTrue(loaded(a).contains("image/tuya.jpg"));

		// Opened again, the layer holds the saved stroke: saving untouched keeps it.
		a.findViewById(R.id.iv_graffiti).performClick();
		a.findViewById(R.id.btn_draw_save).performClick();
		assertEquals(1, strokes(paint).length());
		a.findViewById(R.id.btn_draw_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除所有批注吗？", shadowOf(ask).getMessage().toString());
		// Confirming removes both the picture and the stroke file, and delete becomes unavailable
		// again.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tuya.exists() || paint.exists());
		assertEquals(R.drawable.btn_draw_delete_unable, resId(a, R.id.btn_draw_delete));
	}

	@Test
	public void notesOnAPageWithoutAnImageFolderOpenAndCannotBeSaved() throws Exception {
		Album album = unpack(app, "101");
		File images = new File(DownLoadService.FILE_DIR, "101/1/image");
		// Page 1's image folder is emptied and then removed, because File.delete does not remove a
		// folder that still has files in it.
		for (File f : images.listFiles()) {
			f.delete();
		}
		images.delete();
		AlbumReaderActivity a = open(album).get();
		a.findViewById(R.id.iv_graffiti).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fingerPaint).getVisibility());
		a.findViewById(R.id.btn_draw_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without the folder the note layer still opens, but saving reports failure.
		assertEquals("保存失败", tip(a));
	}

	@Test
	public void aPhoneLinkWithoutADialerIsIgnored() throws Exception {
		Screens.phoneLinkWithoutADialer(open(unpack(app, "101")).get());
	}

	/**
	 * Album 104 has background music and a video on page 2. The Robolectric WebView runs no page
	 * script, so the test calls onPageFinished and the bridge methods itself.
	 */
	@Test
	public void musicPlaysWithTheScreenAndAVideoPageGetsThePlayer() throws Exception {
		ActivityController<AlbumReaderActivity> c = open(unpack(app, "104"));
		AlbumReaderActivity a = c.get();
		MediaPlayer music = music();
		assertTrue(music.isPlaying());
		// Pausing the screen pauses the music, and resuming starts it again.
		c.pause();
		assertFalse(music.isPlaying());
		c.resume();
		assertTrue(music.isPlaying());

		// Page 2 holds a video: the page's script reports it to the bridge once the page has loaded.
		swipe(a, 0.9f, 0.1f);
		WebView web = Screens.webView(a);
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After the page has finished, the reader loads script that calls local_obj.videoLocation.
		assertTrue(loaded(a).contains("local_obj.videoLocation"));
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		bridge(bridge, "getImageAndVideoCount", "1,1");
		// The first four fields place the video box: left 20, top 40, width 280 and height 210, as
		// the layout checks below show.
		bridge(bridge, "videoLocation", "20,40,280,210,null,loop");
		shadowOf(Looper.getMainLooper()).idle();
		// A page with a video disables the graffiti button.
		assertEquals(R.drawable.btn_graffiti_unable, resId(a, R.id.iv_graffiti));
		assertFalse(a.findViewById(R.id.iv_graffiti).isClickable());
		FullScreenVideoView video = (FullScreenVideoView) a.findViewById(R.id.fsvv_video);
		VideoView player = (VideoView) video.getChildAt(0);
		assertEquals(View.VISIBLE, video.getVisibility());
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) video.getLayoutParams();
		assertEquals(Arrays.asList(20, 40, 280, 210), Arrays.asList(box.leftMargin, box.topMargin, box.width, box.height));
		assertEquals(new File(DownLoadService.FILE_DIR, "104/2/video/film.mp4").getAbsolutePath(), shadowOf(player).getVideoURIString());

		// A tap on the video shows its controls: play, seek, full screen.
		tap(a, 150, 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_controller).getVisibility());
		a.findViewById(R.id.iv_video_play).performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.ic_media_pause, resId(a, R.id.iv_video_play));
		// The progress timer polls the player every 500 ms, on a thread of its own.
		shadowOf(player).setDuration(2000);
		SeekBar seek = (SeekBar) a.findViewById(R.id.pb_video_persent);
		// The seek bar's maximum is set from another thread, so it is polled until it matches the
		// 2000 ms duration.
		until(() -> seek.getMax() == 2000);
		// Dragging to half the width seeks the player to the same position the bar shows.
		drag(seek, 0.5f);
		assertTrue(seek.getProgress() > 0);
		assertEquals(seek.getProgress(), player.getCurrentPosition());

		a.findViewById(R.id.iv_video_fullscreen).performClick();
		assertEquals(View.GONE, web.getVisibility());
		// In full screen the WebView is hidden, the box width becomes -1 (MATCH_PARENT) and
		// landscape is requested; the second click restores width 280 and portrait.
		assertEquals(-1, video.getLayoutParams().width);
		assertEquals(R.drawable.ic_media_fullscreen_exit, resId(a, R.id.iv_video_fullscreen));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.iv_video_fullscreen).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(280, video.getLayoutParams().width);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

		// The video pauses with the screen and plays on when it comes back.
		c.pause();
		assertFalse(player.isPlaying());
		c.resume();
		// The 600 ms idle lets the player start again after resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(player.isPlaying());
		c.pause().stop().destroy();
		// Destroying the reader leaves MusicUtil with no player.
		assertNull(music());
	}

	@Test
	public void aNewTrackOrNoneReleasesThePlayerBefore() throws Exception {
		Album album = unpack(app, "104");
		open(album);
		MediaPlayer first = music();
		// Playing again, even the same track, moves the old player to END and gives a new one that
		// plays.
		MusicUtil.play("104", album.getMusic(), app);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = music();
		assertTrue(second.isPlaying());
		// An empty track releases the current player and leaves none.
		MusicUtil.play("104", "", app);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		assertNull(music());
	}

	@Test
	public void pagesAreReadFromTheAlbumsFolderWhateverItsPackageIsCalled() throws Exception {
		Album album = unpack(app, "101");
		// open passes "taoyuan-jieyi" as the file name, yet the pages still load from the 101
		// folder that pageUrl builds.
		album.setPackage_file("taoyuan-jieyi.zip");
		AlbumReaderActivity a = open(album).get();
		assertEquals("1 / 3", text(a, R.id.tv_pageindex));
		assertEquals(pageUrl("101", 1), loaded(a));
	}

	// ---------------------------------------------------------------- helpers

	/** The reader with the extras the album screen's "阅读" gives it. */
	static ActivityController<AlbumReaderActivity> open(Album album) {
		// The file name is the package name cut at its last dot, e.g. "101.zip" gives "101"; a
		// name with no dot makes substring throw.
		String name = album.getPackage_file();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumReaderActivity.class)
				.putExtra("fullscreen", album.getFullscreen()).putExtra("direction", album.getDirection())
				.putExtra("filename", name.substring(0, name.lastIndexOf("."))).putExtra("album_id", album.getAlbum_id())
				.putExtra("shop_id", Constant.SHOP_ID);
		// setup() takes the activity through create, start and resume, so the reader is on screen
		// when it is returned.
		return Robolectric.buildActivity(AlbumReaderActivity.class, intent).setup();
	}

	static String pageUrl(String albumId, int page) {
		return "file:///" + new File(DownLoadService.FILE_DIR, albumId + "/" + page + "/index.html").getAbsolutePath();
	}

	static PageTurnView pageTurn(Activity a) {
		ViewGroup play = (ViewGroup) a.findViewById(R.id.layout_album_paly);
		// The page-turn view is taken to be the last child of layout_album_paly; any other view
		// there would throw a ClassCastException.
		return (PageTurnView) play.getChildAt(play.getChildCount() - 1);
	}

	/** A finger stroke on the page, from (x1, y1) to (x2, y2). */
	static void stroke(Activity a, float x1, float y1, float x2, float y2) {
		// One DOWN, four MOVEs at 20 ms steps on the fifths of the way, then UP at 100 ms; from
		// (60, 200) to (200, 260) the moves pass through x 88, 116, 144, 172 and y 212, 224, 236,
		// 248.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A finger drag on a seek bar from its start to the given part of its width. */
	static void drag(SeekBar bar, float part) {
		long t = SystemClock.uptimeMillis();
		// The drag runs along the bar's vertical middle and starts at x = 1, just inside its left
		// end; part 0.5 ends at half the width.
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * part, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * part, y, 0));
	}

	/** The strokes kept in paint.txt. */
	static JSONArray strokes(File paint) throws Exception {
		// The file is read as one UTF-8 JSON array whose length is the number of saved strokes.
		return new JSONArray(new String(Files.readAllBytes(paint.toPath()), "UTF-8"));
	}

	/** What the page's script calls on the reader's JavaScript bridge. */
	static void bridge(Object bridge, String method, String arg) throws Exception {
		// getMethod finds only public methods taking a single String; setAccessible lets invoke
		// work even if the bridge's class itself is not public.
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	/** The background music player MusicUtil holds. */
	static MediaPlayer music() throws Exception {
		// The static field is read with a null receiver; it is null when no player is held.
		Field f = MusicUtil.class.getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(null);
	}
}
