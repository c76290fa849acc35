/*
 * Drives WebNoTitleActivity under Robolectric, with Screens.WithServer as its base, and reaches
 * into the page's WebView client through the Screens helpers. The first test checks the loaded
 * address and how tel, mailto and http links are handled. The second feeds load errors to the
 * client and checks the retry panel and its tip. The third hands a freshly opened page to a shared
 * Screens check. Each test builds its own activity with open(), and after any step that posts work
 * to the main thread, the main looper is idled before the views are read.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.client;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.webView;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * The full-screen page a banner or the splash ad opens: loading, links out, its close button, and the retry
 * panel on a failed page or no network.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNoTitleActivityTest extends Screens.WithServer {

	/** The link of banner 203. */
	private static final String LINK = "http://magazine.example//Uploads/10000003/About/index.html";

	@Test
	public void bannerPageSendsLinksOutAndClosesOnItsButton() throws Exception {
		WebNoTitleActivity web = open();
		String url = loaded(web);
		// The page loads the banner link with a "?xxx=" query appended, so only that prefix is
		// compared and the value after it is not checked.
		assertTrue(url, url.startsWith(LINK + "?xxx="));
		assertEquals(View.VISIBLE, web.findViewById(R.id.iv_close).getVisibility());

		// A true return means the client took the link itself instead of letting the WebView load
		// it; all three schemes below are expected to be taken over.
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "tel:10086"));
		assertEquals(Intent.ACTION_DIAL, started(null).getAction());
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "mailto:service@magazine.example"));
		// The mailto intent travels inside the started intent as its EXTRA_INTENT extra, so its
		// data is read from there.
		Intent mail = started(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:service@magazine.example", mail.getDataString());
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "http://magazine.example/other.html"));
		// An http link is not sent out of the app; it is loaded in the same WebView, so
		// loaded(web) now reports that address.
		assertEquals("http://magazine.example/other.html", loaded(web));

		web.findViewById(R.id.iv_close).performClick();
		// isFinishing turning true shows the close button finishes the activity.
		assertTrue(web.isFinishing());
	}

	@Test
	public void aFailedPageOrNoNetworkShowsTheRetryPanel() {
		WebNoTitleActivity web = open();
		String url = loaded(web);
		// A failed picture of the page is only logged.
		client(web).onReceivedError(webView(web), -2, "host lookup", "http://magazine.example/missing.png");
		shadowOf(Looper.getMainLooper()).idle();
		// An error whose failing URL is not the page's own address leaves the panel hidden.
		assertEquals(View.GONE, web.findViewById(R.id.rl_load_fail).getVisibility());

		// The same error reported for the page's own URL is what shows the panel.
		client(web).onReceivedError(webView(web), -2, "host lookup", url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(Constant.NETWORK_BAD, tip(web));
		// Clicking the panel hides it and loads the same page address again.
		web.findViewById(R.id.rl_load_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, web.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(url, loaded(web));

		// network(null) takes the active network away and returns the one it replaced, which is
		// put back once the click has been handled.
		NetworkInfo on = Screens.network(null);
		web.findViewById(R.id.rl_load_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.network(on);
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_load_fail).getVisibility());
		// Without a network the retry click keeps the panel shown and switches its tip to
		// CHECK_NETCONNECTION.
		assertEquals(Constant.CHECK_NETCONNECTION, tip(web));
	}

	@Test
	public void aPhoneLinkWithoutADialerIsIgnored() {
		Screens.phoneLinkWithoutADialer(open());
	}

	/** Opens the page as the home screen's banner does. */
	private static WebNoTitleActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class);
		intent.putExtra("url", LINK);
		// setup() runs create, start and resume, so the page has begun loading when the activity
		// is returned.
		return Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
	}
}
