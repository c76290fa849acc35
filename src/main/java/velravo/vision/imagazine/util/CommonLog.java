package velravo.vision.imagazine.util;

import android.util.Log;

import velravo.vision.imagazine.app.Constant;

/**
 * Log wrapper: messages go to android.util.Log under Constant.Log_appName when Constant.Log_isShow
 * is on and their level is at least Constant.Log_level (android.util.Log levels).
 */
public class CommonLog {

	/**
	 * Log drops the rest of a longer line, so long messages are printed in pieces of this size.
	 */
	private static final int MAX_LENGTH = 3000;

	public void e(Object msg) {
		print(Log.ERROR, String.valueOf(msg));
	}

	public void i(String msg) {
		print(Log.INFO, String.valueOf(msg));
	}

	public void d(String msg) {
		print(Log.DEBUG, String.valueOf(msg));
	}

	private void print(int level, String msg) {
		if (!Constant.Log_isShow || level < Constant.Log_level) {
			return;
		}
		for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
			Log.println(level, Constant.Log_appName, msg.substring(i, Math.min(msg.length(), i + MAX_LENGTH)));
		}
		if (msg.length() == 0) {
			Log.println(level, Constant.Log_appName, msg);
		}
	}
}
