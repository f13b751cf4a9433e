// Stand-in of the BranoBex identity server: an identity's account on an application, not the server's own class.
package branobex.object;

public class Link extends BranoBexObject {

	private Identity identity;
	private Application application;
	private String nativeIdentity;

	public String getNativeIdentity() {
		return nativeIdentity;
	}
}
