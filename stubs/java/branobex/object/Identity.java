// Stand-in of the BranoBex identity server: a person it manages, not the server's own class.
package branobex.object;

public class Identity extends BranoBexObject {

	private String displayName;

	public String getDisplayableName() {
		return displayName != null ? displayName : getName();
	}
}
