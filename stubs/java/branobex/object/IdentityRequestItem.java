// Stand-in of the BranoBex identity server: one access that a request adds or removes, not the server's own class.
package branobex.object;

public class IdentityRequestItem {

	private String application;
	private String name;
	private Object value;
	private ProvisioningPlan.Operation operation;

	public IdentityRequestItem(String application, String name, Object value, ProvisioningPlan.Operation operation) {
		this.application = application;
		this.name = name;
		this.value = value;
		this.operation = operation;
	}

	public String getApplication() {
		return application;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public ProvisioningPlan.Operation getOperation() {
		return operation;
	}
}
