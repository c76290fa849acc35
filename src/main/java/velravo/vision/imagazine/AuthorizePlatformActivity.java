/*
 * Lists three sharing platforms with check boxes that show whether each one holds a valid ShareSDK
 * authorization, and a row click switches that state. onCreate initializes ShareSDK before
 * refreshAuthorize reads any platform. Clicking an authorized row removes its account and
 * refreshes the boxes at once. Clicking an unauthorized row starts authorization, and the boxes
 * refresh only when the shared listener's onComplete runs.
 */
package velravo.vision.imagazine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

import velravo.magazine.xiaorenshu.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AuthorizePlatformActivity extends TopBarDialogActivity {

	@ViewInject(click = "click", id = R.id.rl_sina)
	private RelativeLayout rl_sina;
	@ViewInject(click = "click", id = R.id.rl_douban)
	private RelativeLayout rl_douban;
	@ViewInject(click = "click", id = R.id.rl_renren)
	private RelativeLayout rl_renren;
	@ViewInject(id = R.id.cb_sina)
	private CheckBox cb_sina;
	@ViewInject(id = R.id.cb_douban)
	private CheckBox cb_douban;
	@ViewInject(id = R.id.cb_renren)
	private CheckBox cb_renren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize_platform);
		showTitle("分享平台授权");
		showLeftButton("设置");
		ShareSDK.initSDK(this);
		refreshAuthorize();
	}

	/**
	 * Sets each check box from Platform.isValid. It runs at start, after an account is removed and
	 * after authorization completes.
	 */
	private void refreshAuthorize() {
		// Sina
		Platform p = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (p.isValid()) {
			cb_sina.setChecked(true);
		} else {
			cb_sina.setChecked(false);
		}
		// Renren
		p = ShareSDK.getPlatform(this, Renren.NAME);
		if (p.isValid()) {
			cb_renren.setChecked(true);
		} else {
			cb_renren.setChecked(false);
		}
		// Douban
		p = ShareSDK.getPlatform(this, Douban.NAME);
		if (p.isValid()) {
			cb_douban.setChecked(true);
		} else {
			cb_douban.setChecked(false);
		}
	}
	
	/**
	 * Shared by all three platforms. Only onComplete shows a tip and refreshes the boxes; errors
	 * and cancels are just logged and leave the boxes as they were.
	 */
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			log.e(platform.getName() + "  --->>  onError, " + t.toString());
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			showTips("授权成功", TipStyle.OperateOK);
			refreshAuthorize();
			log.e(platform.getName() + "  --->>  onComplete");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			log.e(platform.getName() + "  --->>  onCancel");
		}
	};

	@Override
	public void click(View v) {
		Platform p;
		switch (v.getId()) {
		case R.id.rl_sina:
			p = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// Single sign-on is turned on only for this platform, before either branch runs.
			p.SSOSetting(true);
			if (p.isValid()) {
				p.removeAccount();
				// Cookie removal on authorize is requested only when this platform's account is
				// removed.
				ShareSDK.removeCookieOnAuthorize(true);
				refreshAuthorize();
			} else {
				p.setPlatformActionListener(mPlatformActionListener);
				p.authorize();
			}

			break;
		case R.id.rl_douban:
			p = ShareSDK.getPlatform(this, Douban.NAME);
			if (p.isValid()) {
				p.removeAccount();
				refreshAuthorize();
			} else {
				p.setPlatformActionListener(mPlatformActionListener);
				p.authorize();
			}
			break;
		case R.id.rl_renren:
			p = ShareSDK.getPlatform(this, Renren.NAME);
			if (p.isValid()) {
				p.removeAccount();
				refreshAuthorize();
			} else {
				p.setPlatformActionListener(mPlatformActionListener);
				p.authorize();
			}
			break;
		// The top-left button, labelled in onCreate, closes the screen.
		case R.id.tv_top_left:
			finish();
			break;
		}

	}

}
