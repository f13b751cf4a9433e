// Stand-in of the BranoBex identity server: a workflow, whose type tells the stand-in Workflower what it does; not the server's own class.
package branobex.object;

public class Workflow extends BranoBexObject {

	private String type;

	public String getType() {
		return type;
	}
}
