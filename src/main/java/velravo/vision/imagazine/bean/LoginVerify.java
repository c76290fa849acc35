package velravo.vision.imagazine.bean;

/**
 * Reply of loginVerify: result "8" with the user's nickname and id, "1" unknown account, "2"
 * wrong password.
 */
public class LoginVerify extends BaseResponse {

	private String nickname;
	/**
	 * Meaningful only with result "8", the case in which the caller saves it under "user_info".
	 */
	private String user_id;

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
