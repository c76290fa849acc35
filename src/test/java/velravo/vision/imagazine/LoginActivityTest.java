/*
 * Tests LoginActivity under Robolectric against the WithServer base's server. It covers a login
 * started from SettingActivity, a table of inputs checked in order along with the server's
 * refusals, and failures from a missing network and from a stopped server. Success is read back
 * from the user_info preferences that setUp opens, and every failure must leave them empty. Server
 * answers arrive on other threads, so waitTip waits for the expected tip rather than idling once.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.type;
import static velravo.vision.imagazine.Screens.waitTip;

import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * The login dialog: its checks, a good account kept under user_info, and the server's and the network's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Screens.WithServer {

	/**
	 * These are the preferences the login writes the account into. A refused login must leave them
	 * with no entries.
	 */
	private SharedPreferences userInfo;

	@Before
	public void setUp() {
		userInfo = app.getSharedPreferences("user_info", 0);
	}

	@Test
	public void loginFromTheSettingsKeepsTheAccountAndCloses() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		settings.get().findViewById(R.id.btn_login).performClick();
		// buildStarted builds the activity that the settings click launched. The settings screen
		// is then paused and stopped, as it would be while underneath.
		LoginActivity login = buildStarted(LoginActivity.class);
		settings.pause().stop();
		assertEquals("登录", text(login, R.id.tv_top_title));

		type(login, R.id.et_account, "test@example.com");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.rl_login).performClick();
		// The progress bar shows as soon as the request goes out, and must be gone again once the
		// tip appears.
		assertEquals(View.VISIBLE, login.findViewById(R.id.pb_login).getVisibility());
		waitTip(login, "登录成功");
		assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
		assertEquals("test@example.com", userInfo.getString("email", null));
		assertEquals("小书虫", userInfo.getString("nickname", null));
		assertEquals("1", userInfo.getString("user_id", null));

		// The screen closes only after a one-second delay, so it stays open until the looper is
		// advanced by that second.
		assertFalse(login.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
		// Restarting and resuming the settings screen makes it show the email that was just kept.
		settings.restart().resume();
		assertEquals("test@example.com", text(settings.get(), R.id.tv_email));
	}

	@Test
	public void checksRunInTheirOrderAndTheServerRefusalsShowTheirTips() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Rows are account, password and expected tip. They are ordered so that each row passes
		// every earlier check: blank account, then missing password, then bad format, then short
		// password, and finally two rows that reach the server and are refused.
		String[][] cases = {
				{ " ", "", "请输入账号" },
				{ "test", "", "请输入密码" },
				{ "test", "12345", "账号格式有误" },
				{ "test@example.com", "12345", "密码不能少于6位" },
				{ "nobody@example.com", "123456", "该账号不存在" },
				{ "test@example.com", "654321", "密码不正确" } };
		for (String[] c : cases) {
			type(login, R.id.et_account, c[0]);
			type(login, R.id.et_password, c[1]);
			login.findViewById(R.id.rl_login).performClick();
			waitTip(login, c[2]);
			// The tip doubles as the failure message, naming the row whose progress bar stayed
			// visible.
			assertEquals(c[2], View.GONE, login.findViewById(R.id.pb_login).getVisibility());
		}
		// No refusal may write to user_info, and the screen stays open for another try.
		assertTrue(userInfo.getAll().isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void withoutANetworkOrAServerNothingIsKept() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_account, "test@example.com");
		type(login, R.id.et_password, "123456");

		// network(null) makes the device report no connection and returns the previous info, so
		// that it can be restored below.
		NetworkInfo on = Screens.network(null);
		login.findViewById(R.id.rl_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No request is made while offline, so a single idle is enough to show the tip.
		assertEquals(Constant.CHECK_NETCONNECTION, tip(login));

		Screens.network(on);
		// With the network back but the server stopped, the request fails, the bad-network tip
		// appears and the progress bar hides again.
		server.stop();
		server = null;
		login.findViewById(R.id.rl_login).performClick();
		waitTip(login, Constant.NETWORK_BAD);
		assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
		assertTrue(userInfo.getAll().isEmpty());
	}
}
