/*
 * Drives the forgot-password flow under Robolectric against the server that the WithServer base
 * provides. One test clicks the login screen's link and builds the WebActivity that the click
 * starts. It then feeds that activity's WebView client the page's login: link, and repeats the
 * click with the tablet flag set. The other test types entries into ForgetPasswordActivity and
 * reads either its tip or the intent it started. Both tests compare against PAGE.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.client;
import static velravo.vision.imagazine.Screens.loaded;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.type;
import static velravo.vision.imagazine.Screens.webView;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * Forgot password: the login's link opens the server's page, whose login: link closes it; the unreachable
 * ForgetPasswordActivity checks the email and opens the page for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends Screens.WithServer {

	/**
	 * The doubled slash after the host is compared verbatim by assertEquals and startsWith, so it
	 * must match exactly what the screens produce.
	 */
	private static final String PAGE = "http://magazine.example//index.php?m=Interface&a=forgetPassword&app=003";

	@Test
	public void loginLinkOpensTheServerPageWhoseLoginLinkClosesIt() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_forget).performClick();
		// started() returns the intent that the click launched and checks that it targets
		// WebActivity. Its url extra is the bare page, without an email.
		Intent intent = started(WebActivity.class);
		assertEquals(PAGE, intent.getStringExtra("url"));
		// The activity is built from that same intent, so it loads what the url extra holds.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("找回密码", text(web, R.id.tv_top_title));
		assertEquals("登录", text(web, R.id.tv_top_left));
		// The loaded address has an xxx parameter appended after PAGE, so only the prefix is
		// compared. The loaded address also serves as the failure message.
		assertTrue(loaded(web), loaded(web).startsWith(PAGE + "&xxx="));

		// The page's link back, as the WebView reports it.
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), "login:"));
		assertEquals("login:", loaded(web));
		client(web).onPageStarted(webView(web), "login:", null);
		client(web).onPageFinished(webView(web), "login:");
		assertTrue(web.isFinishing());

		// A tablet opens the page in the dialog.
		Constant.IS_TABLET = true;
		try {
			login.findViewById(R.id.tv_forget).performClick();
		} finally {
			Constant.IS_TABLET = false;
		}
		// On a tablet the same click starts DialogWebActivity instead, with the title passed as an
		// extra.
		intent = started(DialogWebActivity.class);
		assertEquals(PAGE, intent.getStringExtra("url"));
		assertEquals("找回密码", intent.getStringExtra("title"));
	}

	@Test
	public void forgetPasswordScreenChecksTheEmailAndOpensItsPage() throws Exception {
		ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
		assertEquals("找回密码", text(forget, R.id.tv_top_title));
		// Each pair is the input and the expected tip. A blank account fails the empty check
		// before any format check runs, and test then fails the format check.
		String[][] cases = { { " ", "账号不能为空" }, { "test", "邮箱格式不正确" } };
		for (String[] c : cases) {
			type(forget, R.id.et_account, c[0]);
			forget.findViewById(R.id.btn_submit).performClick();
			// Idling the main looper lets the click's queued work run before tip() reads the tip.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[1], tip(forget));
		}

		type(forget, R.id.et_account, "test@example.com");
		forget.findViewById(R.id.btn_submit).performClick();
		Intent intent = started(WebActivity.class);
		// A valid address is appended to PAGE as an email parameter, unencoded, and the title
		// travels as an extra.
		assertEquals(PAGE + "&email=test@example.com", intent.getStringExtra("url"));
		assertEquals("找回密码", intent.getStringExtra("title"));
	}
}
