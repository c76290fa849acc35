package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import net.tsz.afinal.http.AjaxParams;
import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.LaudDB;
import velravo.vision.imagazine.db.bean.LaudDBBean;
import velravo.vision.imagazine.server.MagazineServer;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.service.DownLoadServiceTest;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;

/**
 * The album detail screen: the album and its counts, the like, the download to the reader and the
 * related albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

	private MagazineServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = MagazineServer.startAsProxy();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheAlbumItsCountsAndThatThisDeviceLikedIt() throws Exception {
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
		onText((TextView) a.findViewById(R.id.tv_laud), () -> played.add(like.getAnimation()));

		like.performClick();
		Launch.until(() -> "13个".equals(text(a, R.id.tv_laud)));
		assertEquals(13, server.getGoodCount("101"));
		assertTrue(lauds.isLauded(101));
		assertEquals(R.drawable.btn_laud_pressed, resId(a, R.id.iv_laud));
		assertTrue(played.get(0) instanceof ScaleAnimation);
		Launch.until(() -> like.isClickable());

		a.findViewById(R.id.tv_laud).performClick();
		Launch.until(() -> "12个".equals(text(a, R.id.tv_laud)));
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
		List<String> shown = record(button, (TextView) a.findViewById(R.id.tv_process));
		// The zip comes slowly (9000 bytes, then a byte each 50 ms), so that the pause lands mid-way.
		String url = Constant.getUrlZip(Constant.SHOP_ID, "101", "101.zip");
		byte[] zip = readAll(url);
		ServerSocket slow = DownLoadServiceTest.slowServer(zip, 9000);
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));

		button.performClick();
		assertEquals("暂  停", button.getText().toString());
		assertEquals(R.drawable.download_status_loading, resId(a, R.id.iv_status));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(url, start.getStringExtra("url"));
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, start).create()
				.startCommand(0, 1);
		Launch.until(() -> bar.getProgress() >= 9000);
		assertEquals(zip.length, bar.getMax());

		button.performClick();
		assertEquals("继  续", button.getText().toString());
		assertEquals(R.drawable.download_status_pause, resId(a, R.id.iv_status));
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(2, new AlbumDB(app).query(101).getStatus());
		File part = new File(DownLoadService.FILE_DIR.getParentFile(), "packege/101.zip");
		File info = new File(part.getPath() + ".info");
		Launch.until(() -> info.exists() && read(info).equals(String.valueOf(part.length())));
		slow.close();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		shown.clear();
		button.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		Launch.until(() -> new AlbumDB(app).query(101).getStatus() == 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂  停", shown.get(0));
		assertEquals(Arrays.asList("100.0 %", "展  开", "展开中...", "阅  读"), shown.subList(shown.size() - 4, shown.size()));
		assertTrue(button.isClickable());
		assertEquals(View.GONE, bar.getVisibility());

		button.performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(AlbumReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(Arrays.asList("0", "1", "101", "101", Constant.SHOP_ID),
				Arrays.asList(reader.getStringExtra("fullscreen"), reader.getStringExtra("direction"),
						reader.getStringExtra("filename"), reader.getStringExtra("album_id"), reader.getStringExtra("shop_id")));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void relatedStripListsTheCategorysAlbumsScrollsAndShowsATappedOneInPlace() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		a.findViewById(R.id.btn_i_know).performClick();
		View strip = a.findViewById(R.id.lv_recommended);
		Launch.until(() -> shownTitles(a).size() == 3);
		assertEquals(Arrays.asList("西游记·大闹天宫", "地道战", "孟姜女"), shownTitles(a));

		a.findViewById(R.id.btn_arrow_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("地道战", "孟姜女", "海底两万里"), shownTitles(a));
		a.findViewById(R.id.btn_arrow_left).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("西游记·大闹天宫", "地道战", "孟姜女"), shownTitles(a));

		// A finger taps the first album of the strip.
		int[] at = new int[2];
		strip.getLocationInWindow(at);
		View first = ((ViewGroup) strip).getChildAt(0);
		tap(a, at[0] + first.getWidth() / 2, at[1] + first.getHeight() / 2);
		assertEquals("西游记·大闹天宫", text(a, R.id.tv_top_title));
		Launch.until(() -> "2条留言".equals(text(a, R.id.tv_message)) && shownTitles(a).size() == 1);
		assertEquals("41次", text(a, R.id.tv_download_times));
		assertEquals("25个", text(a, R.id.tv_laud));
		assertEquals(Arrays.asList("三国演义·桃园结义"), shownTitles(a));
		assertEquals("西游记·大闹天宫", App.getIns().getAlbum().getTitle());
	}

	@Test
	public void shelfAlbumShowsItsSavedStatusAndAnAlbumAloneInItsCategoriesHasNoRelatedOnes() throws Exception {
		Album album = album("103");
		AlbumDB albums = new AlbumDB(app);
		albums.update(album);
		albums.updateStatus("103", 2);
		albums.updateProgress("103", 1000, 425);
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
		assertEquals("暂无杂志", ((TextView) related.findViewById(R.id._tv_fail)).getText().toString());
	}

	@Test
	public void withoutANetworkEachActionTipsAndTheStripCanBeRetried() throws Exception {
		Album album = album("101");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AlbumDetailActivity a = open(album, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.CHECK_NETCONNECTION, text(a, R.id.tv_tips_base));
		assertEquals("0条留言", text(a, R.id.tv_message));

		a.findViewById(R.id.btn_download).performClick();
		a.findViewById(R.id.btn_preview).performClick();
		a.findViewById(R.id.iv_laud).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下  载", text(a, R.id.btn_download));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.findViewById(R.id.iv_laud).isClickable());
		assertEquals(12, server.getGoodCount("101"));

		shadowOf(cm).setActiveNetworkInfo(network);
		View related = a.findViewById(R.id.rl_recommended);
		((View) related.findViewById(R.id._tv_fail).getParent()).performClick();
		Launch.until(() -> shownTitles(a).size() == 3);
	}

	@Test
	public void failedDownloadTipsAndOffersToResumeAndAFailedLikeChangesNothing() throws Exception {
		AlbumDetailActivity a = open(album("101"), 0);
		loaded(a);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

		a.findViewById(R.id.btn_download).performClick();
		Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Launch.until(() -> "继  续".equals(text(a, R.id.btn_download)));
		assertEquals(Constant.NETWORK_BAD, text(a, R.id.tv_tips_base));
		assertEquals(R.drawable.download_status_pause, resId(a, R.id.iv_status));
		assertEquals(2, new AlbumDB(app).query(101).getStatus());

		a.findViewById(R.id.iv_laud).performClick();
		Launch.until(() -> a.findViewById(R.id.iv_laud).isClickable());
		assertEquals("12个", text(a, R.id.tv_laud));
		assertFalse(new LaudDB(app).isLauded(101));
		assertEquals(R.drawable.btn_laud_normal, resId(a, R.id.iv_laud));
	}

	/**
	 * The albums that getAlbumList gives for all categories, as the home screen parses them.
	 */
	static Album album(String id) throws Exception {
		final List<Album> albums = new ArrayList<Album>();
		AjaxParams params = new AjaxParams();
		params.put("shop_id", Constant.SHOP_ID);
		params.put("kbn", "2");
		params.put("category_cd", "0");
		params.put("page", "1");
		HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=getAlbumList", params,
				new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
					@Override
					public void onSucceed(GetAlbumList t) {
						albums.addAll(t.getAlbum_list());
					}
				});
		Launch.until(() -> !albums.isEmpty());
		for (Album album : albums) {
			if (album.getAlbum_id().equals(id)) {
				return album;
			}
		}
		throw new AssertionError("no album " + id);
	}

	/**
	 * The detail screen as the home screen (is_main 0) or the shelf (1) opens it.
	 */
	static AlbumDetailActivity open(Album album, int isMain) throws Exception {
		App.getIns().setAlbum(album);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra("shop_id", Constant.SHOP_ID).putExtra("is_main", isMain);
		return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
	}

	/** Waits for the counts, the related strip and the cover from the server. */
	static void loaded(AlbumDetailActivity a) throws Exception {
		ImageView cover = (ImageView) a.findViewById(R.id.iv_album);
		Launch.until(() -> !"0个".equals(text(a, R.id.tv_laud))
				&& (!shownTitles(a).isEmpty() || a.findViewById(R.id.rl_recommended).findViewById(R.id._tv_fail) != null)
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	static int resId(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A quick tap of a finger at x, y of the window, and the moment a list takes to show the press. */
	static void tap(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
	}

	/** Titles of the related albums in sight. */
	private static List<String> shownTitles(AlbumDetailActivity a) {
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.lv_recommended);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			View item = strip.getChildAt(i);
			if (item.getRight() > 0 && item.getLeft() < strip.getWidth()) {
				titles.add(((TextView) item.findViewById(R.id.tv_imagazine)).getText().toString());
			}
		}
		return titles;
	}

	/** Records each new text of the views, in order. */
	static List<String> record(TextView... views) {
		List<String> shown = new ArrayList<String>();
		for (TextView v : views) {
			onText(v, () -> {
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(v.getText().toString())) {
					shown.add(v.getText().toString());
				}
			});
		}
		return shown;
	}

	/** Runs the action after each change of the view's text. */
	static void onText(TextView v, Runnable action) {
		v.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				action.run();
			}
		});
	}

	private static byte[] readAll(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
