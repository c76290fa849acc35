/*
 * Holds the advertisement list from a response and turns it into a flat delimited string and back,
 * so the list can be kept as text and rebuilt later.
 */
package velravo.vision.imagazine.bean;

import java.util.ArrayList;
import java.util.List;

public class AppAdInfo extends BaseResponse {

	private List<AdInfo> ad_list;

	public List<AdInfo> getAd_list() {
		return ad_list;
	}

	public void setAd_list(List<AdInfo> ad_list) {
		this.ad_list = ad_list;
	}
	@Override
	public String toString() {
		return "AppAdInfo [ad_list=" + ad_list + "]";
	}
	
	/**
	 * Each entry is written as "<<<id >>> pic >>> link", and the first three characters are
	 * dropped. An empty list gives an empty string.
	 */
	public String toLocalString(){
		StringBuilder sb = new StringBuilder();
		for(AdInfo adinfo : ad_list){//<<<format
			sb.append("<<<"+adinfo.getAd_id()+" >>> "+adinfo.getAd_pic()+" >>> "+adinfo.getAd_link());
		}
		return sb.length() > 0 ? sb.substring(3) : "";
	}
	/**
	 * Reverses toLocalString. For example, "5 >>> p5 >>> l5<<<6 >>> p6 >>> l6" splits on "<<<"
	 * into two entries. Each entry is then split on ">>>" and trimmed into id, pic and link, so
	 * every segment needs at least three parts.
	 */
	public static AppAdInfo resolveString(String str){
		AppAdInfo appAdInfo = new AppAdInfo();
		List<AdInfo> list = new ArrayList<AdInfo>();
		String[] adinfos = str.split("<<<");
		for (String ad: adinfos) {
			AdInfo adinfo = new AdInfo();
			String[] split = ad.split(">>>");
			adinfo.setAd_id(split[0].trim());
			adinfo.setAd_pic(split[1].trim());
			adinfo.setAd_link(split[2].trim());
			list.add(adinfo);
		}
		appAdInfo.setAd_list(list);
		return appAdInfo;
	}
}
