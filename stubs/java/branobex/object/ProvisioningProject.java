// Stand-in of the BranoBex identity server: a compiled provisioning plan, not the server's own class.
package branobex.object;

public class ProvisioningProject {

	private ProvisioningPlan plan;

	public ProvisioningProject(ProvisioningPlan plan) {
		this.plan = plan;
	}
}
