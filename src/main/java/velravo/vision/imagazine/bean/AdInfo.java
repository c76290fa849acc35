package velravo.vision.imagazine.bean;

/**
 * One ad of the ad list: its id, picture file name and link (a url or "").
 */
public class AdInfo {

	private String ad_id;
	private String ad_pic;
	/**
	 * This is either a url or "". Test for the empty string, not only null, before opening it.
	 */
	private String ad_link;

	public String getAd_id() {
		return ad_id;
	}
	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}
	public String getAd_pic() {
		return ad_pic;
	}
	public void setAd_pic(String ad_pic) {
		this.ad_pic = ad_pic;
	}
	public String getAd_link() {
		return ad_link;
	}
	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}

	@Override
	public String toString() {
		return "AdInfo [ad_id=" + ad_id + ", ad_pic=" + ad_pic + ", ad_link="
				+ ad_link + "]";
	}
}
