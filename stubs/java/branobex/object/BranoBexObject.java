// Stand-in of the BranoBex identity server: the base of every stored object, not the server's own class.
package branobex.object;

import java.util.HashMap;
import java.util.Map;

public class BranoBexObject {

	private String id;
	private String name;
	private Attributes attributes = new Attributes();
	private Map<String, String> descriptions = new HashMap<String, String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public String getDescription(String locale) {
		for (Map.Entry<String, String> entry : descriptions.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(locale))
				return entry.getValue();
		}
		return null;
	}
}
