package velravo.vision.imagazine.util;

import android.util.Log;

import velravo.vision.imagazine.app.Constant;

/**
 * Log wrapper: messages go to android.util.Log under Constant.Log_appName when Constant.Log_isShow
 * is on and their level is at least Constant.Log_level (android.util.Log levels).
 */
public class CommonLog {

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
		Log.println(level, Constant.Log_appName, msg);
	}
}
