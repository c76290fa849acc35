/*
 * Declares one static animation method whose body does nothing.
 */
package velravo.vision.imagazine.util;

public class AnimUtil {
	
	public static void getShareOutAnim(){
	}
}
