// Stand-in of the BranoBex identity server: compiles a plan into a project that holds it; not the server's own class.
package branobex.api;

import java.util.Map;

import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningProject;

public class Provisioner {

	public Provisioner(BranoBexContext ctx) {
	}

	public ProvisioningProject compile(ProvisioningPlan plan, Map<String, Object> args) {
		return new ProvisioningProject(plan);
	}
}
