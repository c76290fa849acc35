/*
 * Response body carrying three counters: comment, good and download. Each stays a string as
 * received, so a caller must parse it before doing arithmetic.
 */
package velravo.vision.imagazine.bean;

public class TopTimes extends BaseResponse{
	
	private String comment_count;
	private String good_count;
	private String download_count;
	
	
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getGood_count() {
		return good_count;
	}
	public void setGood_count(String good_count) {
		this.good_count = good_count;
	}
	public String getDownload_count() {
		return download_count;
	}
	public void setDownload_count(String download_count) {
		this.download_count = download_count;
	}

	
   
	
}
