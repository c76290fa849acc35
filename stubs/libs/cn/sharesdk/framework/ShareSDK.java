/*
 * Stand-in for ShareSDK: the entry point, with one platform instance per name.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Gives the platforms; their authorisation state lives as long as the process.
 */
public class ShareSDK {

	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/**
	 * Does nothing in this stub; ShareSDK sets itself up here before platforms are used.
	 */
	public static void initSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	/**
	 * The platform of that name (the same instance on every call), or null for an unknown name.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(context);
			} else if (Renren.NAME.equals(name)) {
				p = new Renren(context);
			} else if (Douban.NAME.equals(name)) {
				p = new Douban(context);
			} else if (QQ.NAME.equals(name)) {
				p = new QQ(context);
			} else if (Wechat.NAME.equals(name)) {
				p = new Wechat(context);
			} else if (WechatMoments.NAME.equals(name)) {
				p = new WechatMoments(context);
			} else {
				return null;
			}
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
