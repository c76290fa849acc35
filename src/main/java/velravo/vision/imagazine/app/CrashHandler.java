package velravo.vision.imagazine.app;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler of the process: it logs the crash and then hands it on to the
 * handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Installs this handler. A second call keeps the handler found the first time.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this handler as defaultHandler, and
		// uncaughtException would call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(Constant.Log_appName, "crash in thread " + thread.getName()
				+ (context != null ? " of " + context.getPackageName() : ""), ex);
		// If there was no earlier handler, the crash is only logged and nothing here ends the
		// process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
