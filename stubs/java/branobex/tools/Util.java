// Stand-in of the BranoBex identity server: small helpers, not the server's own class.
package branobex.tools;

import java.util.Iterator;

public class Util {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static void flushIterator(Iterator<?> iterator) {
		while (iterator.hasNext())
			iterator.next();
	}
}
