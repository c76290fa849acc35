/*
 * Response body carrying a list of HealthTip entries under paper_list, with the other response
 * fields inherited from BaseResponse.
 */
package velravo.vision.imagazine.bean;

import java.util.List;

public class HealthTipList extends BaseResponse{
    private List<HealthTip> paper_list;

	public List<HealthTip> getPaper_list() {
		return paper_list;
	}

	public void setPaper_list(List<HealthTip> paper_list) {
		this.paper_list = paper_list;
	}

	@Override
	public String toString() {
		return "HealthTipList [paper_list=" + paper_list + "]";
	}
	
	
}
