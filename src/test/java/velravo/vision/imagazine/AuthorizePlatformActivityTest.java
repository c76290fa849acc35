/*
 * Drives the share-platform settings screen under Robolectric. Each test starts with all three
 * platforms signed out, authorises Douban directly through the share library, and reaches the
 * screen through the settings row. It then checks after each row tap that the three check boxes
 * follow the library's state. assertChecked always reads the boxes in Sina, Renren, Douban order.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;

import velravo.magazine.xiaorenshu.R;

/**
 * Share-platform authorisation from the settings: each row shows its platform's state, authorises it when it
 * is not, and removes the account when it is.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizePlatformActivityTest {

	@Before
	public void setUp() {
		// The platforms keep their state for the process, as the library's tokens outlive a screen.
		Application app = RuntimeEnvironment.getApplication();
		// Without this reset, an authorisation left by an earlier test would show as a checked box
		// when the screen opens.
		for (String name : new String[] { SinaWeibo.NAME, Renren.NAME, Douban.NAME }) {
			ShareSDK.getPlatform(app, name).removeAccount();
		}
	}

	@Test
	public void rowsAuthoriseAndRemoveTheirPlatform() {
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), Douban.NAME).authorize();
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// The screen under test is the one this settings row starts, so the route into it is
		// covered along with the screen.
		settings.findViewById(R.id.rl_share).performClick();
		AuthorizePlatformActivity authorize = buildStarted(AuthorizePlatformActivity.class);
		assertEquals("分享平台授权", text(authorize, R.id.tv_top_title));
		// Only Douban, authorised before the screen opened, starts checked.
		assertChecked(authorize, false, false, true);

		authorize.findViewById(R.id.rl_sina).performClick();
		// The looper is drained so the success tip for Sina's authorisation is on screen before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权成功", tip(authorize));
		assertChecked(authorize, true, false, true);
		authorize.findViewById(R.id.rl_renren).performClick();
		assertChecked(authorize, true, true, true);

		// A row whose platform is already authorised removes its account, so each row toggles:
		// Douban goes from checked to unchecked here, and Sina does the same below.
		authorize.findViewById(R.id.rl_douban).performClick();
		assertChecked(authorize, true, true, false);
		authorize.findViewById(R.id.rl_sina).performClick();
		assertChecked(authorize, false, true, false);
	}

	private static void assertChecked(AuthorizePlatformActivity a, boolean sina, boolean renren, boolean douban) {
		// Comparing all three at once makes a failure show the whole row state rather than only
		// the first wrong box.
		assertArrayEquals(new boolean[] { sina, renren, douban },
				new boolean[] { checked(a, R.id.cb_sina), checked(a, R.id.cb_renren), checked(a, R.id.cb_douban) });
	}

	private static boolean checked(AuthorizePlatformActivity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}
}
