/*
 * Answers two connectivity questions by asking the system ConnectivityManager about the active
 * network: whether one exists and is available, and whether it is also Wi-Fi.
 */
package velravo.vision.imagazine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * 网络工具类
 */
public class NetWorkUtil {
	/**
	 * 判断连接状态
	 * @param context
	 * @return true s ：联网  false：未联网
	 */
	public static boolean netWorkConnection(Context context){
		ConnectivityManager conManager=(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo=conManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, giving false; otherwise the result
		// is whether that network reports itself available.
		return (null!=networkinfo)&&(null==networkinfo||networkinfo.isAvailable());
	}
	/**
	 * 判断连接方式是否为wifi连接
	 * @param context
	 * @return  true : wifi连接    false:其它方式
	 */
	public static boolean isWifi(Context context){
		ConnectivityManager conManager=(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo=conManager.getActiveNetworkInfo();
		// The null check runs first through short-circuiting; mobile or any other network type
		// gives false.
		return null!=networkinfo&&networkinfo.isAvailable()&&
				(networkinfo.getType()==ConnectivityManager.TYPE_WIFI);
	}
}
