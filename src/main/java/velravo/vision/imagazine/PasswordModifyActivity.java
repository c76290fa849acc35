package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改密码. Opened from the settings. Sends the old and the new password for the stored user_id;
 * nothing is kept locally. A success closes the activity.
 */
public class PasswordModifyActivity extends TopBarDialogActivity {
	@ViewInject(id = R.id.et_old_password)
	private EditText et_old_password;
	@ViewInject(id = R.id.et_new_password)
	private EditText et_new_password;
	@ViewInject(id = R.id.et_new_password_repeat)
	private EditText et_new_password_repeat;
	@ViewInject(id = R.id.btn_submit, click = "click")
	private Button btn_submit;

	private String old_password;
	private String new_password;

	private SharedPreferences sp;

	/**
	 * Runs on the main thread: 1 success, 2 server or network error, 3 no connection, 4 opens the
	 * keyboard, 5 closes the activity, 6 wrong old password.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoadingBar();
				showTips("修改成功", TipStyle.OperateOK);
				// Closes after one second so the success tip stays visible.
				mHandler.sendEmptyMessageDelayed(5, 1000);
				break;
			case 2:
				dismissLoadingBar();
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
			case 3:
				dismissLoadingBar();
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			case 4:
				// Focus starts on the old password, the first field that click checks.
				showKeyboard(et_old_password);
				break;
			case 5:
				PasswordModifyActivity.this.finish();
				break;
			case 6:
				dismissLoadingBar();
				showTips("原密码不正确", TipStyle.Error);
				// Focus returns to the old-password field, the one the server refused.
				showKeyboard(et_old_password);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		showTitle("修改密码");
		showLeftButton("设置");
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// As in LoginActivity: the delay lets the window attach before the keyboard is asked for.
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	private void alterPassword() {
		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar("提交中");
			AjaxParams params = new AjaxParams();
			params.put("user_id", sp.getString("user_id", ""));
			// The server checks this old password. A refusal comes back as message 6, which
			// refocuses its field.
			params.put("old_password", old_password);
			params.put("new_password", new_password);
			HttpUtil.post(Constant.URL_BASE + Constant.ALTER_PASSWORD, params,
					new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSucceed(BaseResponse t) {
							super.onSucceed(t);
							// "8" changed; any other code means the old password was refused.
							if ("8".equals(t.getResult())) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(6);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Transport failures show the network tip, not the wrong-password one.
							mHandler.sendEmptyMessage(2);
						}
					});
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Both values are kept in fields because alterPassword sends these, not the current
			// EditText contents.
			old_password = et_old_password.getText().toString();
			new_password = et_new_password.getText().toString();
			// The repeat is only compared here and is never sent.
			String repeat = et_new_password_repeat.getText().toString();
			// Fields present first, then the new password's length, then the repeat. Only the
			// first failing check shows a tip and focuses its field.
			if (StringUtil.isBlank(old_password)) {
				showTips("请输入原密码", TipStyle.Error);
				showKeyboard(et_old_password);
			} else if (StringUtil.isBlank(new_password)) {
				showTips("请输入新密码", TipStyle.Error);
				showKeyboard(et_new_password);
			} else if (new_password.length() < 6) {
				// With the check below, the accepted length is 6 to 16 Java chars inclusive: 5 and
				// 17 fail, 6 and 16 pass. These are the same limits RegisterActivity uses.
				showTips("密码不能少于6位", TipStyle.Error);
				showKeyboard(et_new_password);
			} else if (new_password.length() > 16) {
				showTips("密码不能多于16位", TipStyle.Error);
				showKeyboard(et_new_password);
			} else if (!new_password.equals(repeat)) {
				showTips("两次输入的密码不一致", TipStyle.Error);
				showKeyboard(et_new_password_repeat);
			} else {
				alterPassword();
			}
			break;
		case R.id.tv_top_left:
			finish();
			break;
		default:
			break;
		}
	}

}
