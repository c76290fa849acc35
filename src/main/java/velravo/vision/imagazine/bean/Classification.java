package velravo.vision.imagazine.bean;

/**
 * A category tab: its code (Constant.CATEGORY_CODE) and name (Constant.CATEGORY_NAME).
 */
public class Classification {

	/**
	 * This is a category code from Constant.CATEGORY_CODE, not a database row id.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
