// Stand-in of the BranoBex identity server: a role separation-of-duty policy, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

public class Policy extends BranoBexObject {

	private String type;
	private List<String> leftBundles = new ArrayList<String>();
	private List<String> rightBundles = new ArrayList<String>();

	public String getType() {
		return type;
	}

	public List<String> getLeftBundles() {
		return leftBundles;
	}

	public List<String> getRightBundles() {
		return rightBundles;
	}
}
