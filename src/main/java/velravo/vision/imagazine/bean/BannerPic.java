/*
 * Holds one banner entry, with separate image and link-target strings for the phone and tablet
 * variants.
 */
package velravo.vision.imagazine.bean;

public class BannerPic {

	/**
	 * The fields pair by variant: banner_iphone goes with banner_iphone_link_url, and banner_ipad
	 * goes with banner_ipad_link_url.
	 */
	private String banner_iphone;
	private String banner_ipad;
	
	private String banner_iphone_link_url;
	private String banner_ipad_link_url;
	
	public String getBanner_iphone() {
		return banner_iphone;
	}

	public void setBanner_iphone(String banner_iphone) {
		this.banner_iphone = banner_iphone;
	}

	public String getBanner_ipad() {
		return banner_ipad;
	}

	public void setBanner_ipad(String banner_ipad) {
		this.banner_ipad = banner_ipad;
	}

	
	public String getBanner_iphone_link_url() {
		return banner_iphone_link_url;
	}

	public void setBanner_iphone_link_url(String banner_iphone_link_url) {
		this.banner_iphone_link_url = banner_iphone_link_url;
	}

	public String getBanner_ipad_link_url() {
		return banner_ipad_link_url;
	}

	public void setBanner_ipad_link_url(String banner_ipad_link_url) {
		this.banner_ipad_link_url = banner_ipad_link_url;
	}

	
	
}
