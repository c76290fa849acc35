/*
 * Sends JPush actions to the app as broadcasts and checks, through Robolectric's shadows, what the
 * receiver leaves behind: posted notifications and started activities. Each push runs the main
 * looper so the broadcast is delivered before the assertions. The process importance set through
 * Screens decides whether opening a notification starts the home screen.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import velravo.magazine.xiaorenshu.R;

/**
 * Push messages reaching the manifest's receiver: a custom message becomes a notification that opens the
 * magazine home, an opened notification brings the app up, and the other actions are only logged.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow of this manager lists every notification posted during the test.
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void customMessagePostsANotificationThatOpensTheMagazineHome() {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "新一期连环画上架了");

		List<Notification> all = shadowOf(notifications).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("小人书", shadowOf(n).getContentTitle().toString());
		assertEquals("新一期连环画上架了", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.ic_launcher, n.icon);
		// The whole flags word is compared, so auto-cancel must be the only flag set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		// The pending intent's saved intent shows where a tap on the notification leads, without
		// firing it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Receiving the message posts a notification but starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openedNotificationBringsTheAppUpAndOtherActionsAreOnlyLogged() {
		// With the process reported in the background, opening the notification starts
		// MainActivity.
		Screens.importance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_NOTIFICATION_ID, null);
		Intent main = Screens.started(MainActivity.class);
		// A start from a receiver's context, outside any activity, needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// In the foreground the same push starts nothing, as the checks below show.
		Screens.importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_NOTIFICATION_ID, null);
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c");
		push(JPushInterface.ACTION_UNREGISTER, JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_ID, null);
		push(JPushInterface.ACTION_RICHPUSH_CALLBACK, JPushInterface.EXTRA_EXTRA, "{}");
		// None of the six foreground pushes starts a screen or posts a notification.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	/** Broadcasts a push action as the push service does, to the app's category; a null value sends an int id. */
	private void push(String action, String key, String value) {
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		if (value == null) {
			// An int extra, as notification ids are sent; its value is not checked.
			intent.putExtra(key, 7);
		} else {
			intent.putExtra(key, value);
		}
		app.sendBroadcast(intent);
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
