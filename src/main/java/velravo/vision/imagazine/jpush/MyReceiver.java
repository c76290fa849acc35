/*
 * Handles JPush broadcasts. Registration events are only logged. A custom message becomes a system
 * notification, and both custom messages and pushed notifications record the time of the last
 * push. Tapping a notification brings up MainActivity when the app is not in the foreground.
 * Notifications rotate through three fixed ids, so at most three are on screen and the fourth
 * replaces the oldest. The manager, the rotation index and the last-push time are static, so every
 * receiver instance in the process shares them, and cancelNotify can clear them from elsewhere.
 */
package velravo.vision.imagazine.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.MainActivity;
import velravo.vision.imagazine.util.CommonLog;
import velravo.vision.imagazine.util.RunningForegroundUtil;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Public so other code can read it; handleMsg updates it for both custom messages and pushed
	 * notifications.
	 */
	public static long lastMsgTime = 0L;//0为第一次收到消息,否则为收到新消息的时间
	private static int[] notify_ids = new int[]{102,103,104};
	/**
	 * The index is advanced before it is used, so the first notification gets 103, then 104, then
	 * 102: (0+1)%3=1, (1+1)%3=2, (2+1)%3=0.
	 */
	private static int curr_notify_ids_index = 0;
	/**
	 * Filled in lazily by sendnotify, so cancelNotify does nothing until a notification has been
	 * posted in this process.
	 */
	private static NotificationManager manager = null;
	CommonLog log = new CommonLog();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		log.d("onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			log.d("接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			log.d("接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			log.d("接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			handleMsg(context,bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			log.d("接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			log.d("接收到推送下来的通知的ID: " + notifactionId);
			// Passing null makes handleMsg skip posting its own notification, so only lastMsgTime
			// is updated for a pushed notification.
			handleMsg(context, null);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			log.d("用户点击打开了通知");
			// MainActivity is started only when the app is in the background.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
			if(!RunningForegroundUtil.isRunningForeground(context)) {
				Intent i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			log.d("用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			log.d("Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int; Bundle.getString would give null for it, so
			// it is read with getInt.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 处理收到的消息
	 * @param context
	 * @param content
	 */
	private void handleMsg(Context context,String content) {
		// A null content still updates lastMsgTime below; it only skips building a notification.
		if(content != null){
			sendnotify(context, context.getString(R.string.app_name), content);
		}
		lastMsgTime = System.currentTimeMillis();
	}
	
	private void sendnotify(Context context,String title,String content){
		if(manager == null)
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
	
		Intent intent = new Intent(context, MainActivity.class);
		
		// Request code 100 and flags 0 are the same for every call, so all notifications share one
		// PendingIntent that opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 100, intent, 0);	           
		notification.setLatestEventInfo(context,title, content, contentIntent);
	          
	    // This assignment replaces any flags set before it. FLAG_AUTO_CANCEL removes the
	    // notification once it is tapped.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
		curr_notify_ids_index = (curr_notify_ids_index + 1) % notify_ids.length;
	    // Reusing an id that is already showing replaces that notification instead of adding a new
	    // one.
	    manager.notify(notify_ids[curr_notify_ids_index], notification);
	}
	
	/**
	 * 判断是否清除了资料
	 * @param context
	 * @return
	 */
	private boolean isLogin(Context context){
		// Returns true only when every login and profile value is non-empty. Missing keys default
		// to "", so any single cleared value makes the result false.
		SharedPreferences login_info_pref = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		String username = login_info_pref.getString("login_name","");
		String password = login_info_pref.getString("login_password","");		
		
		SharedPreferences user_info_pref = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String member_id_userinfo = user_info_pref.getString("member_id","");
		String nickname_userinfo = user_info_pref.getString("nickname","");
		String birth_userinfo = user_info_pref.getString("birth","");
		String weight_userinfo = user_info_pref.getString("weight","");
		String height_userinfo = user_info_pref.getString("height","");
		String sex_userinfo = user_info_pref.getString("sex","");
		
		return (username.length() > 0 && password.length() > 0
				&& member_id_userinfo.length() > 0 && nickname_userinfo.length() > 0
				&& birth_userinfo.length() > 0 && weight_userinfo.length() > 0
				&& height_userinfo.length() > 0 && sex_userinfo.length() > 0);
	}
	
	/**
	 * Cancels all three ids whether or not each one is currently showing.
	 */
	public static void cancelNotify(){
		if(manager != null){
			for(int id : notify_ids){
				manager.cancel(id);
			}
		}
	}
}
