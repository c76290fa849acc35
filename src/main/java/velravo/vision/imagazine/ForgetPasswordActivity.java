/*
 * Lets the user enter an account email and opens the server's password recovery page for it in
 * WebActivity. Each onStart posts message 4 with a 300 ms delay, and mHandler then asks for the
 * soft keyboard on et_account.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 忘记密码界面
 * 
 */

public class ForgetPasswordActivity extends TopBarDialogActivity {
	
	@ViewInject(id = R.id.et_account)
	private EditText et_account;
	@ViewInject(id = R.id.btn_submit, click = "click")
	private Button btn_submit;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		showTitle("找回密码");
		showLeftButton("登录");
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_top_left:
			finish();
			break;
		case R.id.btn_submit:
			account = et_account.getText().toString();
			// A blank entry and an entry that is not an email address each show an error tip and
			// stay on this screen; only a valid address opens the page.
			if (StringUtil.isBlank(account)) {
				showTips("账号不能为空", TipStyle.Error);
			} else if (!StringUtil.isMail(account)) {
				showTips("邮箱格式不正确", TipStyle.Error);
			} else {
				Intent intent = new Intent(this, WebActivity.class);
				// The page URL carries the app id and the entered email as query parameters.
				intent.putExtra("url", Constant.URL_BASE
						+ "/index.php?m=Interface&a=forgetPassword" + "&app="
						+ Constant.APP_ID + "&email=" + account);
				intent.putExtra("title", "找回密码");
				startActivity(intent);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 4 is the only message this handler acts on.
			case 4:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_account, 0);
				break;
			}
		};

	};
}
