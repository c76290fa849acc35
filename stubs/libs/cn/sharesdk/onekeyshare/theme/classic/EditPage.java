/*
 * Stand-in for ShareSDK's OnekeyShare: EditPage, the share edit page (shows nothing).
 */
package cn.sharesdk.onekeyshare.theme.classic;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;

/**
 * Confirms the share at once, unedited: the result map holds "editRes", a
 * HashMap&lt;Platform, HashMap&lt;String, Object&gt;&gt; giving each platform a copy of the share
 * data.
 */
public class EditPage extends FakeActivity {

	private HashMap<String, Object> shareData;
	private List<Platform> platforms;

	public void setShareData(HashMap<String, Object> data) {
		this.shareData = data;
	}

	public void setPlatforms(List<Platform> platforms) {
		this.platforms = platforms;
	}

	@Override
	public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
		super.showForResult(context, intent, resultReceiver);
		HashMap<Platform, HashMap<String, Object>> editRes = new HashMap<Platform, HashMap<String, Object>>();
		for (Platform p : platforms) {
			editRes.put(p, new HashMap<String, Object>(shareData));
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("editRes", editRes);
		setResult(res);
		finish();
	}
}
