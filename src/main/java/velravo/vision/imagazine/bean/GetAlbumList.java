/*
 * Response body carrying one page of albums plus the total page count, which stays a string as
 * received. The result field comes from BaseResponse.
 */
package velravo.vision.imagazine.bean;

import java.util.List;

public class GetAlbumList extends BaseResponse{
	
	private String total_page;

	private List<Album> album_list;
	public List<Album> getAlbum_list() {
		return album_list;
	}

	public void setAlbum_list(List<Album> album_list) {
		this.album_list = album_list;
	}

	public String getTotal_page() {
		return total_page;
	}

	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}


	@Override
	public String toString() {
		return "GetAlbumList [album_list=" + album_list + ", result="+ getResult()+"]";
	}
	
	
}
