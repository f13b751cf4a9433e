// Stand-in of the BranoBex identity server: an entitlement in the catalog, not the server's own class.
package branobex.object;

public class ManagedAttribute extends BranoBexObject {

	private Application application;
	private String attribute;
	private String value;
	private String displayName;
	private Identity owner;
	private boolean requestable;

	public Application getApplication() {
		return application;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Identity getOwner() {
		return owner;
	}
}
