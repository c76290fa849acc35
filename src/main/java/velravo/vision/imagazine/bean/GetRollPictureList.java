/*
 * Response body carrying the banner entries as BannerPic objects. Its toString also prints the
 * inherited result.
 */
package velravo.vision.imagazine.bean;

import java.util.List;

public class GetRollPictureList extends BaseResponse{

	private List<BannerPic> banner_list;

	public List<BannerPic> getBanner_list() {
		return banner_list;
	}

	public void setBanner_list(List<BannerPic> banner_list) {
		this.banner_list = banner_list;
	}


	@Override
	public String toString() {
		return "GetRollPictureList [banner_list=" + banner_list + ", getResult()="
				+ getResult() + "]";
	}
	
	
}
