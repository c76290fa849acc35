/*
 * Stand-in for ShareSDK: Platform, a sharing and sign-in service that calls no network.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

/**
 * One platform. ShareSDK.getPlatform gives one instance per name, so the authorisation state
 * set on one screen is seen by the others. Each action reports onComplete at once, on the
 * calling thread.
 */
public class Platform {

	public static final int SHARE_IMAGE = 2;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private boolean valid;

	/** The parameters of the last share, or null. */
	public ShareParams lastShare;

	public Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored in this stub; in ShareSDK, passing true turns off sign-on through the platform's own
	 * client.
	 */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Marks the platform authorised and reports onComplete.
	 */
	public void authorize() {
		valid = true;
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		valid = false;
	}

	/**
	 * Records the share and reports onComplete.
	 */
	public void share(ShareParams params) {
		// Unlike ShareSDK, which calls listeners off the UI thread, onComplete runs here before
		// share returns.
		lastShare = params;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/**
	 * The content of a share, kept in a map under the keys the edit page uses.
	 */
	public static class ShareParams {

		private final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		private String get(String key) {
			Object v = params.get(key);
			return v == null ? null : v.toString();
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public String getText() {
			return get("text");
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public String getTitle() {
			return get("title");
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public String getTitleUrl() {
			return get("titleUrl");
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public String getImagePath() {
			return get("imagePath");
		}

		public String getImageUrl() {
			return get("imageUrl");
		}

		public String getSite() {
			return get("site");
		}

		public String getComment() {
			return get("comment");
		}
	}
}
