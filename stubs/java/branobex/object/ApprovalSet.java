// Stand-in of the BranoBex identity server: the items of an approval, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSet {

	private List<ApprovalItem> items = new ArrayList<ApprovalItem>();

	public List<ApprovalItem> getItems() {
		return items;
	}
}
