/*
 * Signs a user in with an account and password by posting both to the server's login interface,
 * then saves the returned nickname and user id to the "user_info" preferences. click checks the
 * fields and calls login, which checks connectivity before posting. The JSON callback and mHandler
 * then hide the progress bar and show a tip; on success they also close the screen one second
 * later. mHandler's codes link the steps: 1 success, 2 server or request failure, 3 no connection,
 * 4 show the keyboard, 5 finish. The screen also opens the password-recovery page and
 * registration.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.LoginVerify;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends TopBarDialogActivity {
	@ViewInject(id = R.id.et_account)
	private EditText et_account;
	@ViewInject(id = R.id.et_password)
	private EditText et_password;
	@ViewInject(click = "click", id = R.id.tv_forget)
	private TextView tv_forget;
	@ViewInject(click = "click", id = R.id.rl_login)
	private RelativeLayout rl_login;
	@ViewInject(id = R.id.pb_login)
	private ProgressBar pb_login;
	@ViewInject(click = "click", id = R.id.btn_register)
	private Button btn_register;

	/**
	 * click copies the field text into these before calling login, and both the request and the
	 * saved "email" use these copies.
	 */
	private String account;
	private String password;
	/**
	 * Set only when the result is "8", just before message 1 reads its nickname and user id.
	 */
	private LoginVerify loginVerify;

	private SharedPreferences sp;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pb_login.setVisibility(View.GONE);
				showTips("登录成功", TipStyle.OperateOK);

				// Three separate edits, each committed at once. MessageBoardActivity reads "email"
				// and "user_id" back from this file to decide whether the user is signed in and
				// which id to post as.
				sp.edit().putString("email", account).commit();
				sp.edit().putString("nickname", loginVerify.getNickname())
						.commit();
				sp.edit().putString("user_id", loginVerify.getUser_id())
						.commit();

				// Message 5 finishes the activity one second later, after the success tip has been
				// shown.
				mHandler.sendEmptyMessageDelayed(5, 1000);
				break;
			case 2:
				pb_login.setVisibility(View.GONE);
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
			case 3:
				pb_login.setVisibility(View.GONE);
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			case 4:
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_account, 0);
				break;
			case 5:
				LoginActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		showTitle("登录");
		showRightButton("关闭");
		rl_login.setBackgroundResource(R.drawable.btn_submit_selector);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Message 4 requests the soft keyboard for the account field 300 ms after every start, so
		// the request repeats each time the screen comes back to the foreground.
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	private void login() {
		if (NetWorkUtil.netWorkConnection(this)) {
			pb_login.setVisibility(View.VISIBLE);
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=loginVerify";
			AjaxParams params = new AjaxParams();
			params.put("email", account);
			params.put("password", password);
			HttpUtil.post(url_album, params,
					new AjaxCallBackJson<LoginVerify>(LoginVerify.class) {
						@Override
						public void onSucceed(LoginVerify t) {
							super.onSucceed(t);
							// Only "8" counts as success. "1" and "2" get their own error tips and
							// hide the progress bar right here, and any other result goes to
							// message 2 like a request failure.
							if ("8".equals(t.getResult())) {
								loginVerify = t;
								mHandler.sendEmptyMessage(1);
							} else if ("1".equals(t.getResult())) {
								showTips("该账号不存在", TipStyle.Error);
								pb_login.setVisibility(View.GONE);
							} else if ("2".equals(t.getResult())) {
								showTips("密码不正确", TipStyle.Error);
								pb_login.setVisibility(View.GONE);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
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
		case R.id.tv_forget:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before leaving. The recovery URL carries APP_ID, and tablets
			// open it in the dialog-style web activity.
			imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);

			Intent intent = new Intent();
			if (Constant.IS_TABLET) {
				intent.setClass(this, DialogWebActivity.class);
			} else {
				intent.setClass(this, WebActivity.class);
			}
			intent.putExtra(
					"url",
					Constant.URL_BASE
							+ "/index.php?m=Interface&a=forgetPassword"
							+ "&app=" + Constant.APP_ID);
			intent.putExtra("title", "找回密码");
			intent.putExtra("back_text", "登录");
			startActivity(intent);
			break;
		case R.id.rl_login:
			account = et_account.getText().toString();
			password = et_password.getText().toString();
			// Checks run in order and stop at the first failure, each one refocusing the field at
			// fault: blank account, blank password, account not in mail form, then a password
			// length outside 6 to 16 inclusive. For example, 5 or 17 characters are rejected,
			// while 6 or 16 pass.
			if (StringUtil.isBlank(account)) {
				showTips("请输入账号", TipStyle.Error);
				showKeyboard(et_account);
			} else if (StringUtil.isBlank(password)) {
				showTips("请输入密码", TipStyle.Error);
				showKeyboard(et_password);
			} else if (!StringUtil.isMail(account)) {
				showTips("账号格式有误", TipStyle.Error);
				showKeyboard(et_account);
			} else if (password.length() < 6 || password.length() > 16) {
				showTips("密码不能少于6位", TipStyle.Error);
				showKeyboard(et_password);
			} else {
				login();
			}

			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_top_right:
			finish();
			break;
		default:
			break;
		}
	}

}
