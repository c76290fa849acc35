/*
 * Tests the screen that shows one kept page of an unpacked album: its title and local page, music
 * that stops on pause, the video placed from the page's JavaScript bridge, sharing, notes drawn
 * over the page, text size, and removing the favourite. keep inserts the favourites row and open
 * builds the intent with the extras the grid passes, both from the Album returned by
 * Screens.unpack. Several checks use helpers from AlbumReaderActivityTest, so the page URL, the
 * music player, the bridge calls and the stroke file are handled as in the reader.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.post;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.unpack;
import static velravo.vision.imagazine.Screens.until;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.widget.FullScreenVideoView;

/**
 * A kept page, opened from the favourites grid.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesDetailActivityTest extends Screens.WithServer {

	@Before
	public void setUp() {
		// Each test unpacks its own album into this cleared store, so no files carry over from
		// earlier tests.
		Screens.emptyStorage();
	}

	@Test
	public void keptPageShowsPlaysSharesAndIsTakenAway() throws Exception {
		Album album = unpack(app, "104");
		keep(album, 10402, 2);
		// The reader counted the favourite when the page was kept.
		post("updateShareTimes", "photo_id=10402&kbn=1");
		ActivityController<FavoritesDetailActivity> c = open(album, 10402, 2);
		FavoritesDetailActivity a = c.get();
		// The title joins the album title with the page number passed in the extras.
		assertEquals("地道战（第2页）", text(a, R.id.tv_title));
		assertEquals(AlbumReaderActivityTest.pageUrl("104", 2), loaded(a));
		assertTrue(AlbumReaderActivityTest.music().isPlaying());
		// Pausing the activity must stop the music; resume puts the screen back in the foreground
		// for the steps below.
		c.pause();
		assertFalse(AlbumReaderActivityTest.music().isPlaying());
		c.resume();

		// The page reports its video through the bridge once loaded; the player covers the video's box.
		WebView web = Screens.webView(a);
		// onPageFinished is called by hand on the client the screen installed, and the 300 ms idle
		// lets the work the screen posts afterwards run.
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		// The bridge reports one image and one video, then the video's box; the third field, 280,
		// becomes the player's width, and film.mp4 is played from the page's own video folder.
		AlbumReaderActivityTest.bridge(bridge, "getImageAndVideoCount", "1,1");
		AlbumReaderActivityTest.bridge(bridge, "videoLocation", "20,40,280,210,null,loop");
		shadowOf(Looper.getMainLooper()).idle();
		FullScreenVideoView video = (FullScreenVideoView) a.findViewById(R.id.fsvv_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(280, video.getLayoutParams().width);
		assertEquals(new File(DownLoadService.FILE_DIR, "104/2/video/film.mp4").getAbsolutePath(),
				shadowOf((VideoView) video.getChildAt(0)).getVideoURIString());
		assertEquals(R.drawable.btn_graffiti_unable, resId(a, R.id.iv_graffiti));

		Platform wechat = ShareSDK.getPlatform(app, Wechat.NAME);
		// lastShare is cleared first, so the assertions see only this share.
		wechat.lastShare = null;
		a.findViewById(R.id.iv_share).performClick();
		a.findViewById(R.id.iv_share_wchat).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("分享成功", tip(a));
		assertEquals("地道战", wechat.lastShare.getTitle());
		assertEquals(new File(DownLoadService.FILE_DIR, "104/cover/p2.png").getAbsolutePath(), wechat.lastShare.getImagePath());
		// The share count reaches the server in the background, hence the polling.
		until(() -> server.getShareCount("10402") == 1);

		// Removing the favourite finishes the screen and deletes the row; with a network the
		// server is told directly, so nothing is queued in SendFailDB.
		a.findViewById(R.id.iv_delete).performClick();
		assertTrue(a.isFinishing());
		assertTrue(new FavoritesDB(app).queryAll().isEmpty());
		until(() -> server.getFavouriteCount("10402") == 0);
		assertTrue(new SendFailDB(app).findAll().isEmpty());
	}

	@Test
	public void notesAreKeptBesideThePage() throws Exception {
		Album album = unpack(app, "101");
		keep(album, 10102, 2);
		FavoritesDetailActivity a = open(album, 10102, 2).get();
		a.findViewById(R.id.iv_graffiti).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fingerPaint).getVisibility());
		// One stroke is drawn, so after saving, paint.txt holds exactly one stroke and tuya.jpg
		// holds the drawing.
		AlbumReaderActivityTest.stroke(a, 60, 200, 200, 260);
		a.findViewById(R.id.btn_draw_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存成功", tip(a));
		assertTrue(new File(DownLoadService.FILE_DIR, "101/2/image/tuya.jpg").length() > 0);
		assertEquals(1, AlbumReaderActivityTest.strokes(new File(DownLoadService.FILE_DIR, "101/2/image/paint.txt")).length());
		a.findViewById(R.id.btn_draw_exit).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.fingerPaint).getVisibility());
		// After leaving notes, the page is reloaded with the saved drawing on it.
		assertTrue(loaded(a).contains("image/tuya.jpg"));
	}

	@Test
	public void notesOnAPageWithoutAnImageFolderOpenAndCannotBeSaved() throws Exception {
		Album album = unpack(app, "101");
		keep(album, 10102, 2);
		File images = new File(DownLoadService.FILE_DIR, "101/2/image");
		// page2.png is deleted first because File.delete removes a directory only when it is
		// empty.
		new File(images, "page2.png").delete();
		images.delete();
		FavoritesDetailActivity a = open(album, 10102, 2).get();
		a.findViewById(R.id.iv_graffiti).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fingerPaint).getVisibility());
		a.findViewById(R.id.btn_draw_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Notes still open, but saving has no folder to write to and reports failure.
		assertEquals("保存失败", tip(a));
	}

	@Test
	public void aPhoneLinkWithoutADialerIsIgnored() throws Exception {
		Album album = unpack(app, "101");
		keep(album, 10102, 2);
		Screens.phoneLinkWithoutADialer(open(album, 10102, 2).get());
	}

	@Test
	public void textSizeOfATextModePageIsKeptForTheReader() throws Exception {
		Album album = unpack(app, "107");
		keep(album, 10701, 1);
		FavoritesDetailActivity a = open(album, 10701, 1).get();
		// On album 107's text-mode page the notes button shows the text-size bar.
		a.findViewById(R.id.iv_graffiti).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_text_size).getVisibility());
		a.findViewById(R.id.iv_text_size_large).performClick();
		assertEquals(TextSize.LARGER, ((WebView) a.findViewById(R.id.webview)).getSettings().getTextSize());
		assertEquals(R.drawable.text_size_large_pressed, resId(a, R.id.iv_text_size_large));
		assertEquals(R.drawable.text_size_normal, resId(a, R.id.iv_text_size_normal));

		// A reader opened afterwards also shows LARGER, so the chosen size outlives this screen.
		AlbumReaderActivity reader = AlbumReaderActivityTest.open(album).get();
		assertEquals(TextSize.LARGER, ((WebView) reader.findViewById(R.id.webview)).getSettings().getTextSize());
	}

	@Test
	public void takingAwayWithoutANetworkIsQueued() throws Exception {
		Album album = unpack(app, "101");
		keep(album, 10101, 1);
		FavoritesDetailActivity a = open(album, 10101, 1).get();
		// The network is cut after opening, so it is the removal itself that finds no connection.
		Screens.network(null);
		a.findViewById(R.id.iv_delete).performClick();
		assertTrue(a.isFinishing());
		assertTrue(new FavoritesDB(app).queryAll().isEmpty());
		List<SendFailDBBean> queued = new SendFailDB(app).findAll();
		assertEquals(1, queued.size());
		// The queued row keeps the photo id with send type 3.
		assertEquals(10101, queued.get(0).getAlbum_photo_id());
		assertEquals(3, queued.get(0).getSend_type());
	}

	// ---------------------------------------------------------------- helpers

	/** A page kept as the reader keeps it. */
	private void keep(Album album, int photoId, int page) {
		FavoritesDBBean bean = new FavoritesDBBean();
		bean.setPhoto_id(photoId);
		// Album ids are strings on Album but ints in the favourites row, hence the parse.
		bean.setAlbum_id(Integer.parseInt(album.getAlbum_id()));
		bean.setPage_number(page);
		bean.setPhoto_cover("p" + page + ".png");
		bean.setFavorite_time("2026-12-01 10:00:00");
		new FavoritesDB(app).insert(bean);
	}

	/** The page with the extras the favourites grid gives it. */
	private ActivityController<FavoritesDetailActivity> open(Album album, int photoId, int page) {
		// photo_id goes as a string and page_number as an int, matching what the grid sends.
		Intent intent = new Intent(app, FavoritesDetailActivity.class).putExtra("direction", album.getDirection())
				.putExtra("album_id", album.getAlbum_id()).putExtra("photo_id", Integer.toString(photoId))
				.putExtra("fullscreen", album.getFullscreen()).putExtra("shop_id", Constant.SHOP_ID).putExtra("page_number", page)
				.putExtra("desc", album.getDesc()).putExtra("photo_cover", "p" + page + ".png");
		return Robolectric.buildActivity(FavoritesDetailActivity.class, intent).setup();
	}
}
