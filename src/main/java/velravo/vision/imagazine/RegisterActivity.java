package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.LoginVerify;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册. Opened from the login dialog. A success logs the new user in: email, nickname and user_id
 * are saved under "user_info" as LoginActivity does, and the activity closes itself.
 */
public class RegisterActivity extends TopBarDialogActivity {
	@ViewInject(id = R.id.et_account)
	private EditText et_account;
	@ViewInject(id = R.id.et_nickname)
	private EditText et_nickname;
	@ViewInject(id = R.id.et_password)
	private EditText et_password;
	@ViewInject(id = R.id.et_password_repeat)
	private EditText et_password_repeat;
	@ViewInject(click = "click", id = R.id.rl_register)
	private RelativeLayout rl_register;
	@ViewInject(id = R.id.pb_register)
	private ProgressBar pb_register;

	private String account;
	private String nickname;
	private String password;
	private LoginVerify loginVerify;

	private SharedPreferences sp;

	/**
	 * Runs on the main thread: 1 success, 2 server or network error, 3 no connection, 4 opens the
	 * keyboard, 5 closes the activity, 6 account already registered.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Every outcome of a request (1, 2, 3, 6) hides the progress bar that register()
				// showed.
				pb_register.setVisibility(View.GONE);
				showTips("注册成功", TipStyle.OperateOK);

				// A non-empty "email" is what the other screens take as logged in.
				sp.edit().putString("email", account).commit();
				sp.edit().putString("nickname", nickname).commit();
				// loginVerify is assigned in onSucceed before message 1 is sent, so here it holds
				// this reply and its user_id.
				sp.edit().putString("user_id", loginVerify.getUser_id())
						.commit();

				// Closes after one second so the success tip stays visible.
				mHandler.sendEmptyMessageDelayed(5, 1000);
				break;
			case 2:
				pb_register.setVisibility(View.GONE);
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
			case 3:
				pb_register.setVisibility(View.GONE);
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			case 4:
				showKeyboard(et_account);
				break;
			case 5:
				RegisterActivity.this.finish();
				break;
			case 6:
				pb_register.setVisibility(View.GONE);
				showTips("该账号已被注册", TipStyle.Error);
				showKeyboard(et_account);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		showTitle("注册");
		showLeftButton("登录");
		rl_register.setBackgroundResource(R.drawable.btn_submit_selector);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// As in LoginActivity: the delay lets the window attach before the keyboard is asked for.
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	private void register() {
		if (NetWorkUtil.netWorkConnection(this)) {
			pb_register.setVisibility(View.VISIBLE);
			AjaxParams params = new AjaxParams();
			// The account goes out as "email", and the same string is saved under "email" on
			// success.
			params.put("email", account);
			params.put("nickname", nickname);
			params.put("password", password);
			HttpUtil.post(Constant.URL_BASE + Constant.REGISTER_USER, params,
					new AjaxCallBackJson<LoginVerify>(LoginVerify.class) {
						@Override
						public void onSucceed(LoginVerify t) {
							super.onSucceed(t);
							// "8" registered (reply carries user_id), "1" the email is taken,
							// anything else is reported as a bad network.
							if ("8".equals(t.getResult())) {
								// Stored before message 1 is posted, because the handler reads
								// user_id from it.
								loginVerify = t;
								mHandler.sendEmptyMessage(1);
							} else if ("1".equals(t.getResult())) {
								// Message 6 refocuses the account field so the user can change the
								// taken email.
								mHandler.sendEmptyMessage(6);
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
			// When offline, no request is sent and the progress bar stays hidden.
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_register:
			// The values are kept in fields because the success handler saves account and nickname
			// after the reply.
			account = et_account.getText().toString();
			nickname = et_nickname.getText().toString();
			password = et_password.getText().toString();
			// The repeat is compared locally and is not sent.
			String repeat = et_password_repeat.getText().toString();
			// Same order as LoginActivity: fields present, email format, password length; then
			// the repeat. Only the first failing check shows a tip and focuses its field.
			if (StringUtil.isBlank(account)) {
				showTips("请输入账号", TipStyle.Error);
				showKeyboard(et_account);
			} else if (StringUtil.isBlank(nickname)) {
				showTips("请输入昵称", TipStyle.Error);
				showKeyboard(et_nickname);
			} else if (StringUtil.isBlank(password)) {
				showTips("请输入密码", TipStyle.Error);
				showKeyboard(et_password);
			} else if (!StringUtil.isMail(account)) {
				// The format check runs only after all three fields are non-blank, so an empty
				// nickname is reported before a malformed account.
				showTips("账号格式有误", TipStyle.Error);
				showKeyboard(et_account);
			} else if (password.length() < 6) {
				// The accepted length is 6 to 16 characters inclusive, as in
				// PasswordModifyActivity.
				showTips("密码不能少于6位", TipStyle.Error);
				showKeyboard(et_password);
			} else if (password.length() > 16) {
				showTips("密码不能多于16位", TipStyle.Error);
				showKeyboard(et_password);
			} else if (!password.equals(repeat)) {
				showTips("两次输入的密码不一致", TipStyle.Error);
				showKeyboard(et_password_repeat);
			} else {
				register();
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
