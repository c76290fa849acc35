package velravo.vision.imagazine.bean;

/**
 * Reply of detectVersion: result "1" latest, "2" optional update, "3" forced update; content is
 * the message shown to the user.
 */
public class ProgressVersion extends BaseResponse {

	/**
	 * The text to show. Only result tells whether the update is forced.
	 */
	private String content;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
