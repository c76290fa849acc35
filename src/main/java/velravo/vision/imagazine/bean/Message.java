/*
 * Holds one message-board comment as three plain strings filled through the setters.
 */
package velravo.vision.imagazine.bean;

/**
 * One comment of the message board; comment_time is "yyyy-MM-dd HH:mm:ss".
 */
public class Message {

	private String nickname;
	private String content;
	/**
	 * Kept as text; nothing in this class parses or checks its format.
	 */
	private String comment_time;

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getComment_time() {
		return comment_time;
	}
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
}
