/*
 * Shows the comments for one album, whose id arrives as the "album_id" extra, in a paged
 * pull-to-refresh list, and lets a signed-in user post a comment of at most 128 characters.
 * getMessages posts the album id and page number, fills the messages list that MessageBoardAdapter
 * shares, and reports the outcome to mHandler. page is the page being requested and currPage the
 * last one that loaded. mHandler advances currPage only on success and compares it with total_page
 * to decide whether pulling for more is allowed. click reads the login from the "user_info"
 * preferences, checks the text and calls sendMessages, and a successful post reloads page 1.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.bean.GetMessageList;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.PullToRefreshView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class MessageBoardActivity extends TopBarDialogActivity {
	@ViewInject(id = R.id.prv_message)
	private PullToRefreshView prv_message;
	@ViewInject(id = R.id.lv_message)
	private ListView lv_message;
	@ViewInject(id = R.id.tv_left)
	private TextView tv_left;
	@ViewInject(id = R.id.et_message)
	private EditText et_message;
	@ViewInject(id = R.id.rl_message)
	private RelativeLayout rl_message;
	@ViewInject(id = R.id.pb_publish)
	private ProgressBar pb_publish;
	@ViewInject(click = "click", id = R.id.ll_submit)
	private RelativeLayout ll_submit;

	private String email;
	private String user_id;
	private String album_id;
	/**
	 * The adapter holds this same list object, so changes made in getMessages appear once message
	 * 1 calls notifyDataSetChanged.
	 */
	private List<velravo.vision.imagazine.bean.Message> messages = new ArrayList<velravo.vision.imagazine.bean.Message>();

	private MessageBoardAdapter adapter;

	/**
	 * page is the number sent with the next or current request, while currPage is the last page
	 * that actually loaded (0 before any has). A header pull resets page to 1, and a footer pull
	 * sets it to currPage + 1.
	 */
	private int page = 1;
	private int currPage = 0;
	/**
	 * Kept as the string received from the server and parsed in mHandler. It stays null until the
	 * first successful load.
	 */
	private String total_page;

	private String content;

	/**
	 * Shown as a countdown in tv_left and enforced in click.
	 */
	private static final int MAX_TEXT_LENGTH = 128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_board);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			album_id = bundle.getString("album_id");
		}
		showTitle("留言板");
		showRightButton("关闭");
		ll_submit.setBackgroundResource(R.drawable.btn_submit_selector);
		// page is still 1 here, so the first result replaces the empty list.
		getMessages();
		initData();
		tv_left.setText(String.valueOf(MAX_TEXT_LENGTH));
		tv_left.setTextColor(0xff808080);
	}

	private void initData() {
		adapter = new MessageBoardAdapter(messages);
		lv_message.setAdapter(adapter);

		prv_message.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Both pulls are turned off while a request runs. Messages 1, 2 and 3 turn them
				// back on.
				prv_message.setPullLoadEnable(false);
				prv_message.setPullRefreshEnable(false);
				page = 1;
				getMessages();
			}
		});

		prv_message.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				prv_message.setPullLoadEnable(false);
				prv_message.setPullRefreshEnable(false);
				// Asks for the page after the last one that loaded, e.g. currPage 2 requests page
				// 3. If that fails, currPage stays 2, so the next pull asks for page 3 again.
				page = currPage + 1;
				getMessages();
			}
		});

		et_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing is not blocked. The counter just goes red at 0 or below: 128 characters
				// show 0 in red, 130 show -2. click rejects any text over the limit.
				int remain = MAX_TEXT_LENGTH - et_message.length();
				tv_left.setText(Integer.toString(remain));
				tv_left.setTextColor(remain > 0 ? 0xff808080 : 0xffff0000);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 follows a successful load. It ends both refresh animations, removes the
			// loading and failure views, and if no comments exist, calls showLoadingFail with a
			// retry that reloads.
			case 1:
				prv_message.onHeaderRefreshComplete();
				prv_message.onFooterRefreshComplete();
				prv_message.setLastUpdated("更新时间："
						+ TimeUtil.getStringDate());
				dismissLoadingFail(rl_message);
				dismissLoadingBar(rl_message);
				if (messages.size() == 0) {
					showLoadingFail(rl_message, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissLoadingFail(rl_message);
							getMessages();
						}
					}, "暂无评论", "请点击刷新");
				}
				// Load-more stays on only while pages remain after the one just loaded. With
				// total_page "3", page 2 enables it and page 3 disables it.
				if (Integer.parseInt(total_page) > page) {
					prv_message.setPullLoadEnable(true);
				} else {
					prv_message.setPullLoadEnable(false);
				}
				prv_message.setPullRefreshEnable(true);
				adapter.notifyDataSetChanged();
				// The list jumps to the top only when it was replaced. Appended pages keep the
				// scroll position.
				if (page == 1) {
					lv_message.setSelection(0);
				}
				// This is the only place currPage advances, so a failed request leaves it on the
				// last page that loaded.
				currPage = page;
				break;
			// Messages 2 and 3 handle failures of both loading and posting, and they differ only
			// in the tip. Both re-enable pulling, hide the publish progress and offer a retry when
			// the list is empty. The load-more check is skipped while total_page is still null.
			case 2:
				prv_message.onHeaderRefreshComplete();
				prv_message.onFooterRefreshComplete();
				prv_message.setPullRefreshEnable(true);
				if(total_page != null && Integer.parseInt(total_page) > currPage){
					prv_message.setPullLoadEnable(true);
				}
				dismissLoadingBar(rl_message);
				pb_publish.setVisibility(View.GONE);
				if (messages.size() == 0) {
					showLoadingFail(rl_message, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissLoadingFail(rl_message);
							getMessages();
						}
					});
				}
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
			case 3:
				prv_message.onHeaderRefreshComplete();
				prv_message.onFooterRefreshComplete();
				prv_message.setPullRefreshEnable(true);
				if(total_page != null && Integer.parseInt(total_page) > currPage){
					prv_message.setPullLoadEnable(true);
				}
				dismissLoadingBar(rl_message);
				pb_publish.setVisibility(View.GONE);
				if (messages.size() == 0) {
					showLoadingFail(rl_message, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissLoadingFail(rl_message);
							getMessages();
						}
					});
				}
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			case 4:
				// Sent one second after the "log in first" tip, so the tip shows before
				// LoginActivity opens.
				startActivity(new Intent(MessageBoardActivity.this, LoginActivity.class));
				break;
			case 5:
				showTips("留言不能为空", TipStyle.Error);
				break;
			// Message 6 follows a successful post. Reloading page 1 replaces the list, so the new
			// comment appears.
			case 6:
				pb_publish.setVisibility(View.GONE);
				showTips("发布成功", TipStyle.OperateOK);
				page = 1;
				getMessages();
				break;
			case 7:
				showTips("留言长度超出限制", TipStyle.Error);
				break;
			default:
				break;
			}
		}
	};

	private void getMessages() {
		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar(rl_message, "加载中");
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=getCommentList";
			AjaxParams params = new AjaxParams();
			params.put("album_id", album_id);
			params.put("page", Integer.toString(page));
			HttpUtil.post(url_album, params,
					new AjaxCallBackJson<GetMessageList>(GetMessageList.class) {

						@Override
						public void onSucceed(GetMessageList t) {
							super.onSucceed(t);
							// Page 1 replaces the whole list, and any other page appends to it.
							if (page == 1) {
								messages.clear();
							}
							messages.addAll(t.getComment_data());
							total_page = t.getTotal_page();
							mHandler.sendEmptyMessage(1);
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

	private void sendMessages() {
		if (NetWorkUtil.netWorkConnection(this)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_message.getWindowToken(), 0);

			// The input is cleared before the request is sent. content already holds the text,
			// which a failed post puts back in the box.
			et_message.setText("");
			pb_publish.setVisibility(View.VISIBLE);
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=postComment";
			AjaxParams params = new AjaxParams();
			params.put("user_id", user_id);
			params.put("album_id", album_id);
			params.put("content", content);
			HttpUtil.post(url_album, params,
					new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {

						@Override
						public void onSucceed(BaseResponse t) {
							super.onSucceed(t);
							// Only "8" counts as a successful post. Any other result, like a
							// request failure, puts content back into the box and sends message 2.
							if ("8".equals(t.getResult())) {
								mHandler.sendEmptyMessage(6);
							} else {
								et_message.setText(content);
								mHandler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							et_message.setText(content);
							mHandler.sendEmptyMessage(2);
						}
					});
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}

	public class MessageBoardAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<velravo.vision.imagazine.bean.Message> list;

		public MessageBoardAdapter(List<velravo.vision.imagazine.bean.Message> message_list) {
			list = message_list;
			inflater = LayoutInflater.from(MessageBoardActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public velravo.vision.imagazine.bean.Message getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			velravo.vision.imagazine.bean.Message message = getItem(position);
			ViewHolder holder;
			// A new row inflates list_message and stores its three TextViews in a ViewHolder tag.
			// A recycled row reuses them, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_message, null);
				holder.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_nickname.setText(message.getNickname());
			holder.tv_content.setText(message.getContent());
			// Drops the last three characters of comment_time, so a 19-character value shows its
			// first 16.
			holder.tv_publish_time.setText(message.getComment_time()
					.substring(0,
							message.getComment_time().length() - 3));
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_nickname;
			public TextView tv_content;
			public TextView tv_publish_time;
		}
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ll_submit:
			// The login is read again on every submit, so a sign-in done in LoginActivity
			// meanwhile is picked up. A missing or empty "email" means not signed in.
			SharedPreferences sp = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			email = sp.getString("email", "");
			user_id = sp.getString("user_id", "");
			if (TextUtils.isEmpty(email)) {
				showTips("请先登录", TipStyle.Warning);
				mHandler.sendEmptyMessageDelayed(4, 1000);
			} else {
				content = et_message.getText().toString();
				// Empty text sends message 5 and text over MAX_TEXT_LENGTH sends message 7. For
				// example, 129 characters are rejected while 128 are posted.
				if (TextUtils.isEmpty(content)) {
					mHandler.sendEmptyMessage(5);
				} else if (content.length() > MAX_TEXT_LENGTH) {
					mHandler.sendEmptyMessage(7);
				} else {
					sendMessages();
				}
			}
			break;
		case R.id.tv_top_right:
			finish();
			break;
		default:
			break;
		}
	}
}
