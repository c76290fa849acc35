/*
 * Tests the web screen with intents shaped like tipIntent, calling its WebViewClient directly
 * through Screens helpers to simulate page loads and link taps, and reading back the last address
 * the view was asked to load. Retry-panel cases use Screens helpers that fail, time out or
 * redirect a load.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.client;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.text;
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
 * The web page under the top bar, opened as the health-tip list opens it: loading, links out, the list button,
 * and the retry panel on an error, a time-out or no network.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends Screens.WithServer {

	@Test
	public void tipPageSendsLinksOutAndItsListButtonGoesBack() throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, tipIntent()).setup().get();
		assertEquals("健康小贴士", text(web, R.id.tv_top_title));
		assertEquals("列表", text(web, R.id.tv_top_right));
		assertEquals(View.VISIBLE, web.findViewById(R.id.tv_top_right).getVisibility());
		String url = loaded(web);
		// The screen appends an xxx= parameter to the given address, so only the start is
		// compared.
		assertTrue(url, url.startsWith(Constant.GET_HEALTHTIPS_DETAIL + "301&xxx="));

		// Once the tip page itself has finished loading, the list button calls the page's backList
		// script instead of loading a new address.
		client(web).onPageFinished(webView(web), url);
		web.findViewById(R.id.tv_top_right).performClick();
		assertEquals("javascript:backList()", loaded(web));

		// Each link returns true: tel opens the dialer, mailto goes through a chooser wrapping
		// SENDTO, and http is loaded in this same view.
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "tel:10086"));
		Intent dial = started(null);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "mailto:service@magazine.example"));
		Intent chooser = started(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@magazine.example", mail.getDataString());
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "http://magazine.example/other.html"));
		assertEquals("http://magazine.example/other.html", loaded(web));

		// On any other page the list button opens the list.
		client(web).onPageFinished(webView(web), "http://magazine.example/other.html");
		web.findViewById(R.id.tv_top_right).performClick();
		assertEquals("http://magazine-api.example/index.php?m=Interface&a=previewPaperList&app_id=003", loaded(web));
		// The left icon closes the screen.
		web.findViewById(R.id.iv_top_left).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void errorTimeOutAndNoNetworkShowTheRetryPanelButARedirectInTimeDoesNot() throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, tipIntent()).setup().get();
		String url = loaded(web);
		Screens.failAndRetry(web, url);
		// TIME_OUT is static, so it is lowered to 100 ms for quick time-out cases and restored in
		// finally to keep later tests at 15000.
		WebActivity.TIME_OUT = 100;
		try {
			Screens.redirectInTime(web, url);
			Screens.timeOut(web, url);
		} finally {
			WebActivity.TIME_OUT = 15000;
		}

		// network(null) hands back the previous info; the offline screen is built, the network
		// restored, and the screen must still show the retry panel with CHECK_NETCONNECTION.
		NetworkInfo on = Screens.network(null);
		WebActivity offline = Robolectric.buildActivity(WebActivity.class, tipIntent()).setup().get();
		Screens.network(on);
		Screens.assertFailed(offline, Constant.CHECK_NETCONNECTION);
	}

	@Test
	public void aPhoneLinkWithoutADialerIsIgnoredAndTheRightButtonHidesWithItsPicture() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, tipIntent()).setup().get();
		Screens.phoneLinkWithoutADialer(web);

		web.showRightButton(R.drawable.btn_home);
		// Showing and then dismissing the right button must hide both its text and its image once
		// the looper runs.
		web.dismissRightButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, web.findViewById(R.id.tv_top_right).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.iv_top_right).getVisibility());
	}

	/** What the home screen's health-tip list sends for tip 301. */
	private static Intent tipIntent() {
		// The address is the tip detail base with id 301, and show_back is set as the list sends
		// it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("title", "健康小贴士");
		intent.putExtra("show_back", true);
		intent.putExtra("url", Constant.GET_HEALTHTIPS_DETAIL + "301");
		return intent;
	}
}
