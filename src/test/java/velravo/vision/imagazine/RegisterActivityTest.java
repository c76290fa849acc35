package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.type;
import static velravo.vision.imagazine.Screens.waitTip;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velravo.magazine.xiaorenshu.R;

/**
 * Registering from the login dialog: a new account on the server, logged in; the checks and a taken email.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends Screens.WithServer {

	private SharedPreferences userInfo;

	@Before
	public void setUp() {
		// The preference file the app writes on login, read by the assertions.
		userInfo = app.getSharedPreferences("user_info", 0);
	}

	@Test
	public void newAccountIsMadeAndLoggedIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		// buildStarted asserts the button started RegisterActivity and builds it from that intent.
		RegisterActivity register = buildStarted(RegisterActivity.class);
		assertEquals("注册", text(register, R.id.tv_top_title));

		fill(register, "new@example.com", "新读者", "pass123", "pass123");
		register.findViewById(R.id.rl_register).performClick();
		// The request runs on an HTTP thread; waitTip polls until the success tip shows, or fails
		// naming the tip on screen.
		waitTip(register, "注册成功");
		Map<String, String> user = server.getUser("new@example.com");
		assertEquals("新读者", user.get("nickname"));
		assertEquals("pass123", user.get("password"));
		assertEquals("new@example.com", userInfo.getString("email", null));
		assertEquals("新读者", userInfo.getString("nickname", null));
		// The user id the server assigned is the one kept locally.
		assertEquals(user.get("user_id"), userInfo.getString("user_id", null));

		// The screen finishes only after a second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(register.isFinishing());
	}

	@Test
	public void eachCheckAndATakenEmailGiveTheirTips() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// Each row is email, nickname, password, repeat and expected tip, and breaks one rule
		// only; "pass1" has 5 characters, under 6, and "pass1234567890123" has 17, over 16.
		String[][] cases = {
				{ "", "读者", "pass123", "pass123", "请输入账号" },
				{ "new@example.com", " ", "pass123", "pass123", "请输入昵称" },
				{ "new@example.com", "读者", "", "", "请输入密码" },
				{ "new", "读者", "pass123", "pass123", "账号格式有误" },
				{ "new@example.com", "读者", "pass1", "pass1", "密码不能少于6位" },
				{ "new@example.com", "读者", "pass1234567890123", "pass1234567890123", "密码不能多于16位" },
				{ "new@example.com", "读者", "pass123", "pass124", "两次输入的密码不一致" },
				{ "test@example.com", "读者", "pass123", "pass123", "该账号已被注册" } };
		for (String[] c : cases) {
			// fill replaces all four fields, so nothing carries over between rows.
			fill(register, c[0], c[1], c[2], c[3]);
			register.findViewById(R.id.rl_register).performClick();
			waitTip(register, c[4]);
			// The row's tip names the failing case; the spinner must be hidden after every
			// failure.
			assertEquals(c[4], View.GONE, register.findViewById(R.id.pb_register).getVisibility());
		}
		// The taken-email row left the account already on the server unchanged.
		assertEquals("小书虫", server.getUser("test@example.com").get("nickname"));
		// No row created the new account.
		assertEquals(null, server.getUser("new@example.com"));
		// No row logged anyone in.
		assertTrue(userInfo.getAll().isEmpty());
		// A failed check keeps the screen open.
		assertFalse(register.isFinishing());
	}

	private static void fill(RegisterActivity register, String email, String nickname, String password, String repeat) {
		type(register, R.id.et_account, email);
		type(register, R.id.et_nickname, nickname);
		type(register, R.id.et_password, password);
		type(register, R.id.et_password_repeat, repeat);
	}
}
