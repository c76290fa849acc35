package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * What the screen tests read off a screen and do on it, as a user would.
 */
final class Screens {

	private Screens() {
	}

	/** The text of the last tip shown by BaseActivity.showTips. */
	static String tip(Activity a) {
		return text(a, R.id.tv_tips_base);
	}

	/** The text of a TextView of the screen. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a field of the screen, replacing what it held. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the HTTP threads until the screen shows that tip. */
	static void waitTip(final Activity a, final String tip) throws InterruptedException {
		try {
			Launch.until(() -> tip.equals(tip(a)));
		} catch (AssertionError e) {
			throw new AssertionError("tip \"" + tip + "\" not shown; shows \"" + tip(a) + "\"");
		}
	}

	/** The next activity the app started, which must be of that class (null: any, e.g. an implicit intent). */
	static Intent started(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		if (cls != null) {
			assertEquals(cls.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** Turns the network off (null) or back on (the info saved when it was turned off). */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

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
		client(web).onReceivedError(webView(web), -2, "host lookup", url);
		shadowOf(Looper.getMainLooper()).idle();
		assertFailed(web, Constant.NETWORK_BAD);
		web.findViewById(R.id.rl_load_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, web.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(url, loaded(web));
	}

	/** Starts loading url as the WebView reports it, and waits (the screen's time-out made short) for the panel. */
	static void timeOut(Activity web, String url) throws InterruptedException {
		client(web).onPageStarted(webView(web), url, null);
		Launch.until(() -> web.findViewById(R.id.rl_load_fail).getVisibility() == View.VISIBLE);
		assertFailed(web, Constant.NETWORK_BAD);
	}

	/** The web screen shows its retry panel over the blank page, with that tip. */
	static void assertFailed(Activity web, String tip) {
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals("file:///android_asset/black.html", loaded(web));
		assertEquals(tip, tip(web));
	}

	/** GETs a page from the stand-in server, as the WebView would load it. */
	static String page(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			assertEquals(200, conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
