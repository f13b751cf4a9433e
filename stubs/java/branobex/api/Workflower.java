// Stand-in of the BranoBex identity server's workflow engine: what a workflow does is set by its type in the seed
// (AccessRequest files a request and its approval, PolicyCheck reports role SOD violations). Not the server's own class.
package branobex.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import branobex.object.Application;
import branobex.object.ApprovalItem;
import branobex.object.ApprovalSet;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.IdentityEntitlement;
import branobex.object.IdentityRequest;
import branobex.object.IdentityRequestItem;
import branobex.object.Policy;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.QueryOptions;
import branobex.object.TaskResult;
import branobex.object.WorkItem;
import branobex.object.Workflow;
import branobex.object.WorkflowLaunch;
import branobex.tools.GeneralException;
import branobex.tools.Message;
import branobex.workflow.WorkflowContext;

public class Workflower {

	private BranoBexContext ctx;

	public Workflower(BranoBexContext ctx) {
		this.ctx = ctx;
	}

	public WorkflowLaunch launch(WorkflowLaunch launch) throws GeneralException {
		Workflow workflow = ctx.getObjectByName(Workflow.class, launch.getWorkflowName());
		TaskResult result = new TaskResult();
		ctx.saveObject(result);
		WorkflowContext context = new WorkflowContext(launch.getVariables());
		launch.setTaskResult(result);
		launch.setWorkflowContext(context);
		ProvisioningPlan plan = (ProvisioningPlan) context.getArguments().get("plan");
		if ("AccessRequest".equals(workflow.getType()))
			fileRequest(plan, result);
		else if ("PolicyCheck".equals(workflow.getType()))
			context.getArguments().put("policyViolations", policyViolations(plan));
		return launch;
	}

	// Carries out the request once every approval item is approved.
	public void finish(WorkItem item) throws GeneralException {
		item.setState(WorkItem.State.Finished);
		for (ApprovalItem approval : item.getApprovalSet().getItems()) {
			if (!approval.isApproved())
				return;
		}
		IdentityRequest request = ctx.getObjectByName(IdentityRequest.class, item.getIdentityRequestId());
		Identity identity = ctx.getObjectById(Identity.class, request.getTargetId());
		for (IdentityRequestItem requested : request.getItems()) {
			Application application = ctx.getObjectByName(Application.class, requested.getApplication());
			if (requested.getOperation() == Operation.Add) {
				String type = "assignedRoles".equals(requested.getName()) ? null : "Entitlement";
				ctx.saveObject(new IdentityEntitlement(identity, application, requested.getName(), requested.getValue().toString(), type));
			} else {
				QueryOptions held = new QueryOptions();
				held.addFilter(Filter.eq("identity", identity));
				held.addFilter(Filter.eq("application", application));
				held.addFilter(Filter.eq("name", requested.getName()));
				held.addFilter(Filter.eq("value", requested.getValue()));
				for (IdentityEntitlement entitlement : ctx.getObjects(IdentityEntitlement.class, held))
					ctx.removeObject(entitlement);
			}
		}
		request.setExecutionStatus("Completed");
		ctx.removeObject(item);
	}

	// Files the plan as a request with an approval for spadmin; an application that is not stored (IIQ, the server itself, aside) ends in Error.
	private void fileRequest(ProvisioningPlan plan, TaskResult result) throws GeneralException {
		for (AccountRequest account : plan.getAccountRequests()) {
			if (!"IIQ".equals(account.getApplication()) && ctx.getObjectByName(Application.class, account.getApplication()) == null) {
				result.setCompletionStatus(TaskResult.CompletionStatus.Error);
				result.getMessages().add(new Message("Application '" + account.getApplication() + "' does not exist"));
				return;
			}
		}
		String name = String.format("%010d", ctx.getObjects(IdentityRequest.class, new QueryOptions()).size() + 1);
		IdentityRequest request = new IdentityRequest(name, plan.getIdentity().getId(), result.getId());
		ApprovalSet approvals = new ApprovalSet();
		for (AccountRequest account : plan.getAccountRequests()) {
			for (AttributeRequest attribute : account.getAttributeRequests()) {
				request.getItems().add(new IdentityRequestItem(account.getApplication(), attribute.getName(), attribute.getValue(), attribute.getOperation()));
				approvals.getItems().add(new ApprovalItem());
			}
		}
		ctx.saveObject(request);
		Identity approver = ctx.getObjectByName(Identity.class, "spadmin");
		ctx.saveObject(new WorkItem("Approval " + name, approver, name, "Approve access request " + name, approvals));
		result.getAttributes().put("identityRequestId", name);
	}

	// The SOD policies whose left and right roles both meet the identity's roles, as the plan leaves them.
	private List<Map<String, Object>> policyViolations(ProvisioningPlan plan) throws GeneralException {
		QueryOptions held = new QueryOptions();
		held.addFilter(Filter.eq("identity", plan.getIdentity()));
		held.addFilter(Filter.eq("name", "assignedRoles"));
		Set<Object> roles = new HashSet<Object>();
		for (IdentityEntitlement role : ctx.getObjects(IdentityEntitlement.class, held))
			roles.add(role.getValue());
		for (AccountRequest account : plan.getAccountRequests()) {
			for (AttributeRequest attribute : account.getAttributeRequests()) {
				if ("assignedRoles".equals(attribute.getName()) && attribute.getOperation() == Operation.Add)
					roles.add(attribute.getValue());
				else if ("assignedRoles".equals(attribute.getName()))
					roles.remove(attribute.getValue());
			}
		}
		List<Map<String, Object>> violations = new ArrayList<Map<String, Object>>();
		QueryOptions sod = new QueryOptions();
		sod.addFilter(Filter.eq("type", "SOD"));
		for (Policy policy : ctx.getObjects(Policy.class, sod)) {
			List<String> left = new ArrayList<String>(policy.getLeftBundles());
			List<String> right = new ArrayList<String>(policy.getRightBundles());
			left.retainAll(roles);
			right.retainAll(roles);
			if (!left.isEmpty() && !right.isEmpty()) {
				Map<String, Object> violation = new HashMap<String, Object>();
				violation.put("policyType", "SOD");
				violation.put("policyName", policy.getName());
				violation.put("leftBundles", left);
				violation.put("rightBundles", right);
				violations.add(violation);
			}
		}
		return violations;
	}
}
