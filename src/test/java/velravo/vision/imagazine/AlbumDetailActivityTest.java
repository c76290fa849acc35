/*
 * Tests AlbumDetailActivity against the test server from Screens.WithServer, which also provides
 * app and server. Each test opens the screen through open(), usually waits through loaded() for
 * the counts, the related strip and the cover, and then drives clicks and polls with until() for
 * results that arrive from background work. The like tests compare the screen with the server's
 * count and with the local LaudDB table. The download test routes the zip through a slow socket
 * and a proxy, so that a pause lands mid-way. It then drives DownLoadService by hand with each
 * intent the screen sends, and checks the partial file, the saved status and the texts shown on
 * the way to the reader. Other tests cover an album saved on the shelf, a missing network and a
 * refused connection.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.album;
import static velravo.vision.imagazine.Screens.onText;
import static velravo.vision.imagazine.Screens.pictureWidth;
import static velravo.vision.imagazine.Screens.record;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.tap;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.until;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.LaudDB;
import velravo.vision.imagazine.db.bean.LaudDBBean;
import velravo.vision.imagazine.server.MagazineServer;
import velravo.vision.imagazine.service.DownLoadService;

/**
 * The album detail screen: the album and its counts, the like, the download to the reader and the
 * related albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest extends Screens.WithServer {

	@Test
	public void showsTheAlbumItsCountsAndThatThisDeviceLikedIt() throws Exception {
		// A saved like row for album 101 makes the screen show the pressed like icon, while the
		// like count itself still comes from the server.
		LaudDBBean laud = new LaudDBBean();
		laud.setAlbum_id(101);
		laud.setGood_time("2026-12-01 08:00:00");
		new LaudDB(app).insert(laud);
		AlbumDetailActivity a = open(album("101"), 0);
		loaded(a);

		assertEquals("三国演义·桃园结义", text(a, R.id.tv_top_title));
		assertEquals("刘备、关羽、张飞在桃园结为兄弟，共图大业。", text(a, R.id.tv_description));
		assertEquals("6条留言", text(a, R.id.tv_message));
		assertEquals("30次", text(a, R.id.tv_download_times));
		assertEquals("12个", text(a, R.id.tv_laud));
		assertEquals(R.drawable.btn_laud_pressed, resId(a, R.id.iv_laud));
		assertEquals("下  载", text(a, R.id.btn_download));
		assertEquals(R.drawable.download_status_new, resId(a, R.id.iv_status));
	}

	@Test
	public void tapLikesTheAlbumAndASecondTapTakesItBack() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		loaded(a);
		ImageView like = (ImageView) a.findViewById(R.id.iv_laud);
		LaudDB lauds = new LaudDB(app);
		assertEquals(R.drawable.btn_laud_normal, resId(a, R.id.iv_laud));
		// The count is set just after the icon's animation starts: keep what the icon plays then.
		List<Animation> played = new ArrayList<Animation>();
		// The like count text is set while the icon's animation runs, so keeping the animation at
		// each text change gives one entry per tap: index 0 for the like, index 1 for the undo.
		onText((TextView) a.findViewById(R.id.tv_laud), () -> played.add(like.getAnimation()));

		like.performClick();
		until(() -> "13个".equals(text(a, R.id.tv_laud)));
		// The like reaches both sides: the server count goes from 12 to 13 and LaudDB gains the
		// row.
		assertEquals(13, server.getGoodCount("101"));
		assertTrue(lauds.isLauded(101));
		assertEquals(R.drawable.btn_laud_pressed, resId(a, R.id.iv_laud));
		assertTrue(played.get(0) instanceof ScaleAnimation);
		// The second tap waits until the icon takes clicks again.
		until(() -> like.isClickable());

		// The second tap lands on the count text, not the icon; it takes the like back just the
		// same.
		a.findViewById(R.id.tv_laud).performClick();
		until(() -> "12个".equals(text(a, R.id.tv_laud)));
		assertEquals(12, server.getGoodCount("101"));
		assertFalse(lauds.isLauded(101));
		assertEquals(R.drawable.btn_laud_normal, resId(a, R.id.iv_laud));
		assertTrue(played.get(1) instanceof ScaleAnimation);
	}

	@Test
	public void downloadPausesResumesUnpacksAndOpensTheReader() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		loaded(a);
		TextView button = (TextView) a.findViewById(R.id.btn_download);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.pb_album);
		// record keeps every text the button and the progress label take, so short-lived states
		// can be checked afterwards.
		List<String> shown = record(button, (TextView) a.findViewById(R.id.tv_process));
		// The zip comes slowly (9000 bytes, then a byte each 50 ms), so that the pause lands mid-way.
		String url = Constant.getUrlZip(Constant.SHOP_ID, "101", "101.zip");
		// The whole zip is fetched from the test server first so the slow socket can serve the
		// same bytes.
		byte[] zip = MagazineServer.readAll(new URL(url).openStream());
		ServerSocket slow = Screens.slowServer(zip, 9000);
		Screens.proxyTo(slow.getLocalPort());

		button.performClick();
		assertEquals("暂  停", button.getText().toString());
		assertEquals(R.drawable.download_status_loading, resId(a, R.id.iv_status));
		// The tap only sends a start-service intent; the test builds DownLoadService itself and
		// gives it each intent in turn, with start ids 1, 2 and 3.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(url, start.getStringExtra("url"));
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, start).create()
				.startCommand(0, 1);
		until(() -> bar.getProgress() >= 9000);
		// The bar counts bytes, with its maximum set to the zip's length.
		assertEquals(zip.length, bar.getMax());

		button.performClick();
		assertEquals("继  续", button.getText().toString());
		assertEquals(R.drawable.download_status_pause, resId(a, R.id.iv_status));
		// After the pause, the album's saved status is 2, the same status that a shelf album
		// showing the resume label has.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(2, new AlbumDB(app).query(101).getStatus());
		File part = new File(DownLoadService.FILE_DIR.getParentFile(), "packege/101.zip");
		File info = new File(part.getPath() + ".info");
		// The partial zip sits in packege beside FILE_DIR, and its .info file holds the byte count
		// saved so far; the wait ends when that count matches the file's length.
		until(() -> info.exists() && read(info).equals(String.valueOf(part.length())));
		slow.close();
		// The slow socket closes and downloads go back to the full server, so the resume can
		// finish.
		Screens.proxyTo(server.getPort());

		// The list is cleared so it holds only the texts from the resume on.
		shown.clear();
		button.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		// The wait ends at saved status 5, reached only after the zip is unpacked; idling then
		// runs the screen updates still posted.
		until(() -> new AlbumDB(app).query(101).getStatus() == 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂  停", shown.get(0));
		// The last four texts step through full progress, the unpack label, unpacking and the read
		// label.
		assertEquals(Arrays.asList("100.0 %", "展  开", "展开中...", "阅  读"), shown.subList(shown.size() - 4, shown.size()));
		assertTrue(button.isClickable());
		assertEquals(View.GONE, bar.getVisibility());

		button.performClick();
		Intent reader = started(AlbumReaderActivity.class);
		assertEquals(Arrays.asList("0", "1", "101", "101", Constant.SHOP_ID),
				Arrays.asList(reader.getStringExtra("fullscreen"), reader.getStringExtra("direction"),
						reader.getStringExtra("filename"), reader.getStringExtra("album_id"), reader.getStringExtra("shop_id")));
		// Opening the reader sends no further intent to the download service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void relatedStripListsTheCategorysAlbumsScrollsAndShowsATappedOneInPlace() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		a.findViewById(R.id.btn_i_know).performClick();
		View strip = a.findViewById(R.id.lv_recommended);
		until(() -> shownTitles(a).size() == 3);
		assertEquals(Arrays.asList("西游记·大闹天宫", "地道战", "孟姜女"), shownTitles(a));

		// Each arrow moves the strip by one album; a second of idling lets the scroll settle
		// before the titles are read.
		a.findViewById(R.id.btn_arrow_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("地道战", "孟姜女", "海底两万里"), shownTitles(a));
		a.findViewById(R.id.btn_arrow_left).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("西游记·大闹天宫", "地道战", "孟姜女"), shownTitles(a));

		// A finger taps the first album of the strip.
		int[] at = new int[2];
		// The tap point is the middle of the strip's first child in window coordinates, so the
		// touch goes through normal dispatch.
		strip.getLocationInWindow(at);
		View first = ((ViewGroup) strip).getChildAt(0);
		tap(a, at[0] + first.getWidth() / 2, at[1] + first.getHeight() / 2);
		assertEquals("西游记·大闹天宫", text(a, R.id.tv_top_title));
		// The title changes at once, but the counts and the new strip come from the server, so the
		// test waits for both.
		until(() -> "2条留言".equals(text(a, R.id.tv_message)) && shownTitles(a).size() == 1);
		assertEquals("41次", text(a, R.id.tv_download_times));
		assertEquals("25个", text(a, R.id.tv_laud));
		assertEquals(Arrays.asList("三国演义·桃园结义"), shownTitles(a));
		// The tapped album also replaces the album kept in App.
		assertEquals("西游记·大闹天宫", App.getIns().getAlbum().getTitle());
	}

	@Test
	public void shelfAlbumShowsItsSavedStatusAndAnAlbumAloneInItsCategoriesHasNoRelatedOnes() throws Exception {
		Album album = album("103");
		AlbumDB albums = new AlbumDB(app);
		albums.update(album);
		albums.updateStatus("103", 2);
		// The saved 425 of 1000 shows as 42.5 % in the label and as 42 on the bar.
		albums.updateProgress("103", 1000, 425);
		// isMain 1 opens the screen as the shelf does, which changes the top-left label.
		AlbumDetailActivity a = open(album, 1);
		loaded(a);
		View related = a.findViewById(R.id.rl_recommended);

		assertEquals("书架", text(a, R.id.tv_top_left));
		assertEquals("0条留言", text(a, R.id.tv_message));
		assertEquals("9次", text(a, R.id.tv_download_times));
		assertEquals("继  续", text(a, R.id.btn_download));
		assertEquals("42.5 %", text(a, R.id.tv_process));
		assertEquals(42, ((ProgressBar) a.findViewById(R.id.pb_album)).getProgress());
		assertEquals(R.drawable.download_status_pause, resId(a, R.id.iv_status));
		// The failure text inside rl_recommended stands in for an empty related strip.
		assertEquals("暂无杂志", text(related, R.id._tv_fail));
	}

	@Test
	public void withoutANetworkEachActionTipsAndTheStripCanBeRetried() throws Exception {
		Album album = album("101");
		// network(null) removes the network and returns the previous one, which is put back later
		// in this test.
		NetworkInfo network = Screens.network(null);
		AlbumDetailActivity a = open(album, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.CHECK_NETCONNECTION, tip(a));
		assertEquals("0条留言", text(a, R.id.tv_message));

		a.findViewById(R.id.btn_download).performClick();
		a.findViewById(R.id.btn_preview).performClick();
		a.findViewById(R.id.iv_laud).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下  载", text(a, R.id.btn_download));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.findViewById(R.id.iv_laud).isClickable());
		// None of the three taps reached the server: the like count there stays at 12.
		assertEquals(12, server.getGoodCount("101"));

		Screens.network(network);
		View related = a.findViewById(R.id.rl_recommended);
		((View) related.findViewById(R.id._tv_fail).getParent()).performClick();
		until(() -> shownTitles(a).size() == 3);
	}

	@Test
	public void failedDownloadTipsAndOffersToResumeAndAFailedLikeChangesNothing() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		loaded(a);
		// Binding a socket and closing it yields a port with nothing listening, so the download's
		// connection fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Screens.proxyTo(closed.getLocalPort());

		a.findViewById(R.id.btn_download).performClick();
		Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// A failed download ends on the resume label with saved status 2 and the bad-network tip.
		until(() -> "继  续".equals(text(a, R.id.btn_download)));
		assertEquals(Constant.NETWORK_BAD, tip(a));
		assertEquals(R.drawable.download_status_pause, resId(a, R.id.iv_status));
		assertEquals(2, new AlbumDB(app).query(101).getStatus());

		a.findViewById(R.id.iv_laud).performClick();
		// A failed like frees the icon again and leaves the count, LaudDB and the icon as they
		// were.
		until(() -> a.findViewById(R.id.iv_laud).isClickable());
		assertEquals("12个", text(a, R.id.tv_laud));
		assertFalse(new LaudDB(app).isLauded(101));
		assertEquals(R.drawable.btn_laud_normal, resId(a, R.id.iv_laud));
	}

	/**
	 * The detail screen as the home screen (is_main 0) or the shelf (1) opens it.
	 */
	static AlbumDetailActivity open(Album album, int isMain) throws Exception {
		// The album goes into App and not into the intent, so it must be set before the activity
		// is built.
		App.getIns().setAlbum(album);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra("shop_id", Constant.SHOP_ID).putExtra("is_main", isMain);
		return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
	}

	/** Waits for the counts, the related strip and the cover from the server. */
	static void loaded(AlbumDetailActivity a) throws Exception {
		ImageView cover = (ImageView) a.findViewById(R.id.iv_album);
		// Ready means a like count other than zero, either related titles or the strip's failure
		// text, and a cover picture 60 wide.
		until(() -> !"0个".equals(text(a, R.id.tv_laud))
				&& (!shownTitles(a).isEmpty() || a.findViewById(R.id.rl_recommended).findViewById(R.id._tv_fail) != null)
				&& pictureWidth(cover) == 60);
	}

	/** Titles of the related albums in sight. */
	private static List<String> shownTitles(AlbumDetailActivity a) {
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.lv_recommended);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			View item = strip.getChildAt(i);
			// Only children overlapping the strip's width from 0 to its right edge count, so
			// titles scrolled out of sight are left out.
			if (item.getRight() > 0 && item.getLeft() < strip.getWidth()) {
				titles.add(text(item, R.id.tv_imagazine));
			}
		}
		return titles;
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			// An unreadable file gives an empty string, so until keeps polling instead of failing.
			return "";
		}
	}
}
