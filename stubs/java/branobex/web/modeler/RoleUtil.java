// Stand-in of the BranoBex identity server: a role's entitlements with their catalog details, not the server's own class.
package branobex.web.modeler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import branobex.api.BranoBexContext;
import branobex.object.Bundle;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.ManagedAttribute;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Matches each role entitlement to the first catalog entry with its application name and value;
 * displayValue falls back to the raw value, description to null.
 */
public class RoleUtil {

	public List<Map<String, Object>> getAllSimpleEntitlements(Bundle role, BranoBexContext ctx, Locale locale, TimeZone timeZone, Identity identity) throws GeneralException {
		List<Map<String, Object>> simpleEntitlements = new ArrayList<Map<String, Object>>();
		for (Map<String, String> entitlement : role.getEntitlements()) {
			QueryOptions options = new QueryOptions();
			options.addFilter(Filter.eq("application.name", entitlement.get("application")));
			options.addFilter(Filter.eq("value", entitlement.get("value")));
			List<ManagedAttribute> catalog = ctx.getObjects(ManagedAttribute.class, options);
			ManagedAttribute entry = catalog.isEmpty() ? null : catalog.get(0);
			Map<String, Object> simple = new HashMap<String, Object>();
			simple.put("applicationName", entitlement.get("application"));
			simple.put("property", entitlement.get("property"));
			simple.put("value", entitlement.get("value"));
			simple.put("roleName", role.getName());
			simple.put("displayValue", entry != null && entry.getDisplayName() != null ? entry.getDisplayName() : entitlement.get("value"));
			simple.put("description", entry == null ? null : entry.getDescription(locale.toString()));
			simpleEntitlements.add(simple);
		}
		return simpleEntitlements;
	}
}
