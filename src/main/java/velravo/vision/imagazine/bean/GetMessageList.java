/*
 * Response body carrying a page of messages under comment_data and the total page count as a
 * string, alongside the inherited response fields.
 */
package velravo.vision.imagazine.bean;

import java.util.List;

public class GetMessageList extends BaseResponse{

	private String total_page;
	private List<Message> comment_data;
	
	public List<Message> getComment_data() {
		return comment_data;
	}
	public void setComment_data(List<Message> comment_data) {
		this.comment_data = comment_data;
	}
	public String getTotal_page() {
		return total_page;
	}
	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}
	
	
	
}
