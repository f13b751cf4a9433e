// Stand-in of the BranoBex identity server: an approval waiting on its owner, not the server's own class.
package branobex.object;

public class WorkItem extends BranoBexObject {

	public enum State { Finished }

	private Identity owner;
	private String identityRequestId;
	private String description;
	private ApprovalSet approvalSet;
	private State state;

	public WorkItem(String name, Identity owner, String identityRequestId, String description, ApprovalSet approvalSet) {
		setName(name);
		this.owner = owner;
		this.identityRequestId = identityRequestId;
		this.description = description;
		this.approvalSet = approvalSet;
	}

	public String getIdentityRequestId() {
		return identityRequestId;
	}

	public ApprovalSet getApprovalSet() {
		return approvalSet;
	}

	public void setState(State state) {
		this.state = state;
	}
}
