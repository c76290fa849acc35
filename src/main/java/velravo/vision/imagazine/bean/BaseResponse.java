package velravo.vision.imagazine.bean;

/**
 * Base of every server reply. JsonUtil fills each field declared here with getString, so it must
 * hold only the result code that every reply carries ("8" is success).
 */
public class BaseResponse {

	/**
	 * This is the only field here, because every subclass reply inherits it. Any field added here
	 * would be read from every reply.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "BaseResponse [result=" + result + "]";
	}
}
