/*
 * Stand-in for ShareSDK's OnekeyShare: ShareCore, which tells client-shared platforms apart.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Which platforms share through their own client instead of the edit page.
 */
public class ShareCore {

	public static boolean isUseClientToShare(String platform) {
		return Wechat.NAME.equals(platform) || WechatMoments.NAME.equals(platform)
				|| QQ.NAME.equals(platform);
	}
}
