// Stand-in of the BranoBex identity server: a filed access request, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.Message;

public class IdentityRequest extends BranoBexObject {

	private String targetId;
	private String executionStatus;
	private String taskResultId;
	private String externalTicketId;
	private String source;
	private String requesterDisplayName;
	private List<IdentityRequestItem> items = new ArrayList<IdentityRequestItem>();
	private List<Message> errors = new ArrayList<Message>();

	public IdentityRequest(String name, String targetId, String taskResultId) {
		setName(name);
		this.targetId = targetId;
		this.taskResultId = taskResultId;
		executionStatus = "executing";
	}

	public String getTargetId() {
		return targetId;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getTaskResultId() {
		return taskResultId;
	}

	public void setExternalTicketId(String externalTicketId) {
		this.externalTicketId = externalTicketId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRequesterDisplayName(String requesterDisplayName) {
		this.requesterDisplayName = requesterDisplayName;
	}

	public List<IdentityRequestItem> getItems() {
		return items;
	}

	public List<Message> getErrors() {
		return errors;
	}
}
