// Stand-in of the BranoBex identity server: a role, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bundle extends BranoBexObject {

	private String type;
	private String displayName;
	private Identity owner;
	private boolean disabled;
	private List<Map<String, String>> entitlements = new ArrayList<Map<String, String>>();

	public Identity getOwner() {
		return owner;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public List<Map<String, String>> getEntitlements() {
		return entitlements;
	}
}
