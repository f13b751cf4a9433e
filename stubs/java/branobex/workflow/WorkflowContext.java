// Stand-in of the BranoBex identity server: a workflow run's arguments and case, not the server's own class.
package branobex.workflow;

import java.util.Map;

import branobex.object.Attributes;
import branobex.object.WorkflowCase;

public class WorkflowContext {

	private Attributes arguments;
	private WorkflowCase workflowCase = new WorkflowCase();

	public WorkflowContext(Map<String, Object> variables) {
		arguments = new Attributes(variables);
	}

	public Attributes getArguments() {
		return arguments;
	}

	public WorkflowCase getWorkflowCase() {
		return workflowCase;
	}
}
