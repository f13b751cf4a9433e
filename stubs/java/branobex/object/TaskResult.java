// Stand-in of the BranoBex identity server: the result of a workflow run, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.Message;

public class TaskResult extends BranoBexObject {

	public enum CompletionStatus { Success, Error }

	private CompletionStatus completionStatus = CompletionStatus.Success;
	private List<Message> messages = new ArrayList<Message>();

	public Object getAttribute(String key) {
		return getAttributes().get(key);
	}

	public CompletionStatus getCompletionStatus() {
		return completionStatus;
	}

	public void setCompletionStatus(CompletionStatus completionStatus) {
		this.completionStatus = completionStatus;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
