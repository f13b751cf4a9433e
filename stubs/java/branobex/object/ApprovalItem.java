// Stand-in of the BranoBex identity server: one item of an approval, not the server's own class.
package branobex.object;

import java.util.Date;
import java.util.List;

public class ApprovalItem {

	private String approver;
	private String owner;
	private WorkItem.State state;
	private Date startDate;
	private Date endDate;
	private List<Comment> comments;
	private boolean approved;

	public void setApprover(String approver) {
		this.approver = approver;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setState(WorkItem.State state) {
		this.state = state;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public void approve() {
		approved = true;
	}

	public boolean isApproved() {
		return approved;
	}
}
