// Stand-in of the BranoBex identity server: hands out the current store, not the server's own class.
package branobex.api;

public class BranoBexFactory {

	private static BranoBexContext current;

	public static BranoBexContext getCurrentContext() {
		return current;
	}

	public static void setCurrentContext(BranoBexContext ctx) {
		current = ctx;
	}
}
