package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.tsz.afinal.http.AjaxParams;
import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.server.MagazineServer;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;

/**
 * What the screen tests read off a screen and do on it, as a user would, and the stand-in server they run against.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * A test against the stand-in server: the server runs as the JVM's HTTP proxy from before each test (before the
	 * test's own set-up) until after it (after the test's own tear-down).
	 */
	public abstract static class WithServer {

		/** The stand-in server; a test that stops it for good sets it to null. */
		protected MagazineServer server;
		protected Application app;

		@Before
		public void startServer() throws Exception {
			server = MagazineServer.startAsProxy();
			app = RuntimeEnvironment.getApplication();
		}

		@After
		public void stopServer() {
			// A test that stopped the server itself has set this to null.
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Points the JVM's HTTP proxy at that port: the stand-in's, or a test's own socket. */
	static void proxyTo(int port) {
		// Only the port changes; the proxy host is left as it was.
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Waits for the HTTP threads until the check holds, running the main looper in between. */
	public static void until(Callable<Boolean> check) throws Exception {
		// The check runs before the first sleep, so a check that already holds costs nothing. 500
		// rounds of 10 ms give about five seconds at most.
		for (int i = 0; i < 500 && !check.call(); i++) {
			Thread.sleep(10);
			// Replies from HTTP threads are posted to the main looper and run only when it idles.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last check after the final idle, before giving up.
		if (!check.call()) {
			throw new AssertionError("timed out");
		}
	}

	// ---------------------------------------------------------------- what the user sees

	/** The text of the last tip shown by BaseActivity.showTips. */
	static String tip(Activity a) {
		return text(a, R.id.tv_tips_base);
	}

	/** The text of a TextView of the screen. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a TextView inside the view. */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView of the screen shows. */
	static int resId(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The drawable resource an ImageView inside the view shows. */
	static int resId(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The width of the bitmap the view shows. */
	static int pictureWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The titles of the albums a list or grid holds, in order. */
	static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		// This reads the adapter, so items scrolled out of sight are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Album) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** The loading box shown on the layout. */
	static boolean loading(Activity a, int layout) {
		return a.findViewById(layout).findViewById(R.id.tips_loading_msg) != null;
	}

	/** The failure panel shown on the layout, or null. */
	static View panelView(Activity a, int layout) {
		View title = a.findViewById(layout).findViewById(R.id._tv_fail);
		// The panel is the parent of its title view. No title means no panel.
		return title == null ? null : (View) title.getParent();
	}

	/** The failure panel's two lines, or null when none is shown. */
	static String panel(Activity a, int layout) {
		View p = panelView(a, layout);
		return p == null ? null : ((TextView) p.findViewById(R.id._tv_fail)).getText() + " "
				+ ((TextView) p.findViewById(R.id._tv_load)).getText();
	}

	/** Records each new text of the views, in order. */
	static List<String> record(TextView... views) {
		List<String> shown = new ArrayList<String>();
		for (TextView v : views) {
			onText(v, () -> {
				// A text equal to the last one recorded is skipped, even when it comes from
				// another view, so repeats collapse into one entry.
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

	/** Waits for the HTTP threads until the screen shows that tip. */
	static void waitTip(final Activity a, final String tip) throws Exception {
		try {
			until(() -> tip.equals(tip(a)));
		} catch (AssertionError e) {
			// The tip actually shown is named, to tell a wrong tip from none.
			throw new AssertionError("tip \"" + tip + "\" not shown; shows \"" + tip(a) + "\"");
		}
	}

	/** The next activity the app started, which must be of that class (null: any, e.g. an implicit intent). */
	static Intent started(Class<?> cls) {
		// Each call takes the intent out of the queue, so a second call sees the following start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		if (cls != null) {
			// An implicit intent has no component, hence null for any class.
			assertEquals(cls.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The next activity the app started, which must be of that class, built and set up as Android would. */
	static <T extends Activity> T buildStarted(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	// ---------------------------------------------------------------- the device

	/** Turns the network off (null) or back on (the info saved when it was turned off). */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// With null, the active network reads as none. The previous info is returned so the caller
		// can restore it.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** The app's process as the activity manager reports it. */
	static void importance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		// The only process reported is this app's own.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	/**
	 * Points the emulated storage, set anew for each test, at the folder DownLoadService.FILE_DIR was fixed under for
	 * the run, and empties FILE_DIR.
	 */
	static void emptyStorage() {
		// The storage root is two folders above FILE_DIR.
		ShadowEnvironment.setExternalStorageDirectory(DownLoadService.FILE_DIR.getParentFile().getParentFile().toPath());
		delete(DownLoadService.FILE_DIR);
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file or a missing folder, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		// Children go first because File.delete fails on a folder that is not empty. A missing
		// FILE_DIR is simply skipped.
		f.delete();
	}

	// ---------------------------------------------------------------- the user's fingers

	/** A finger's touch at x, y of the window: down, and up 50 ms later; the looper does not run. */
	static void touch(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A quick tap of a finger at x, y of the window, and the moment a list takes to show the press. */
	static void tap(Activity a, float x, float y) {
		touch(a, x, y);
		// The extra 50 ms past the pressed-state duration lets the delayed click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
	}

	/** A quick tap of a finger in the middle of the view, as tap(a, x, y). */
	static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		tap(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	/** A tap on the item at this position, as the list reports it. */
	static void tapItem(AdapterView<?> list, int position) {
		// The child index counts from the first visible row. For example, position 7 with row 5
		// first visible is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** A quick horizontal swipe of a finger across the middle of the screen, between the fractions of its width. */
	static void swipe(Activity a, float from, float to) {
		swipe(a, a.getWindow().getDecorView(), from, to);
	}

	/** A quick horizontal swipe of a finger across the middle of the view, between the fractions of its width. */
	static void swipe(Activity a, View v, float from, float to) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float y = at[1] + v.getHeight() / 2f;
		float x = at[0];
		int w = v.getWidth();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + w * from, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five equal steps: for swipeLeft, 0.9 → 0.75, 0.6, 0.45, 0.3, 0.15 of the width, 20
			// ms apart.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + w * (from + (to - from) * i / 5), y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + w * to, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick swipe from right to left across the screen, as a finger makes it, and the second it takes to settle. */
	static void swipeLeft(Activity a) {
		swipe(a, 0.9f, 0.15f);
		// The pager gets a second to settle on its new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A drag of the finger from near the view's bottom upwards, then the looper runs. */
	static void pullUp(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f;
		// Starting 5 px above the bottom edge keeps the down event inside the view.
		float y = at[1] + v.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten steps of 30 px, 50 ms apart, move 300 px in 500 ms. The up event comes 100 ms
			// later.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a field of the screen, replacing what it held. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---------------------------------------------------------------- web screens

	/** The WebView of a web screen. */
	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** The client the screen set on its WebView, which the WebView would call. */
	static WebViewClient client(Activity a) {
		return shadowOf(webView(a)).getWebViewClient();
	}

	/** The last URL the screen loaded into its WebView. */
	static String loaded(Activity a) {
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/**
	 * Reports a failed load of url as the WebView does: the web screen shows its retry panel, and a tap on the
	 * panel loads url again.
	 */
	static void failAndRetry(Activity web, String url) {
		client(web).onPageStarted(webView(web), url, null);
		// −2 is WebViewClient.ERROR_HOST_LOOKUP.
		client(web).onReceivedError(webView(web), -2, "host lookup", url);
		shadowOf(Looper.getMainLooper()).idle();
		assertFailed(web, Constant.NETWORK_BAD);
		web.findViewById(R.id.rl_load_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, web.findViewById(R.id.rl_load_fail).getVisibility());
		// Retrying loads the failed url again in place of the blank page.
		assertEquals(url, loaded(web));
	}

	/** Starts loading url as the WebView reports it, and waits (the screen's time-out made short) for the panel. */
	static void timeOut(Activity web, String url) throws Exception {
		client(web).onPageStarted(webView(web), url, null);
		// Waiting is bounded by until, so the screen's time-out must be shorter than about five
		// seconds.
		until(() -> web.findViewById(R.id.rl_load_fail).getVisibility() == View.VISIBLE);
		assertFailed(web, Constant.NETWORK_BAD);
	}

	/**
	 * Starts loading url, then a redirect that finishes in time (the screen's time-out made short): the first page's
	 * timer, ended by the second start, shows no failure over the page.
	 */
	static void redirectInTime(Activity web, String url) throws Exception {
		client(web).onPageStarted(webView(web), url, null);
		client(web).onPageStarted(webView(web), "http://magazine.example/other.html", null);
		client(web).onPageFinished(webView(web), "http://magazine.example/other.html");
		// The sleep must outlast the shortened time-out, so that a timer still pending would have
		// fired by the idle.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The blank failure page was never loaded. The redirect was only reported, not loaded.
		assertEquals(url, loaded(web));
	}

	/** Taps a phone link on a device without a dialer, as most tablets are: the screen takes the link and goes on. */
	static void phoneLinkWithoutADialer(Activity a) {
		// With this, starting an activity that nothing resolves throws, as on a device with no
		// dialer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// True means the screen took the link instead of letting the WebView load it.
		assertTrue(client(a).shouldOverrideUrlLoading(webView(a), "tel:10086"));
	}

	/** The web screen shows its retry panel over the blank page, with that tip. */
	static void assertFailed(Activity web, String tip) {
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_load_fail).getVisibility());
		// A failure loads this blank asset over the page that failed.
		assertEquals("file:///android_asset/black.html", loaded(web));
		assertEquals(tip, tip(web));
	}

	// ---------------------------------------------------------------- the stand-in server

	/** A form POST to the stand-in's interface, as the app sends it; the reply's body. */
	static String post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL_BASE + "/index.php?m=Interface&a=" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The form must already be URL-encoded. app_id is appended to every request as the app
			// does.
			out.write((form + "&app_id=" + Constant.APP_ID).getBytes("UTF-8"));
		}
		return new String(MagazineServer.readAll(c.getInputStream()), "UTF-8");
	}

	/** A proxy that answers one request with the first bytes of data at once and the rest one byte per 50 ms. */
	public static ServerSocket slowServer(final byte[] data, final int first) throws Exception {
		// Port 0 picks a free port. It listens on loopback only with a backlog of one.
		final ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			@Override
			public void run() {
				try (Socket s = slow.accept()) {
					// The request is read once and ignored; any request gets the same reply.
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					// Content-Length gives the full size, so the client keeps waiting for the slow
					// bytes.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes("UTF-8"));
					out.write(data, 0, first);
					// The loop stops early once the test closes the socket. Flushing before each
					// sleep pushes the byte just written out to the client.
					for (int i = first; i < data.length && !slow.isClosed(); i++) {
						out.flush();
						Thread.sleep(50);
						out.write(data[i]);
					}
				} catch (Exception e) {
					// the client went away
				}
			}
		};
		// As a daemon thread, a stalled reply does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return slow;
	}

	/**
	 * The album as getAlbumList gives it for all categories, parsed as the home screen parses it; the pages are
	 * asked in turn until one holds it.
	 */
	static Album album(String id) throws Exception {
		// This loop has no end condition of its own. An id found on no page ends in until's
		// time-out once a page comes back empty.
		for (int page = 1;; page++) {
			final List<Album> albums = new ArrayList<Album>();
			AjaxParams params = new AjaxParams();
			params.put("shop_id", Constant.SHOP_ID);
			params.put("kbn", "2");
			params.put("category_cd", "0");
			params.put("page", String.valueOf(page));
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=getAlbumList", params,
					new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
						@Override
						public void onSucceed(GetAlbumList t) {
							albums.addAll(t.getAlbum_list());
						}
					});
			// Only onSucceed fills the list, so a failed request also ends in the time-out.
			until(() -> !albums.isEmpty());
			for (Album album : albums) {
				if (album.getAlbum_id().equals(id)) {
					return album;
				}
			}
		}
	}

	/**
	 * An album as the app gets one: from the stand-in's getAlbumList, kept with AlbumDB.update and downloaded and
	 * unpacked by DownLoadService, as the album screen does; also the album the screen keeps in App.
	 */
	static Album unpack(Application app, String id) throws Exception {
		Album album = album(id);
		AlbumDB albumDB = new AlbumDB(app);
		albumDB.update(album);
		albumDB.updateStatus(id, 1);
		Intent intent = new Intent(app, DownLoadService.class).putExtra("id", id)
				.putExtra("url", Constant.getUrlZip(Constant.SHOP_ID, id, album.getPackage_file()));
		Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		// Waits for the service's threads until the album's status in AlbumDB reads as unpacked.
		until(() -> albumDB.query(Integer.parseInt(id)).getStatus() == DownLoadService.RELEASEZIP_COMPLETE);
		App.getIns().setAlbum(album);
		// ShadowMediaPlayer can play a source only after info is registered for it. Here that info
		// is 5000 ms long with no preparation delay.
		if (album.getMusic().length() > 0) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(DownLoadService.FILE_DIR, id + "/" + album.getMusic()))),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		return album;
	}
}
