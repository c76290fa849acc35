package velravo.vision.imagazine.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time as text. The formats sort as strings, which the "order by ... desc" queries rely on.
 */
public class TimeUtil {

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getStringNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
