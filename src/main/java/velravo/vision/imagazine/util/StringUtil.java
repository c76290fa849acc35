package velravo.vision.imagazine.util;

import java.util.regex.Pattern;

/**
 * String checks for the input forms.
 */
public class StringUtil {

	private static final Pattern MAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * True for null, "" or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when str looks like an e-mail address (name@domain.tld).
	 */
	public static boolean isMail(String str) {
		return str != null && MAIL.matcher(str.trim()).matches();
	}
}
