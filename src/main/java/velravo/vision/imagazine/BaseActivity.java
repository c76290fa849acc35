/*
 * A base activity that wraps each subclass layout in a shared frame and gives it loading,
 * load-fail, tip, undo and custom prompt overlays. The whole-screen overlays are driven by posting
 * codes 0 to 6 to a handler on the main thread, after the text or style they use has been stored
 * in fields. Per-layout overlays are tracked in two maps keyed by the host RelativeLayout. In
 * onPause a delayed check writes a "went to background" flag to preferences. The next onResume
 * clears that flag and, if the network is up, uploads pending action records and ad statistics,
 * deleting the local rows only on a "8" result. Subclasses must call one of the setContentView
 * overloads before any overlay method, because the injected view fields are bound there.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.CommonLog;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.widget.UndoBarController;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class BaseActivity extends FinalActivity {
	/**
	 * Chooses the icon and text size used by handler code 5.
	 */
	protected enum TipStyle {
		Error, Warning, OperateOK
	}

	/** 用来打印日志 */
	public CommonLog log = new CommonLog();

	/**
	 * Container in activity_base. Subclass content is inserted into it at index 0, so the base
	 * overlays, drawn after it, appear on top.
	 */
	@ViewInject(id = R.id.root)
	private RelativeLayout root;

	/** loading框内提示语 */
	private String _loading_bar_text;

	/** loading fail框内提示语 */
	private String _loading_fail_title;
	/**
	 * A null title or content makes handler code 0 fall back to the default strings
	 * R.string.load_fail and R.string.click_fresh.
	 */
	private String _loading_fail_content;

	/** loading 时的提示框 */
	@ViewInject(id = R.id.ll_onloading)
	private LinearLayout ll_onloading;

	/** 用户体验类提示框 */
	@ViewInject(id = R.id.ll_tips_base)
	private LinearLayout ll_tips_base;
	@ViewInject(id = R.id.iv_tips_base)
	private ImageView iv_tips_base;
	@ViewInject(id = R.id.tv_tips_base)
	private TextView tv_tips_base;
	/**
	 * Read only inside handler code 5, so showTips must set it before sending that code.
	 */
	private TipStyle _tip_style;
	private String _tip_content;

	@ViewInject(id = R.id.pb_onloading)
	private ProgressBar pb_onloading;
	@ViewInject(id = R.id.tv_onloading)
	private TextView tv_onloading;

	/** loading fail 时的提示框 */
	@ViewInject(id = R.id.rl_load_fail, click = "click")
	private RelativeLayout rl_load_fail;
	@ViewInject(id = R.id.tv_fail)
	private TextView tv_fail;
	@ViewInject(id = R.id.tv_load)
	private TextView tv_load;

	/** 可以添加自定义提示信息 */
	@ViewInject(id = R.id.rl_prompt)
	private RelativeLayout rl_prompt;

	/**
	 * Holds at most one loading view per host layout. Having a key is what
	 * getLoadingBarIsShow(layout) reports as showing.
	 */
	private Map<RelativeLayout, View> _map_loading = new HashMap<RelativeLayout, View>();
	/**
	 * Holds the load-fail view per host layout in the same way, queried by
	 * getLoadFailIsShow(layout).
	 */
	private Map<RelativeLayout, View> _map_loading_fail = new HashMap<RelativeLayout, View>();

	/** 用来接收UI更新请求 */
	@SuppressLint("HandlerLeak")
	private Handler _base_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each code reads the shared text fields when it is handled, not when it was sent. For
			// example, showLoadingBar("A") then showLoadingBar("B") before the queue runs shows
			// "B" twice.
			switch (msg.what) {
			// 显示loading fail提示框
			case 0:
				// Null means the caller used the no-argument showLoadingFail, which resets both
				// fields so the defaults appear.
				if (_loading_fail_title == null) {
					tv_fail.setText(R.string.load_fail);
				} else {
					tv_fail.setText(_loading_fail_title);
				}
				if (_loading_fail_content == null) {
					tv_load.setText(R.string.click_fresh);
				} else {
					tv_load.setText(_loading_fail_content);
				}
				rl_load_fail.setVisibility(View.VISIBLE);
				break;

			// 关闭loading fail提示框
			case 1:
				rl_load_fail.setVisibility(View.GONE);
				break;

			// 显示loading框
			case 2:
				ll_onloading.setVisibility(View.VISIBLE);
				tv_onloading.setText(_loading_bar_text);
				break;

			// 关闭loading框
			case 3:
				ll_onloading.setVisibility(View.GONE);
				break;

			// 显示撤销操作提示框
			case 4:
				// Code 4 passes the current _tip_content to UndoBarController.
				UndoBarController.show(BaseActivity.this, _tip_content);
				break;

			// 显示用户体验类提示框
			case 5:
				// 取消隐藏提示框的任务
				_base_handler.removeMessages(6);

				// 显示不同类型的提示框
				switch (_tip_style) {
				case Error:
					iv_tips_base.setImageResource(R.drawable.icon_error);
					tv_tips_base.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_error));
					break;
				case Warning:
					iv_tips_base.setImageResource(R.drawable.icon_warning);
					tv_tips_base.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_warning));
					break;
				case OperateOK:
					iv_tips_base.setImageResource(R.drawable.icon_operate_success);
					tv_tips_base.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_operate_ok));
					break;
				default:
					break;
				}
				// 显示提示内容
				tv_tips_base.setText(_tip_content);
				// in
				ll_tips_base.setVisibility(View.VISIBLE);
				// Code 5 first cancels any pending code 6 so an earlier tip's hide cannot cut this
				// one short. For example, if tip B arrives while tip A waits to hide, A's hide is
				// dropped and B hides 1000 ms after its own slide-in ends.
				Animation anim_in = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.tips_in);
				anim_in.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 一秒后消除提示框
						_base_handler.sendEmptyMessageDelayed(6, 1000);
					}
				});
				ll_tips_base.startAnimation(anim_in);
				break;
			// 隐藏本次提示框
			case 6:
				// The box is set GONE only when the out animation ends, so it stays visible while
				// sliding out.
				Animation anim_out = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.tips_out);
				anim_out.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ll_tips_base.setVisibility(View.GONE);
					}
				});
				ll_tips_base.startAnimation(anim_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with App here and unregisters in onDestroy, so App's set tracks live
		// instances.
		App.getIns().add(this);
		
		// 加入后台唤醒、上传历史记录任务
		_base_sp = getSharedPreferences("background",Activity.MODE_PRIVATE);
	}

	/**
	 * Preferences file "background". onPause's delayed check writes "is_background", and onResume
	 * reads it and clears it.
	 */
	private SharedPreferences _base_sp;

	@Override
	protected void onResume() {

		// The flag is cleared before update(), so one return from the background triggers one
		// upload pass.
		if (_base_sp.getBoolean("is_background", false)) {
			_base_sp.edit().putBoolean("is_background", false).commit();

			update();
		}

		super.onResume();
	}

	public View getRoot() {
		return root;
	}

	/**
	 * 上传待上传的历史记录
	 */
	private void update() {
		// 判断网络连接是否正常，如果正常判断是否有待上传记录，存在就上传
		if (NetWorkUtil.netWorkConnection(this)) {

			// 待上传的点赞、转播记录
			final SendFailDB sendFailDB = new SendFailDB(this);
			// Rows are sent as indexed form arrays. Two rows give send_kbn[0], album_photo_id[0],
			// send_kbn[1] and album_photo_id[1].
			List<SendFailDBBean> data = sendFailDB.findAll();
			if (data != null && data.size() != 0) {
				String url_update = Constant.URL_BASE + "/index.php?m=Interface&a=updateUserAction";
				AjaxParams params = new AjaxParams();
				for (int i = 0; i < data.size(); i++) {
					SendFailDBBean item = data.get(i);
					params.put("send_kbn[" + i + "]", Integer.toString(item.getSend_type()));
					params.put("album_photo_id[" + i + "]", Integer.toString(item.getAlbum_photo_id()));
				}
				// Only a result equal to "8" clears the table. Any other result, or no onSucceed
				// call, leaves the rows for a later resume.
				HttpUtil.post(url_update, params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
					@Override
					public void onSucceed(BaseResponse t) {
						super.onSucceed(t);

						// 后台处理成功，清空数据库
						if ("8".equals(t.getResult())) {
							// 上传成功
							sendFailDB.deleteAll();
						}
					}
				});
			}

			// 待上传的广告
			final AdHistoryDB adHistoryDB = new AdHistoryDB(this);
			// Kept final so the success callback deletes exactly this list, rather than the whole
			// table as the action upload does.
			final List<AdHistoryDBBean> adHistorys = adHistoryDB.findAll();
			if (adHistorys != null && adHistorys.size() != 0) {
				String url_update = Constant.URL_BASE + "/index.php?m=Interface&a=updateAdStatistics";
				AjaxParams params = new AjaxParams();
				// app_id is sent once, while ad_id, record_type and record_time are indexed per
				// row.
				params.put("app_id", Constant.APP_ID);
				for (int i = 0; i < adHistorys.size(); i++) {
					AdHistoryDBBean item = adHistorys.get(i);
					params.put("ad_id[" + i + "]", Integer.toString(item.getAd_id()));
					params.put("record_type[" + i + "]", Integer.toString(item.getRecord_type()));
					params.put("record_time[" + i + "]", item.getRecord_time());
				}

				HttpUtil.post(url_update, params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
					@Override
					public void onSucceed(BaseResponse t) {
						super.onSucceed(t);

						// 上传成功后删除记录
						if ("8".equals(t.getResult())) {
							adHistoryDB.delete(adHistorys);
						}
					}
				});
			}
		}
	}

	/**
	 * The 2000 ms delay lets another activity of this app come to the front first. The flag is set
	 * only if the process is still judged background when the runnable runs.
	 */
	@Override
	protected void onPause() {
		// 判断是否进入后台
		_base_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isBackground(BaseActivity.this)) {
					_base_sp.edit().putBoolean("is_background", true).commit();
				}
			}
		}, 2000);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.getIns().remove(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates the base frame first, then adds the subclass layout at index 0, filling the
		// parent. initInjectedView then binds annotated fields whose views exist only after this
		// addView.
		super.setContentView(R.layout.activity_base);
		LayoutInflater inflater = LayoutInflater.from(this);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.addView(inflater.inflate(layoutResID, null), 0, layoutParams);

		// View Inject
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.activity_base);
		// Same as the layout-id overload, but the view keeps its own layout params, or the default
		// ones addView supplies.
		root.addView(view, 0);

		// View Inject
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(R.layout.activity_base);
		root.addView(view, 0, params);

		// View Inject
		initInjectedView(this);
	}

	/**
	 * 在屏幕上显示view
	 *
	 * @param v
	 */
	protected void showPromptMsg(View v) {
		// Views are centred and accumulate across calls until dismissPromptMsg removes them all.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl_prompt.addView(v, params);
		rl_prompt.setVisibility(View.VISIBLE);
	}

	/**
	 * 将自定义view视图移除
	 */
	protected void dismissPromptMsg() {
		rl_prompt.setVisibility(View.GONE);
		rl_prompt.removeAllViews();
	}

	/**
	 * 显示loading对话框
	 */
	protected void showLoadingBar() {
		// Clears any text left by showLoadingBar(String) before showing the bar.
		_loading_bar_text = "";
		_base_handler.sendEmptyMessage(2);
	}

	/**
	 * 获取特定layout上的loading框是否正在显示
	 *
	 * @param layout
	 * @return
	 */
	protected boolean getLoadingBarIsShow(RelativeLayout layout) {
		if (_map_loading.containsKey(layout))
			return true;

		return false;
	}

	/**
	 * 获取base loading框是否正在显示
	 *
	 * @return
	 */
	protected boolean getLoadingBarIsShow() {
		// Reflects only the base loading box, not bars added on other layouts.
		return ll_onloading.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * 获取loading fail框是否正在显示
	 *
	 * @param layout
	 * @return
	 */
	protected boolean getLoadFailIsShow(RelativeLayout layout) {
		if (_map_loading_fail.containsKey(layout))
			return true;

		return false;
	}

	/**
	 * 在特定的RelativeLayout上显示loading对话框
	 *
	 * @param layout
	 */
	protected void showLoadingBar(RelativeLayout layout) {
		// Removes any existing bar first, so repeated calls replace it instead of stacking,
		// keeping one map entry per layout.
		dismissLoadingBar(layout);
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips_loading, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(view, params);
		_map_loading.put(layout, view);
	}

	/**
	 * 在特定的RelativeLayout上显示带提示信息的loading对话框
	 *
	 * @param layout
	 */
	protected void showLoadingBar(RelativeLayout layout, String text) {
		dismissLoadingBar(layout);
		// Same as showLoadingBar(layout), with text set on tips_loading_msg in the inflated view.
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips_loading, null);
		((TextView) view.findViewById(R.id.tips_loading_msg)).setText(text);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(view, params);
		_map_loading.put(layout, view);
	}

	/**
	 * 从特定RelativeLayout上移除loading对话框
	 *
	 * @param layout
	 */
	protected void dismissLoadingBar(RelativeLayout layout) {
		if (_map_loading.containsKey(layout)) {
			// Does nothing when no bar was recorded for this layout, so calling it twice is
			// harmless.
			layout.removeView(_map_loading.get(layout));
			_map_loading.remove(layout);
		}
	}

	/**
	 * 在特定的RelativeLayout上显示loading fail对话框
	 *
	 * @param layout
	 * @param listener
	 */
	protected void showLoadingFail(RelativeLayout layout, OnClickListener listener) {
		// Replaces any existing fail view on this layout. The listener is set on the whole
		// inflated view, so a tap anywhere on it triggers a retry.
		dismissLoadingFail(layout);
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips_loading_fail, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setOnClickListener(listener);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(view, params);
		_map_loading_fail.put(layout, view);
	}

	/**
	 * 在特定的RelativeLayout上显示loading fail对话框
	 *
	 * @param layout
	 * @param listener
	 */
	protected void showLoadingFail(RelativeLayout layout, OnClickListener listener, String title, String content) {
		// Like the two-argument version, but it overwrites the layout's default _tv_fail and
		// _tv_load texts with title and content.
		dismissLoadingFail(layout);
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips_loading_fail, null);
		((TextView) view.findViewById(R.id._tv_fail)).setText(title);
		((TextView) view.findViewById(R.id._tv_load)).setText(content);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setOnClickListener(listener);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(view, params);
		_map_loading_fail.put(layout, view);
	}

	/**
	 * 从特定RelativeLayout上移除loading fail对话框
	 *
	 * @param layout
	 */
	protected void dismissLoadingFail(RelativeLayout layout) {
		if (_map_loading_fail.containsKey(layout)) {
			layout.removeView(_map_loading_fail.get(layout));
			_map_loading_fail.remove(layout);
		}
	}

	/**
	 * 显示loading对话框，提示语为TextView输入的配置
	 */
	protected void showLoadingBar(String text) {
		// Stores the text for handler code 2 to apply when it runs.
		_loading_bar_text = text;
		_base_handler.sendEmptyMessage(2);
	}

	/**
	 * 关闭loading对话框
	 */
	protected void dismissLoadingBar() {
		_base_handler.sendEmptyMessage(3);
	}

	/**
	 * 显示loading fail对话框
	 */
	protected void showLoadingFail() {
		// Nulls both fields so earlier custom text from showLoadingFail(title, content) is not
		// reused.
		_loading_fail_title = null;
		_loading_fail_content = null;
		_base_handler.sendEmptyMessage(0);
	}

	/**
	 * 显示loading fail对话框，提示语为TextView输入的配置
	 */
	protected void showLoadingFail(String title, String content) {
		_loading_fail_title = title;
		_loading_fail_content = content;
		_base_handler.sendEmptyMessage(0);
	}

	/**
	 * 关闭loading fail对话框
	 */
	protected void dismissLoadingFail() {
		_base_handler.sendEmptyMessage(1);
	}

	/**
	 * Called from click() when the base fail box is tapped. While it is null, taps do nothing.
	 */
	private OnClickListener _loading_fail_listener;

	/**
	 * 设置loading fail对话框点击触发事件
	 */
	protected void setOnLoadingFailClick(OnClickListener listener) {
		_loading_fail_listener = listener;
	}

	/**
	 * Bound through click = "click" on rl_load_fail. It forwards only clicks whose id is
	 * rl_load_fail.
	 */
	protected void click(View v) {
		if (_loading_fail_listener != null) {
			switch (v.getId()) {
			case R.id.rl_load_fail:
				_loading_fail_listener.onClick(v);
				break;
			}
		}
	}

	/**
	 * 显示用户体验类小提示框
	 */
	protected void showTips(String tip, TipStyle style) {
		// Stores content and style for handler code 5, which shows the tip and hides it one second
		// after its slide-in animation ends.
		_tip_content = tip;
		_tip_style = style;
		_base_handler.sendEmptyMessage(5);
	}

	/**
	 * 打开软键盘，并在输入框聚焦
	 *
	 * @param et
	 */
	protected void showKeyboard(EditText et) {
		// Focus is requested first so the soft keyboard attaches to this field.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}


	/**
	 * 判断是否进入后台状态
	 * @param context
	 * @return
	 */
	public static boolean isBackground(Context context) {
		// Finds the process whose name equals the package name. It returns true only if that
		// process's importance is exactly IMPORTANCE_BACKGROUND, and false for any other level or
		// when no process matches.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}




}
