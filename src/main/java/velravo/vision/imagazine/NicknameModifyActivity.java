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
 * 修改昵称. Opened from the settings with extra "nickname" (the current one). A success saves the
 * new nickname under "user_info" and closes the activity; the settings show it on resume.
 */
public class NicknameModifyActivity extends TopBarDialogActivity {
	@ViewInject(id = R.id.et_nickname)
	private EditText et_nickname;
	@ViewInject(id = R.id.btn_submit, click = "click")
	private Button btn_submit;

	private String nickname;

	private SharedPreferences sp;

	/**
	 * Runs on the main thread: 1 success, 2 server or network error, 3 no connection, 4 opens the
	 * keyboard, 5 closes the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoadingBar();
				showTips("修改成功", TipStyle.OperateOK);
				// Saved only after the server confirmed the change, so the settings screen shows
				// the new nickname on resume; commit writes before returning.
				sp.edit().putString("nickname", nickname).commit();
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
				showKeyboard(et_nickname);
				break;
			case 5:
				NicknameModifyActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_modify);
		showTitle("修改昵称");
		showLeftButton("设置");
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The current nickname is prefilled so the user edits it rather than typing it again.
		et_nickname.setText(getIntent().getStringExtra("nickname"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// As in LoginActivity: the delay lets the window attach before the keyboard is asked for.
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	private void alterNickname() {
		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar("提交中");
			AjaxParams params = new AjaxParams();
			// This is the user_id that login or registration saved under "user_info".
			params.put("user_id", sp.getString("user_id", ""));
			params.put("nickname", nickname);
			HttpUtil.post(Constant.URL_BASE + Constant.ALTER_NICKNAME, params,
					new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSucceed(BaseResponse t) {
							super.onSucceed(t);
							// "8" changed; anything else is reported as a bad network.
							if ("8".equals(t.getResult())) {
								// The callbacks only post messages; all UI work is left to
								// mHandler.
								mHandler.sendEmptyMessage(1);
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
			// Connectivity is checked before the request, so an offline tap never shows the
			// loading bar.
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Read at click time and kept in the field, because the success handler saves this
			// same value once the reply arrives.
			nickname = et_nickname.getText().toString();
			// A blank nickname never reaches the server: the user gets a tip and focus, and no
			// request is sent.
			if (StringUtil.isBlank(nickname)) {
				showTips("请输入昵称", TipStyle.Error);
				showKeyboard(et_nickname);
			} else {
				alterNickname();
			}
			break;
		case R.id.tv_top_left:
			// The top-bar left button closes without sending or saving anything.
			finish();
			break;
		default:
			break;
		}
	}

}
