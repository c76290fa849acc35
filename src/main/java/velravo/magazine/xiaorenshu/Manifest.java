/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package velravo.magazine.xiaorenshu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="velravo.magazine.xiaorenshu.permission.JPUSH_MESSAGE";
    }
}
