package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.album;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Message;

/**
 * The message board of an album, opened from its detail screen: the comments page by page, and posting one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardActivityTest extends Screens.WithServer {

	@Test
	public void commentsComePageByPageNewestFirstAndAPostShowsOnTop() throws Exception {
		// commit writes synchronously, so the board finds this user logged in when the post is
		// sent; without these values the submit gets the login tip, as the second test shows.
		app.getSharedPreferences("user_info", 0).edit().putString("email", "test@example.com")
				.putString("nickname", "小书虫").putString("user_id", "1").commit();
		MessageBoardActivity a = open("101");
		ListView list = (ListView) a.findViewById(R.id.lv_message);
		// until polls up to 500 times at 10 ms, so a reply that never fills the first page fails
		// as "timed out" after about five seconds.
		until(() -> list.getCount() == 5);
		assertEquals("留言板", text(a, R.id.tv_top_title));
		// row reads the laid-out child views, so index 0 is the top visible row; the newest
		// comment is listed first.
		assertEquals(Arrays.asList("小书虫", "已经推荐给孩子看了。", "2026-12-05 16:20"), row(list, 0));
		assertEquals("画得真细致，人物很传神。", ((Message) list.getItemAtPosition(4)).getContent());

		// The first drag scrolls to the end of the list, the second pulls up its footer; the same back up.
		pull(a, -1);
		pull(a, -1);
		// Pulling up the footer loads the next page, which adds one comment here: 5 + 1 = 6.
		until(() -> list.getCount() == 6);
		assertEquals("小时候最爱看的一本。", ((Message) list.getItemAtPosition(5)).getContent());
		// Dragging down twice pulls the header, which brings the list back to the first page's
		// five rows.
		pull(a, 1);
		pull(a, 1);
		until(() -> list.getCount() == 5);

		EditText text = (EditText) a.findViewById(R.id.et_message);
		text.setText("连环画真好看");
		// The counter shows the characters left: both values asserted in these tests fit a limit
		// of 128, as 128 − 6 = 122 and 128 − 129 = −1.
		assertEquals("122", text(a, R.id.tv_left));
		a.findViewById(R.id.ll_submit).performClick();
		// The box is emptied at once on submit, before the reply arrives.
		assertEquals("", text.getText().toString());
		until(() -> "发布成功".equals(tip(a)));
		// The post shows in the top row after the reply, while the list still holds five rows.
		until(() -> "连环画真好看".equals(row(list, 0).get(1)));
		assertEquals("小书虫", row(list, 0).get(0));
		assertEquals(5, list.getCount());
	}

	@Test
	public void albumWithoutCommentsSaysSoAndAPostIsCheckedBeforeItIsSent() throws Exception {
		MessageBoardActivity a = open("103");
		View messages = a.findViewById(R.id.rl_message);
		until(() -> messages.findViewById(R.id._tv_fail) != null);
		assertEquals("暂无评论", text(messages, R.id._tv_fail));

		EditText text = (EditText) a.findViewById(R.id.et_message);
		text.setText("好");
		a.findViewById(R.id.ll_submit).performClick();
		// The tip is shown through the main looper, so the looper must run before tip is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", tip(a));
		// The login screen is not started together with the tip.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// It starts only after a second of looper time.
		started(LoginActivity.class);

		app.getSharedPreferences("user_info", 0).edit().putString("email", "reader@example.com")
				.putString("nickname", "连环画迷").putString("user_id", "2").commit();
		text.setText("");
		a.findViewById(R.id.ll_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("留言不能为空", tip(a));
		// 129 copies of one character, one past the 128 the counter allows.
		text.setText(new String(new char[129]).replace('\0', '书'));
		TextView left = (TextView) a.findViewById(R.id.tv_left);
		assertEquals("-1", left.getText().toString());
		// 0xffff0000 is opaque red in ARGB, the counter's colour once the text is too long.
		assertEquals(0xffff0000, left.getCurrentTextColor());
		a.findViewById(R.id.ll_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("留言长度超出限制", tip(a));
		// Nothing was sent: sending clears the box.
		assertEquals(129, text.length());
	}

	@Test
	public void aFailedPostGivesTheTextBack() throws Exception {
		// Logged in without a nickname: only the email and user id are written.
		app.getSharedPreferences("user_info", 0).edit().putString("email", "reader@example.com").putString("user_id", "2").commit();
		MessageBoardActivity a = open("103");
		until(() -> a.findViewById(R.id.rl_message).findViewById(R.id._tv_fail) != null);
		EditText text = (EditText) a.findViewById(R.id.et_message);
		text.setText("好看");
		// Stopping the server makes the post fail; null keeps stopServer in WithServer from
		// stopping it a second time.
		server.stop();
		server = null;
		a.findViewById(R.id.ll_submit).performClick();
		until(() -> Constant.NETWORK_BAD.equals(tip(a)));
		// After the failure the cleared text is back in the box.
		assertEquals("好看", text.getText().toString());
	}

	@Test
	public void withoutANetworkTheBoardTipsAndItsPanelReloads() throws Exception {
		AlbumDetailActivity detail = AlbumDetailActivityTest.open(album("101"), 0);
		// Turns the network off; the returned info is kept to turn it back on.
		NetworkInfo network = Screens.network(null);
		detail.findViewById(R.id.tv_message).performClick();
		// Built from the intent the tap started, as open does, but without its album id check.
		MessageBoardActivity a = Robolectric.buildActivity(MessageBoardActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With no network the board shows this tip without waiting on the server.
		assertEquals(Constant.CHECK_NETCONNECTION, tip(a));
		View messages = a.findViewById(R.id.rl_message);
		// The panel is the parent of its title view, and that parent takes the tap.
		View panel = (View) messages.findViewById(R.id._tv_fail).getParent();

		Screens.network(network);
		panel.performClick();
		ListView list = (ListView) a.findViewById(R.id.lv_message);
		until(() -> list.getCount() == 5);
		// Once the comments load, the panel is gone from the message layout.
		assertNull(messages.findViewById(R.id._tv_fail));
	}

	/** The detail screen of the album, and its message board from a tap on the comment count. */
	private MessageBoardActivity open(String albumId) throws Exception {
		AlbumDetailActivity detail = AlbumDetailActivityTest.open(album(albumId), 0);
		detail.findViewById(R.id.tv_message).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The tap passes the album id to the board as the album_id extra.
		assertEquals(albumId, intent.getStringExtra("album_id"));
		return Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
	}

	/** Nickname, content and time of a shown row. */
	private static List<String> row(ListView list, int i) {
		// getChildAt indexes the views on screen, not adapter positions, so i counts from the
		// first visible row.
		View v = list.getChildAt(i);
		return Arrays.asList(text(v, R.id.tv_nickname), text(v, R.id.tv_content), text(v, R.id.tv_publish_time));
	}

	/** A finger drags the list down (1) or up (-1) by 300 px and lets go. */
	private static void pull(Activity a, int direction) {
		View list = a.findViewById(R.id.lv_message);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2;
		float y = at[1] + list.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each 30 px further, reach 300 px at 200 ms; the finger lifts
			// there at 220 ms.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + direction * i * 30, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + direction * 300, 0));
		// Runs the looper so the scroll and any load the drag starts have happened before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
