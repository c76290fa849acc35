package velravo.vision.imagazine.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers.
 */
public class DeviceUtil {

	/**
	 * True for a large or extra-large screen; false when there is no context yet.
	 */
	public static boolean isTablet(Context context) {
		if (context == null) {
			return false;
		}
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
