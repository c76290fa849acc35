/*
 * Holds one health tip's id, title, text and cover as plain strings set one by one; toString
 * prints all four for logging.
 */
package velravo.vision.imagazine.bean;

/**
 * One health tip of HealthTipList; cover is a file name under the tip's upload folder.
 */
public class HealthTip {

	private String paper_id;
	private String title;
	private String content;
	private String cover;

	public String getPaper_id() {
		return paper_id;
	}
	public void setPaper_id(String paper_id) {
		this.paper_id = paper_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}

	@Override
	public String toString() {
		// The full content is printed, so a long tip makes a long log line.
		return "HealthTip [paper_id=" + paper_id + ", title=" + title
				+ ", content=" + content + ", cover=" + cover + "]";
	}
}
