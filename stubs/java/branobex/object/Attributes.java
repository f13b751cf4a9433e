// Stand-in of the BranoBex identity server: a map of named values, not the server's own class.
package branobex.object;

import java.util.HashMap;
import java.util.Map;

public class Attributes extends HashMap<String, Object> {

	public Attributes() {
	}

	public Attributes(Map<String, Object> values) {
		super(values);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
