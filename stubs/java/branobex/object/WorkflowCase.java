// Stand-in of the BranoBex identity server: a running workflow's case, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.Message;

public class WorkflowCase {

	private List<Message> messages = new ArrayList<Message>();

	public void addMessages(List<Message> added) {
		if (added != null)
			messages.addAll(added);
	}
}
