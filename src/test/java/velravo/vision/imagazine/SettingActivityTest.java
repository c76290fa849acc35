/*
 * Exercises the settings screen and the screens it opens against the test server from the base
 * class. A login is simulated by writing the test account's email, nickname and user id into the
 * user_info preferences, either before open builds the activity or while it is stopped, so
 * resuming shows whether the screen rereads them. Server answers arrive later, so tests wait for
 * tips or, through nextDialog, for a new alert dialog, and read the server's stored user to check
 * what a change actually sent.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.type;
import static velravo.vision.imagazine.Screens.until;
import static velravo.vision.imagazine.Screens.waitTip;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;

/**
 * The settings dialog: the account shown and logged out, the nickname and password changes, the version check,
 * sharing the app by mail and the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Screens.WithServer {

	/**
	 * The user_info preferences that the settings screen reads and that logout clears.
	 */
	private SharedPreferences userInfo;
	/**
	 * Controller for the settings activity, kept so a test can pause, stop, restart and resume it
	 * around the screens it opens.
	 */
	private ActivityController<SettingActivity> settings;

	@Before
	public void setUp() {
		userInfo = app.getSharedPreferences("user_info", 0);
	}

	@Test
	public void loggedInShowsTheAccountAndLogoutAsksFirst() {
		open(false);
		assertEquals("登　录", text(settings.get(), R.id.btn_login));
		assertEquals(View.GONE, settings.get().findViewById(R.id.ll_personal_info).getVisibility());
		// The screen is stopped before logging in and restarted after, so the account must be
		// picked up on resume, not only at creation.
		settings.pause().stop();
		logIn();
		settings.restart().resume();
		assertEquals("注　销", text(settings.get(), R.id.btn_login));
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.ll_personal_info).getVisibility());
		assertEquals("test@example.com", text(settings.get(), R.id.tv_email));
		assertEquals("小书虫", text(settings.get(), R.id.tv_nickname));

		settings.get().findViewById(R.id.btn_login).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出登录吗？", shadowOf(ask).getMessage().toString());
		// Confirming logs out in place: the button gets its login label back, the personal rows
		// hide, the stored email is gone and no other screen is started.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登　录", text(settings.get(), R.id.btn_login));
		assertEquals(View.GONE, settings.get().findViewById(R.id.ll_personal_info).getVisibility());
		assertNull(userInfo.getString("email", null));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void nicknameRowChangesTheNameShownHere() throws Exception {
		open(true);
		settings.get().findViewById(R.id.rl_nickname).performClick();
		// The nickname screen is built from the intent the row started, and settings is stopped as
		// it would be behind it; the box starts with the current nickname.
		NicknameModifyActivity modify = buildStarted(NicknameModifyActivity.class);
		settings.pause().stop();
		assertEquals("小书虫", text(modify, R.id.et_nickname));

		type(modify, R.id.et_nickname, "老书虫");
		modify.findViewById(R.id.btn_submit).performClick();
		waitTip(modify, "修改成功");
		assertEquals("老书虫", server.getUser("test@example.com").get("nickname"));
		// The nickname screen finishes itself about a second after the success tip; resuming
		// settings then shows the new name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(modify.isFinishing());
		settings.restart().resume();
		assertEquals("老书虫", text(settings.get(), R.id.tv_nickname));
	}

	@Test
	public void passwordRowRefusesAWrongOldPassword() throws Exception {
		open(true);
		settings.get().findViewById(R.id.rl_password).performClick();
		PasswordModifyActivity modify = buildStarted(PasswordModifyActivity.class);

		// A wrong old password gets a tip and leaves the server's password at 123456; the right
		// one then changes it to newpass.
		passwords(modify, "654321", "newpass", "newpass");
		waitTip(modify, "原密码不正确");
		assertEquals("123456", server.getUser("test@example.com").get("password"));
		passwords(modify, "123456", "newpass", "newpass");
		waitTip(modify, "修改成功");
		assertEquals("newpass", server.getUser("test@example.com").get("password"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(modify.isFinishing());
	}

	@Test
	public void aboutRowChecksTheVersion() throws Exception {
		open(false);
		View about = settings.get().findViewById(R.id.rl_about);
		about.performClick();
		// With the server's default version the check only tips that the app is up to date.
		waitTip(settings.get(), "当前已是最新版本");

		// This version pair brings the optional update dialog, whose confirm opens APP_URL through
		// an intent with no fixed target.
		server.setVersion("1.1", "0.5");
		AlertDialog update = nextDialog(about);
		assertEquals("更新咯~", shadowOf(update).getTitle().toString());
		assertEquals("1.0版：新增连环画分类浏览、留言和收藏。", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.APP_URL, started(null).getDataString());

		// This pair brings the forced update; confirming also finishes the settings screen.
		server.setVersion("2.0", "1.5");
		AlertDialog forced = nextDialog(about);
		assertEquals("当前版本太低，请立即更新", shadowOf(forced).getMessage().toString());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.APP_URL, started(null).getDataString());
		// Confirming or backing out of the forced update both end the app.
		assertTrue(settings.get().isFinishing());
		// A fresh settings screen is opened to check that cancelling the forced dialog finishes it
		// as well.
		open(false);
		nextDialog(settings.get().findViewById(R.id.rl_about)).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.get().isFinishing());
	}

	@Test
	public void shareToAFriendMailsTheLinkAndAboutUsOpensTheAboutPage() throws Exception {
		open(false);
		settings.get().findViewById(R.id.rl_share_to_friend).performClick();
		// Sharing goes through a chooser wrapping a mailto SENDTO intent whose text holds the app
		// description and the download link.
		Intent chooser = started(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("选择电子邮件客户端", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("小人书APP", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(Constant.APP_DESC) && text.contains("http://dev.example/xiaorenshu"));

		settings.get().findViewById(R.id.rl_about_us).performClick();
		WebActivity web = buildStarted(WebActivity.class);
		assertEquals("关于我们", text(web, R.id.tv_top_title));
		assertEquals("设置", text(web, R.id.tv_top_left));
		// The about page's address ends in an xxx= parameter, so only its start is compared.
		String url = Screens.loaded(web);
		assertTrue(url, url.startsWith("http://magazine.example//Uploads/10000003/About/index.html?xxx="));
	}

	@Test
	public void accountChangesCheckTheirFieldsAndTheVersionCheckTheNetwork() throws Exception {
		open(true);
		NicknameModifyActivity nickname = Robolectric.setupActivity(NicknameModifyActivity.class);
		nickname.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入昵称", tip(nickname));

		PasswordModifyActivity password = Robolectric.setupActivity(PasswordModifyActivity.class);
		// Each row is old, new and repeat password plus the expected tip: a blank new password
		// counts as missing, 6 to 16 characters pass (newpass1234567890 has 17), and the repeat
		// check is case-sensitive.
		String[][] cases = {
				{ "", "newpass", "newpass", "请输入原密码" },
				{ "123456", " ", "", "请输入新密码" },
				{ "123456", "new", "new", "密码不能少于6位" },
				{ "123456", "newpass1234567890", "newpass1234567890", "密码不能多于16位" },
				{ "123456", "newpass", "newpasS", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			passwords(password, c[0], c[1], c[2]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[3], tip(password));
		}
		// None of the refused attempts reached the server, so the password is unchanged.
		assertEquals("123456", server.getUser("test@example.com").get("password"));

		// Without a network the version check only tips and shows no dialog.
		Screens.network(null);
		settings.get().findViewById(R.id.rl_about).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.CHECK_NETCONNECTION, tip(settings.get()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens the settings as the home screen does, with or without the test account logged in. */
	private void open(boolean loggedIn) {
		if (loggedIn) {
			logIn();
		}
		// setup takes the activity through create, start and resume; the title check confirms the
		// layout is showing.
		settings = Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals("设置", text(settings.get(), R.id.tv_top_title));
	}

	/** What LoginActivity keeps for the test account. */
	private void logIn() {
		// commit writes at once, so the activity sees these values as soon as it is created or
		// resumed.
		userInfo.edit().putString("email", "test@example.com").putString("nickname", "小书虫").putString("user_id", "1")
				.commit();
	}

	/** Taps the row and waits for the dialog the answer brings. */
	private static AlertDialog nextDialog(View row) throws Exception {
		// The latest dialog is noted first because the answer comes from the server later; waiting
		// for a different dialog object keeps an older one from being returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row.performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Fills the old, new and repeat boxes and submits; callers idle or wait for the tip
	 * afterwards.
	 */
	private static void passwords(PasswordModifyActivity modify, String old, String password, String repeat) {
		type(modify, R.id.et_old_password, old);
		type(modify, R.id.et_new_password, password);
		type(modify, R.id.et_new_password_repeat, repeat);
		modify.findViewById(R.id.btn_submit).performClick();
	}
}
