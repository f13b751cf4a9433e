// Stand-in of the BranoBex identity server: an entitlement or role that an identity holds, not the server's own class.
package branobex.object;

public class IdentityEntitlement extends BranoBexObject {

	private Identity identity;
	private Application application;
	private String value;
	private String type;

	public IdentityEntitlement() {
	}

	public IdentityEntitlement(Identity identity, Application application, String name, String value, String type) {
		this.identity = identity;
		this.application = application;
		setName(name);
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public String getAppName() {
		return application == null ? null : application.getName();
	}
}
