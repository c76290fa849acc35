/*
 * Stand-in for ShareSDK: FakeActivity, a page that hands a result back to its caller.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;

/**
 * A page shown for a result: when it finishes, the result set with setResult reaches the
 * receiver's onResult.
 */
public class FakeActivity {

	private FakeActivity resultReceiver;
	private HashMap<String, Object> result;

	public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
		// Shows nothing here; ShareSDK opens the page.
		this.resultReceiver = resultReceiver;
	}

	public void setResult(HashMap<String, Object> result) {
		this.result = result;
	}

	public void finish() {
		if (resultReceiver != null) {
			resultReceiver.onResult(result);
		}
	}

	/**
	 * The result of a page this one showed; null when that page set none.
	 */
	public void onResult(HashMap<String, Object> data) {
	}
}
