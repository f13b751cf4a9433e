// Stand-in of the BranoBex identity server: what a workflow is launched with, and what the launch left; not the server's own class.
package branobex.object;

import java.util.Map;

import branobex.workflow.WorkflowContext;

/**
 * Plain fields for a launch's names, variables, result and context; each setter stores its
 * argument as given.
 */
public class WorkflowLaunch {

	private String workflowName;
	private String workflowRef;
	private String caseName;
	private Map<String, Object> variables;
	private TaskResult taskResult;
	private WorkflowContext workflowContext;

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public void setWorkflowRef(String workflowRef) {
		this.workflowRef = workflowRef;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public TaskResult getTaskResult() {
		return taskResult;
	}

	public void setTaskResult(TaskResult taskResult) {
		this.taskResult = taskResult;
	}

	public WorkflowContext getWorkflowContext() {
		return workflowContext;
	}

	public void setWorkflowContext(WorkflowContext workflowContext) {
		this.workflowContext = workflowContext;
	}
}
