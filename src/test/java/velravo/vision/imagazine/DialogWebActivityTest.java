package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velravo.vision.imagazine.Screens.client;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.webView;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * The web page in the dialog, as the login opens it on a tablet: loading, links, closing on login:, the list
 * button, and the retry panel on an error, a time-out or no network.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogWebActivityTest extends Screens.WithServer {

	/**
	 * The loaded URL is compared with this string exactly, double slash included.
	 */
	private static final String PAGE = "http://magazine.example//index.php?m=Interface&a=forgetPassword&app=003";

	@Test
	public void forgetPasswordPageLoadsLinksInPlaceAndClosesOnLogin() throws Exception {
		DialogWebActivity web = open(false);
		assertEquals("找回密码", text(web, R.id.tv_top_title));
		assertEquals("登录", text(web, R.id.tv_top_left));
		assertEquals(View.GONE, web.findViewById(R.id.tv_top_right).getVisibility());
		assertEquals(PAGE, loaded(web));

		// Returning true keeps the link in this web view, and the page loaded is the link itself.
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "http://magazine.example/other.html"));
		assertEquals("http://magazine.example/other.html", loaded(web));
		// The login: scheme is not loaded as a page; once the client sees it, the screen finishes
		// and the user is back at the login.
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "login:"));
		client(web).onPageStarted(webView(web), "login:", null);
		client(web).onPageFinished(webView(web), "login:");
		assertTrue(web.isFinishing());

		// With show_back the list button opens the list, or goes back from a tip page.
		web = open(true);
		assertEquals("列表", text(web, R.id.tv_top_right));
		web.findViewById(R.id.tv_top_right).performClick();
		assertEquals("http://portal.example/index.php?m=Interface&a=previewPaperList", loaded(web));
		// After a health-tips detail page, the list button runs the page's backList() and does not
		// load the list again.
		client(web).onPageFinished(webView(web), Constant.GET_HEALTHTIPS_DETAIL + "301");
		web.findViewById(R.id.tv_top_right).performClick();
		assertEquals("javascript:backList()", loaded(web));
	}

	@Test
	public void errorTimeOutAndNoNetworkShowTheRetryPanelButARedirectInTimeDoesNot() throws Exception {
		DialogWebActivity web = open(false);
		Screens.failAndRetry(web, PAGE);
		// The time-out is shortened to 100 ms so the test does not wait 15 seconds. It is static,
		// so it is restored in finally for the later tests.
		DialogWebActivity.TIME_OUT = 100;
		try {
			Screens.redirectInTime(web, PAGE);
			Screens.timeOut(web, PAGE);
		} finally {
			DialogWebActivity.TIME_OUT = 15000;
		}

		// The network is off only while the screen opens, so the retry panel must come from the
		// check made on opening.
		NetworkInfo on = Screens.network(null);
		DialogWebActivity offline = open(false);
		Screens.network(on);
		Screens.assertFailed(offline, Constant.CHECK_NETCONNECTION);
	}

	/** Opens the page as the login's forgot-password link does on a tablet; with show_back, as a list page. */
	private static DialogWebActivity open(boolean showBack) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogWebActivity.class);
		intent.putExtra("url", PAGE);
		intent.putExtra("title", "找回密码");
		intent.putExtra("back_text", "登录");
		intent.putExtra("show_back", showBack);
		return Robolectric.buildActivity(DialogWebActivity.class, intent).setup().get();
	}
}
