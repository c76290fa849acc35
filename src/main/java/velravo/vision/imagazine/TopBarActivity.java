/*
 * Wraps every screen's content under a shared top bar that has a left button, a right button and a
 * title, with the buttons shown as text or as an image. Each setContentView variant first installs
 * the bar layout, then places the page content inside its base container and injects views again.
 * The show and dismiss methods store their text or resource id in a field and post a numbered
 * message. The handler reads that field and changes the views when the message runs, on the thread
 * that created the activity. A tap on the bar itself calls a delete-mode hook that subclasses may
 * fill.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.magazine.xiaorenshu.R;

import net.tsz.afinal.annotation.view.ViewInject;


public class TopBarActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_top_left, click = "click")
	private TextView tv_top_left;
	@ViewInject(id = R.id.tv_top_right, click = "click")
	private TextView tv_top_right;
	@ViewInject(id = R.id.tv_top_title, click = "click")
	private TextView tv_top_title;
	@ViewInject(id = R.id.iv_top_left, click = "click")
	private ImageView iv_top_left;
	@ViewInject(id = R.id.iv_top_right, click = "click")
	private ImageView iv_top_right;
	@ViewInject(id = R.id.rl_top_bar, click = "click")
	private RelativeLayout rl_top_bar;


	@ViewInject(id = R.id.base)
	private LinearLayout base;

	private String _top_title_text;

	private String _top_left_text;
	private String _top_right_text;

	private int _top_left_resID;

	private int _top_right_resID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The given layoutResID is not set as the content view. It is inflated and added to base,
	 * filling both dimensions, while the activity's own content is always the bar layout.
	 * Injection runs again after the add so that fields whose ids live in the added content can be
	 * bound.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_top_bar);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		base.addView(inflater.inflate(layoutResID, null), lp);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.activity_top_bar);
		base.addView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(R.layout.activity_top_bar);
		base.addView(view, params);
		initInjectedView(this);
	}

	/**
	 * The text is read from the field only when message 0 is handled. So two calls in a row, such
	 * as "Back" then "Home", make both handled messages show "Home". Message 0 also hides the left
	 * image.
	 */
	protected void showLeftButton(String str) {

		_top_left_text = str;
		_topbar_handler.sendEmptyMessage(0);
	}

	protected void showLeftButton(int resID) {

		_top_left_resID = resID;
		_topbar_handler.sendEmptyMessage(1);

	}

	protected void dismissLeftButton() {

		_topbar_handler.sendEmptyMessage(2);
	}

	protected void dismissRightButton() {

		_topbar_handler.sendEmptyMessage(4);
	}

	protected void showRightButton(String str) {
		_top_right_text = str;
		_topbar_handler.sendEmptyMessage(3);
	}

	/**
	 * Message 6 shows the image but leaves the right text view as it is; dismissRightButton hides
	 * both.
	 */
	protected void showRightButton(int resID) {

		_top_right_resID = resID;
		_topbar_handler.sendEmptyMessage(6);
	}

	protected void showTitle(String str) {
		_top_title_text = str;
		_topbar_handler.sendEmptyMessage(5);
	}

	@Override
	protected void click(View v) {
		super.click(v);
		switch (v.getId()) {
		case R.id.rl_top_bar:
			stopDeleteMode();
			break;
		}
	}

	protected void startDeleteMode() {

	}

	protected void stopDeleteMode() {
	}

	/**
	 * Message codes are 0 left text, 1 left image, 2 hide left, 3 right text, 4 hide right, 5
	 * title and 6 right image; any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler _topbar_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_top_left.setVisibility(View.GONE);
				tv_top_left.setText(_top_left_text);
				tv_top_left.setVisibility(View.VISIBLE);
				break;

			case 1:
				tv_top_left.setVisibility(View.GONE);
				iv_top_left.setImageResource(_top_left_resID);
				iv_top_left.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_top_left.setVisibility(View.GONE);
				iv_top_left.setVisibility(View.GONE);
				break;
			case 3:
				tv_top_right.setText(_top_right_text);
				tv_top_right.setVisibility(View.VISIBLE);
				break;
			case 4:
				tv_top_right.setVisibility(View.GONE);
				iv_top_right.setVisibility(View.GONE);
				break;
			case 5:
				tv_top_title.setText(_top_title_text);
				break;
			case 6:
				iv_top_right.setVisibility(View.VISIBLE);
				iv_top_right.setImageResource(_top_right_resID);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * setCompoundDrawables draws each drawable within its own bounds, so each non-null one is
	 * first given bounds of its minimum size at the origin. A null argument leaves that side of
	 * the title empty. The padding of 5 is in pixels.
	 */
	protected void setTitleCompoundDrawables(Drawable l, Drawable t, Drawable r, Drawable b) {
		if (l != null) {
			l.setBounds(0, 0, l.getMinimumWidth(), l.getMinimumHeight());
		}
		if (t != null) {
			t.setBounds(0, 0, t.getMinimumWidth(), t.getMinimumHeight());
		}
		if (r != null) {
			r.setBounds(0, 0, r.getMinimumWidth(), r.getMinimumHeight());
		}
		if (b != null) {
			b.setBounds(0, 0, b.getMinimumWidth(), b.getMinimumHeight());
		}
		tv_top_title.setCompoundDrawablePadding(5);
		tv_top_title.setCompoundDrawables(l, t, r, b);
	}

	protected void showTitle(int resId) {
		_top_title_text = this.getResources().getString(resId);
		_topbar_handler.sendEmptyMessage(5);
	}

}
