package branobex.rest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

import branobex.api.IdentityService;
import branobex.api.Provisioner;
import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.api.Workflower;
import branobex.object.Application;
import branobex.object.ApprovalItem;
import branobex.object.ApprovalSet;
import branobex.object.Attributes;
import branobex.object.Bundle;
import branobex.object.Comment;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.IdentityEntitlement;
import branobex.object.IdentityRequest;
import branobex.object.IdentityRequestItem;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningProject;
import branobex.object.QueryOptions;
import branobex.object.TaskResult;
import branobex.object.WorkItem;
import branobex.object.Workflow;
import branobex.object.WorkflowLaunch;
import branobex.tools.GeneralException;
import branobex.tools.Message;
import branobex.tools.Util;
import branobex.web.modeler.RoleUtil;
import branobex.workflow.WorkflowContext;

/**
 * Resource mounted under the Custom path; no method keeps a context in a field, each one asks the
 * factory for the current context on entry, so instances carry no per-request state.
 */
@Path("Custom")
public class ServiceNowIIQCustomResource extends BaseResource {

	/**
	 * Class-wide logger shared by all requests; every call in this class logs at debug level, so
	 * nothing is written unless debug output is enabled for this logger.
	 */
	private static Log logger = LogFactory.getLog(ServiceNowIIQCustomResource.class);
	
	
	/**
	 * Liveness check that returns a fixed text without opening a context or running any query, so
	 * a caller can test reachability of the resource alone.
	 */
	@GET
	@Path("/Ping")
	@Consumes({MediaType.APPLICATION_JSON })
	public String getPing() throws GeneralException 	{
		return "Ping from IIQ";
	}

///////getRoleDetails
	@POST
	@Path("/getRoleDetails")
	@Consumes({MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_JSON })
	public String getRoleEntDetails(Map<?, ?> inputData) throws GeneralException, JSONException 	{
		
		// The body must contain roleName: a missing key makes get return null and toString throw,
		// so the request fails before any lookup is made.
		String roleName = inputData.get("roleName").toString();
		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		List<Object> responseList = new ArrayList<Object>();
		List roleEntList=null;
		RoleUtil roleutil = new RoleUtil();
		// Role looked up by exact name; an unknown role leaves roleEntList null, the loop is
		// skipped, and the endpoint answers with an empty JSON array "[]" rather than an error.
		Bundle bundle = ctx.getObjectByName(Bundle.class,roleName);
		// The helper flattens the role's entitlements into one map per entitlement; the locale,
		// time zone and viewing identity ("spadmin") are fixed here rather than taken from the
		// request.
		if(null!=bundle)
			roleEntList = roleutil.getAllSimpleEntitlements(bundle, ctx, new Locale("en", "US"), TimeZone.getTimeZone("IST"),ctx.getObjectByName(Identity.class,"spadmin"));
		if(null!=roleEntList && !roleEntList.isEmpty()){
			// Each helper map is copied into a fresh JSONObject limited to six keys;
			// JSONObject.put with a null value removes the key, so a map lacking for example
			// description simply omits that field.
			for(Iterator objsit = roleEntList.iterator(); objsit.hasNext();){
				Map roleMap = (Map) objsit.next();
				JSONObject roleEntObj = new JSONObject();
				roleEntObj.put("applicationName", roleMap.get("applicationName"));
				roleEntObj.put("description", roleMap.get("description"));
				roleEntObj.put("displayValue", roleMap.get("displayValue"));
				roleEntObj.put("property", roleMap.get("property"));
				roleEntObj.put("roleName", roleMap.get("roleName"));
				roleEntObj.put("value", roleMap.get("value"));
				responseList.add(roleEntObj);
			}
		}
		// ArrayList.toString wraps the elements in brackets joined by ", " and calls each
		// JSONObject's toString, so two entries produce a JSON array like [{...}, {...}].
		return responseList.toString();
	
	}	
	
	
///////getApplicationList	
	@POST
	@Path("/getApplicationList")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getApplicationList() throws GeneralException, JSONException {

		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		JSONObject respObject = new JSONObject();
		List<String> applicationList = new ArrayList<String>();
		// Projection query over managed attributes: only the application.name column is returned,
		// distinct with ascending ordering, so each application that owns at least one requestable
		// attribute appears once in name order.
		QueryOptions qopy = new QueryOptions();
		List<QueryOptions.Ordering> orderings = new ArrayList<QueryOptions.Ordering>();
		orderings.add(new QueryOptions.Ordering("application.name", true));
		qopy.setOrderings(orderings);
		qopy.setDistinct(true);
		qopy.addFilter(Filter.eq("requestable", true));
		// A projection search returns one Object[] per row; index 0 is the single requested
		// column, the application name.
		Iterator itr = ctx.search(ManagedAttribute.class, qopy, "application.name");
		while (itr.hasNext()) {
			String appname = (String) ((Object[]) itr.next())[0];
			applicationList.add(appname);
		}
		// Releases the search iterator once all rows have been read, so the underlying cursor is
		// not left open after the method returns.
		Util.flushIterator(itr);
		// Response shape is {"applicationList":[...]}; with no requestable attributes the key is
		// still present with an empty array.
		respObject.put("applicationList", applicationList);
		return respObject.toString();
	}
///////getEntitlementOwner	
	@POST
	@Path("/getEntitlementOwner")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getEntitlementOwner() throws GeneralException, JSONException {

		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		JSONObject respObject = new JSONObject();
		// First pass collects owners of requestable managed attributes, excluding attributes with
		// no owner and those owned by "spadmin", ordered by owner display name.
		QueryOptions qopy = new QueryOptions();
		List<QueryOptions.Ordering> orderings = new ArrayList<QueryOptions.Ordering>();
		orderings.add(new QueryOptions.Ordering("owner.displayName", true));
		qopy.setOrderings(orderings);
		qopy.setDistinct(true);
		qopy.addFilter(Filter.eq("requestable", true));
		qopy.addFilter(Filter.notnull("owner"));
		qopy.addFilter(Filter.ne("owner.name", "spadmin"));
		List<Object> entOwnerList = new ArrayList<Object>();
		List<String> entOwnerNameList = new ArrayList<String>();
		// Two projected columns, so row[0] is owner.name and row[1] is owner.displayName; the same
		// column list and ordering are reused for the role query below.
		List cols = new ArrayList<String>();
		cols.add("owner.name");
		cols.add("owner.displayName");
		Iterator itr = ctx.search(ManagedAttribute.class, qopy, cols);
		while (itr.hasNext()) {
			Object[] objs = (Object[]) itr.next();
			// enName receives the owner's account name and ownerName its display name, following
			// the column order declared above.
			String enName = (String) objs[0];
			String ownerName = (String) objs[1];
			Map<String, String> entOwnerMap = new HashMap<String, String>();
			entOwnerMap.put("identityName", enName);
			entOwnerMap.put("identityDisplayName", ownerName);
			entOwnerList.add(entOwnerMap);
			// Account names are kept in a separate list so the second pass can check membership
			// without inspecting the maps already built.
			entOwnerNameList.add(enName);
		}
		Util.flushIterator(itr);

		// Second pass over roles uses the same ordering and owner exclusions but no requestable
		// filter, so any owned role can contribute an owner the first pass did not find.
		QueryOptions qopybundle = new QueryOptions();
		qopybundle.setOrderings(orderings);
		qopybundle.setDistinct(true);
		qopybundle.addFilter(Filter.notnull("owner"));
		qopybundle.addFilter(Filter.ne("owner.name", "spadmin"));
		Iterator itrbundle = ctx.search(Bundle.class, qopybundle, cols);
		while (itrbundle.hasNext()) {
			Object[] objs = (Object[]) itrbundle.next();
			String enName = (String) objs[0];
			String ownerName = (String) objs[1];
			// An owner already found through managed attributes is skipped; for example, if owner
			// a owns both an attribute and a role, only the entry from the first pass is kept.
			if (!entOwnerNameList.contains(enName)) {
				Map<String, String> entOwnerMap = new HashMap<String, String>();
				entOwnerMap.put("identityName", enName);
				entOwnerMap.put("identityDisplayName", ownerName);
				entOwnerList.add(entOwnerMap);
			}
		}
		Util.flushIterator(itrbundle);

		// Response shape is {"entOwnerList":[{"identityName":..,"identityDisplayName":..},...]},
		// attribute owners first, then role-only owners, each group in display-name order.
		respObject.put("entOwnerList", entOwnerList);
		return respObject.toString();
	}	
	
///////getFilterLists	
	@POST
	@Path("/getFilterLists")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getFilterLists() throws GeneralException, JSONException {

		logger.debug("****Inside filter list method****");
		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		JSONObject filterList = new JSONObject();
		JSONObject respObject = new JSONObject();
		// The sibling endpoints are called as plain methods and each returns a JSON string, so
		// these values are strings containing JSON, serialized with escaped quotes, e.g.
		// "joAppList":"{\"applicationList\":[...]}".
		filterList.put("joAppList", getApplicationList());
		filterList.put("joEntOwnerList", getEntitlementOwner());
		// Final shape is {"filterList":{"joAppList":"...","joEntOwnerList":"..."}}; a consumer
		// must parse each inner string a second time to reach the lists.
		respObject.put("filterList", filterList);
		return respObject.toString();
	}	
	
///////getAccessList
	@POST
	@Path("/getAccessList")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getRemoveAccessList(Map<?,?> inputData) throws GeneralException, JSONException {

		// Filled only when the lookup below finds a matching identity; a null here drives the
		// invalidIdentityName response in the single-identity path.
		Identity identity = null;
		String identityid = null;
		// Required keys are identityName, identityAttributeName, basicFilter, removeFilter,
		// calledFrom and identitySize; any missing one throws on toString. The filter keys read
		// next are optional and default to the empty string, which every check below treats as no
		// filter.
		String identityName = inputData.get("identityName").toString();
		String identityAttributeName = inputData.get(
				"identityAttributeName").toString();
		String remFilter = inputData.get("basicFilter").toString();
		String snAppListName = "";
		String roleTypeName = "";
		String entOwnerListName = "";
		String entAttrDataListName = "";
		String snRemoveAppListName = "";
		String snFilterDescriptionName = "";
		if (inputData.get("filterAddAccessApplication") != null) {
			snAppListName = inputData.get("filterAddAccessApplication").toString();
		}
		if (inputData.get("filterAddAccessDescription") != null) {
			snFilterDescriptionName = inputData.get("filterAddAccessDescription").toString();
		}
		if (inputData.get("filterRemoveAccessApplication") != null) {
			snRemoveAppListName = inputData.get("filterRemoveAccessApplication").toString();
		}
		if (inputData.get("roleTypes") != null) {
			roleTypeName = inputData.get("roleTypes").toString();
		}
		if (inputData.get("filterAddAccessOwner") != null) {
			entOwnerListName = inputData.get("filterAddAccessOwner").toString();
		}
		if (inputData.get("entAttrDatalist") != null) {
			entAttrDataListName = inputData.get("entAttrDatalist").toString();
		}
		logger.debug("**filter**" + remFilter + "**snAppList**" + snAppListName
				+ "**snRemoveAppList**" + snRemoveAppListName + "**roleType**"
				+ roleTypeName + "**entOwnerList**" + entOwnerListName
				+ "**entAttrDatalist**" + entAttrDataListName);
		String remRemFilter = inputData.get("removeFilter").toString();
		String callFrom = inputData.get("calledFrom").toString();
		JSONObject respObject = new JSONObject();
		// identitySize is compared as the text "1"; any other value, such as "3", takes the
		// multiple-identity branch that ignores the resolved identity and fills only the Add list.
		String identityListPassed = inputData.get("identitySize")
				.toString();
		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		List removeRoleEntList = null;
		// roleTypes is a comma-separated list, e.g. "business,it" becomes ["business","it"];
		// without it the list holds only this default value.
		String roletype = "business";
		List roleTypeNameList = new ArrayList();
		if (!Util.isNullOrEmpty(roleTypeName)) {
			roleTypeNameList = Arrays.asList(roleTypeName.split(","));
		} else {
			roleTypeNameList.add(roletype);
		}
		JSONObject accessListObj = new JSONObject();

		// The identity is found by matching a property named by the caller against the given
		// value, for example an email attribute against an address; when several identities match,
		// only the first returned id is used.
		if (identityName != null && identityAttributeName != null) {
			QueryOptions queryOptions = new QueryOptions();
			queryOptions.addFilter(Filter.eq(identityAttributeName, identityName));
			Iterator itr = ctx.search(Identity.class, queryOptions, "id");
			if (itr.hasNext()) {
				identityid = (String) ((Object[]) itr.next())[0];
			}
			Util.flushIterator(itr);
		}
		if (identityid != null) {
			identity = ctx.getObjectById(Identity.class,identityid);
		}
		List addList = new ArrayList();
		List removeList = new ArrayList();
		List assignedEntList = new ArrayList();
		// Single-identity path: results are tailored to what this identity already holds; errors
		// from the store are caught below, so a failure mid-way returns whatever lists were filled
		// so far.
		if (identityListPassed.equals("1")) {
			try {
				// An unresolved identity yields {"msg":"invalidIdentityName"} alongside the
				// accessList with empty Add and Remove arrays, not an error status.
				if (null == identity) {
					respObject.put("msg",
							"invalidIdentityName");
				} else if (callFrom.equalsIgnoreCase("add")) {
					logger.debug("*Add roles and entitlement*");
					// With no search criterion the add branch returns an empty Add list instead of
					// every requestable item; the description filter alone does not count as a
					// criterion, since it is not part of this test.
					if (!remFilter.equals("") || !snAppListName.equals("")
							|| !roleTypeName.equals("")
							|| !entOwnerListName.equals("")
							|| !entAttrDataListName.equals("")) {
						List<ManagedAttribute> availableRoles = new ArrayList<ManagedAttribute>();
						// addQo gathers criteria for managed attributes; qo is filled later with
						// the identity's own entitlements so they can be subtracted from the
						// offer.
						QueryOptions addQo = new QueryOptions();
						QueryOptions qo = new QueryOptions();
						if (remFilter != "" && remFilter != null
								&& !remFilter.isEmpty()
								&& remFilter.length() > 0) {
							// Free text matches anywhere in the value or the display name, e.g.
							// "fin" matches any value or display name containing "fin" at any
							// position.
							addQo.add((Filter.or(
									Filter.like("ManagedAttribute.value",
											remFilter, Filter.MatchMode.ANYWHERE),
									Filter.like("ManagedAttribute.displayName",
											remFilter, Filter.MatchMode.ANYWHERE))));
						}
						if (snAppListName != "" && snAppListName != null
								&& !snAppListName.isEmpty()
								&& snAppListName.length() > 0) {
							addQo.add((Filter.eq("ManagedAttribute.application.name",
											snAppListName)));
						}						
						if (entOwnerListName != ""  && entOwnerListName != null
								&& !entOwnerListName.isEmpty()
								&& entOwnerListName.length() > 0) {
							addQo.add((Filter.eq("ManagedAttribute.owner.name",
									entOwnerListName)));
						}
						// Only requestable attributes are offered, whatever other criteria were
						// supplied.
						addQo.addFilter(Filter.eq("requestable", true));
						logger.debug("Filter Qualification: "
								+ addQo.toString());
						List<ManagedAttribute> mobjs = ctx.getObjects(
								ManagedAttribute.class, addQo);
						logger.debug("*Add roles and entitlement*" + mobjs);
						// In-memory refinement of the fetched attributes: when a data
						// classification is given it decides alone and the description filter is
						// not applied; otherwise a given description filter must occur in the
						// en_US description ignoring case, and with neither every fetched
						// attribute stays.
						for (ManagedAttribute obj : mobjs) {
							if (entAttrDataListName != ""
									&& entAttrDataListName != null
									&& !entAttrDataListName.isEmpty()
									&& entAttrDataListName.length() > 0) {
								Attributes mapatrs = obj.getAttributes();
								// The attribute's dataClassifications value must equal the
								// requested classification ignoring case; attributes with no
								// attributes map or no such entry are dropped.
								if (mapatrs != null
										&& mapatrs.getString("dataClassifications") != null
										&& mapatrs
												.getString("dataClassifications")
												.equalsIgnoreCase(
														entAttrDataListName)) {
									availableRoles.add(obj);
								}
							} else {
								if (snFilterDescriptionName != ""
										&& snFilterDescriptionName != null
										&& !snFilterDescriptionName
										.isEmpty()
										&& snFilterDescriptionName
										.length() > 0) 
								{
									String snDescription = obj.getDescription("en_US");
									if (!Util.isNullOrEmpty(snDescription) &&
									    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
									{
										availableRoles.add(obj);
									}
								} 
								else 
								{			
								availableRoles.add(obj);
								}
							}
						}
						// Roles are searched with the same free-text and owner criteria applied to
						// role fields; the application filter has no role column, so it is checked
						// per role through flattened entitlements below.
						List filteredRoleList = new ArrayList();
						RoleUtil roleutil = new RoleUtil();
						QueryOptions roleQo = new QueryOptions();
						if (remFilter != "" && remFilter != null
								&& !remFilter.isEmpty()
								&& remFilter.length() > 0) {
							roleQo.add((Filter.or(Filter.like("Bundle.name",
											remFilter, Filter.MatchMode.ANYWHERE),
									Filter.like("Bundle.displayName", remFilter,
											Filter.MatchMode.ANYWHERE))));
						}
						// Role types restrict Bundle.type with an in-list built from the
						// comma-separated input.
						if (!roleTypeName.equals("") && roleTypeName != null
								&& roleTypeName.length() > 0) {
							if (!Util.isNullOrEmpty(roleTypeName)) {
								roleTypeNameList = Arrays.asList(roleTypeName.split(","));
							} else {
								roleTypeNameList.add(roletype);
							}
							roleQo.add((Filter.in("Bundle.type", roleTypeNameList)));
						}
						if (entOwnerListName != ""  && entOwnerListName != null
								&& !entOwnerListName.isEmpty()
								&& entOwnerListName.length() > 0) {
							roleQo.add((Filter.eq("Bundle.owner.name",
									entOwnerListName)));
						}
						logger.debug("Filter Qualification Role: "
								+ roleQo.toString());
						// When no role criterion was given, roleQo is empty and every role is
						// fetched, e.g. a request carrying only an application filter loads all
						// roles and relies on the per-role check.
						List<Bundle> roleObjs = ctx.getObjects(Bundle.class, roleQo);
						for (Bundle obj : roleObjs) {
							// Disabled roles are never offered in the add list.
							if (!obj.isDisabled()) {
								if (snAppListName != "" && snAppListName != null
										&& !snAppListName.isEmpty()
										&& snAppListName.length() > 0) {
									// With an application filter, a role qualifies when any
									// flattened entitlement belongs to that application, names
									// compared ignoring case; the break stops at the first
									// matching entitlement, so each role is added at most once.
									List allEntsTemp = roleutil.getAllSimpleEntitlements(obj, ctx, new Locale("en", "US"), TimeZone.getTimeZone("IST"), ctx.getObjectByName(Identity.class,"spadmin"));
									if (null != allEntsTemp
											&& !allEntsTemp.isEmpty()) 
									{
										for (Iterator objsit = allEntsTemp
												.iterator(); objsit.hasNext();) 
										{
											Map roleMap = (Map) objsit.next();
											if (roleMap.get("applicationName") != null && roleMap.get("applicationName") != "" && roleMap.get("applicationName").toString().equalsIgnoreCase(snAppListName)) 
											{
												if (!obj.isDisabled()) 
												{
												
												if (snFilterDescriptionName != ""
														&& snFilterDescriptionName != null
														&& !snFilterDescriptionName.isEmpty()
														&& snFilterDescriptionName.length() > 0) 
												{
													String snDescription = obj.getDescription("en_US");
													if (!Util.isNullOrEmpty(snDescription) &&
													    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
													{
														filteredRoleList.add(obj);
													}
												} 
												else 
												{			
													filteredRoleList.add(obj);
												}
												
												}
												break;
											}
										}
									}
								} 
								else 
								{
									if (snFilterDescriptionName != ""
											&& snFilterDescriptionName != null
											&& !snFilterDescriptionName.isEmpty()
											&& snFilterDescriptionName.length() > 0) 
									{
										String snDescription = obj.getDescription("en_US");
										if (!Util.isNullOrEmpty(snDescription) &&
										    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
										{
											if (!obj.isDisabled()) 
											{											
												filteredRoleList.add(obj);
											}
										}
									} 
									else 
									{
										if (!obj.isDisabled()) 
										{
											filteredRoleList.add(obj);
										}
									}
								}
							}
						}
						// getting all assigned entitlements and remove from available
						// entitlement
						List assignedEntNameList = new ArrayList();
						List assignedRoleNameList = new ArrayList();
						// Next step subtracts what the identity already has; held entitlement
						// names are built the same way list entries are named, display name first
						// and value as fallback, so the two sides compare like for like.
						if (identity!=null) {
							// Each held entitlement of type Entitlement is mapped back to its
							// managed attribute by value and application to recover the name shown
							// to the caller.
							qo.addFilter(Filter.eq("identity.name", identity.getName()));
							qo.addFilter(Filter.eq("type", "Entitlement"));
							List<IdentityEntitlement> identityenlist = ctx.getObjects(IdentityEntitlement.class, qo);
							if (identityenlist != null) {
								for (IdentityEntitlement ent : identityenlist) {
									QueryOptions qopy = new QueryOptions();
									qopy.addFilter(Filter.eq("value", ent.getValue()));
									qopy.addFilter(Filter.eq("ManagedAttribute.application.name", ent.getAppName()));
									List<ManagedAttribute> entObjs = ctx.getObjects(ManagedAttribute.class, qopy);
									for (ManagedAttribute obj : entObjs) {
										if (obj.getDisplayName() != null) {
											assignedEntNameList.add(obj.getDisplayName());
										} else {
											assignedEntNameList.add(obj.getValue());
										}
									}
								}
							}
							// Matching is by name only, so an available attribute whose name
							// equals any held entitlement name is hidden; j-- keeps the index on
							// the element that shifted into the removed slot. Example: available
							// [A,B,C] and held B: B is removed at j=1, j drops to 0, and the next
							// pass reads C at index 1.
							for (int i = 0; i < assignedEntNameList.size(); i++) {
	
								for (int j = 0; j < availableRoles.size(); j++) {
	
									if (availableRoles.get(j).getDisplayName() != null) {
										if (availableRoles.get(j).getDisplayName().toString().equals(assignedEntNameList.get(i).toString())) {
											availableRoles.remove(j--);
										}
									} else {
										if ((availableRoles.get(j).getValue().toString()).equals(assignedEntNameList.get(i).toString())) {
											availableRoles.remove(j--);
										}
									}
								}
							}
	
							// Assigned roles are identity entitlement rows named assignedRoles
							// whose value is the role name.
							QueryOptions qopyremoverole = new QueryOptions();
							if (null != identity) {
								qopyremoverole.addFilter(Filter.eq("identity.name", identity.getName()));
							}
							qopyremoverole.addFilter(Filter.eq("name", "assignedRoles"));
							List<IdentityEntitlement> rolebjs = ctx.getObjects(IdentityEntitlement.class, qopyremoverole);
							if (rolebjs != null) {
								for (IdentityEntitlement ent : rolebjs) {
									assignedRoleNameList.add(ent.getValue());
								}
							}
							// Roles the identity already has are removed from the offer by exact
							// role name.
							for (int i = 0; i < assignedRoleNameList.size(); i++) {
								for (int j = 0; j < filteredRoleList.size(); j++) {
									if (((Bundle) (filteredRoleList.get(j))).getName().toString().equals(assignedRoleNameList.get(i).toString())) {
										filteredRoleList.remove(j);
									}
								}
							}
						}	
						// ends here
						for (Bundle role : (List<Bundle>) filteredRoleList) {
							JSONObject accessObj = new JSONObject();
							accessObj.put("name", role.getName());
							accessObj.put("description",
									role.getDescription("en_US"));
							accessObj.put("type", "Role");
							if (role.getOwner() != null) {
								accessObj.put("Owner", role.getOwner().getName());
								accessObj.put("id", role.getId());								
							}							
							addList.add(accessObj);
						}						
						// Entitlement entries carry application, attribute, value and id, the same
						// fields the create endpoint reads back as application, attribute and
						// value.
						for (ManagedAttribute mattr : availableRoles) {
							JSONObject accessObj = new JSONObject();
							if (mattr.getDisplayName() != null) {
								accessObj.put("name", mattr.getDisplayName());
							} else {
								accessObj.put("name", mattr.getValue());
							}
							accessObj.put("application", mattr.getApplication()
									.getName());
							accessObj.put("description",
									mattr.getDescription("en_US"));
							accessObj.put("attribute", mattr.getAttribute());
							accessObj.put("value", mattr.getValue());
							accessObj.put("type", "Entitlement");
							accessObj.put("id", mattr.getId());
							if (mattr.getOwner() != null) {
								accessObj.put("Owner", mattr.getOwner().getName());
							}
							addList.add(accessObj);
						}
					}
				} else {
					// Get all the assigned entitlement and roles for the
					// identity
					logger.debug("*Remove Access search Start*");
					logger.debug("remFilter: " + remRemFilter
							+ " Remove Applicaiton: " + snRemoveAppListName);
					// Removal listing: qopyEnt selects assigned roles and qopy held entitlements
					// for this identity. removeFilter narrows roles by name in the query and
					// entitlements in memory, while the removal application filter narrows
					// entitlements in the query and roles through their flattened entitlements.
					QueryOptions qopyEnt = new QueryOptions();
					QueryOptions qopy = new QueryOptions();
					if (null != identity) {
						qopyEnt.addFilter(Filter.eq("identity.name",
								identity.getName()));
						qopy.addFilter(Filter.eq("identity.name",
								identity.getName()));
						qopy.addFilter(Filter.eq("type", "Entitlement"));
						qopyEnt.addFilter(Filter.eq("name", "assignedRoles"));
						// A role is kept only if its name contains removeFilter at any position.
						if (!Util.isNullOrEmpty(remRemFilter)) {
							qopyEnt.addFilter(Filter.like("value", remRemFilter,
									Filter.MatchMode.ANYWHERE));
						}
						if (snRemoveAppListName != ""
								&& snRemoveAppListName != null
								&& !snRemoveAppListName.isEmpty()
								&& snRemoveAppListName.length() > 0) {
							qopy.add((Filter.eq("application.name",
											snRemoveAppListName)));
						}
						// getting assigned entitlement
						List<IdentityEntitlement> identityenlist = ctx.getObjects(IdentityEntitlement.class, qopy);
						logger.debug("*Assigned Identity entitlements* " + identityenlist);
						if (identityenlist != null) {
							for (IdentityEntitlement ent : identityenlist) {
								QueryOptions qopyfetc = new QueryOptions();
								qopyfetc.addFilter(Filter.eq("value", ent.getValue()));
								qopyfetc.addFilter(Filter.eq("ManagedAttribute.application.name", ent.getAppName()));
								List<ManagedAttribute> mobjs = ctx.getObjects(ManagedAttribute.class, qopyfetc);
								if (mobjs != null) {
									for (ManagedAttribute mobj : mobjs) {
										// An entitlement is kept when its display name or value
										// contains the filter ignoring case; for example filter
										// "adm" keeps a value "SysAdmins".
										if (!Util.isNullOrEmpty(remRemFilter)) {
											if ((mobj.getDisplayName() != null && mobj.getDisplayName().toLowerCase().contains(remRemFilter.toLowerCase())) || (mobj.getValue() != null && mobj.getValue().toLowerCase().contains(remRemFilter.toLowerCase()))) {
												logger.debug("*** Entitlement Name matching filter: " + mobj.getDisplayName());
												JSONObject accessObj = new JSONObject();
												if (mobj.getDisplayName() != null) {
													accessObj.put("name", mobj.getDisplayName());
												} else {
													accessObj.put("name", mobj.getValue());
												}
												accessObj.put("application", mobj.getApplication().getName());
												accessObj.put("description", mobj.getDescription("en_US"));
												accessObj.put("attribute", mobj.getAttribute());
												accessObj.put("value", mobj.getValue());
												accessObj.put("type", "Entitlement");
												accessObj.put("id", mobj.getId());
												if (mobj.getOwner() != null) {
													accessObj.put("Owner", mobj.getOwner().getName());
												}
												removeList.add(accessObj);
											}
										} else {
											JSONObject accessObj = new JSONObject();
											if (mobj.getDisplayName() != null) {
												accessObj.put("name", mobj.getDisplayName());
											} else {
												accessObj.put("name", mobj.getValue());
											}
											accessObj.put("application", mobj.getApplication().getName());
											accessObj.put("description", mobj.getDescription("en_US"));
											accessObj.put("attribute", mobj.getAttribute());
											accessObj.put("value", mobj.getValue());
											accessObj.put("type", "Entitlement");
											accessObj.put("id", mobj.getId());
											if (mobj.getOwner() != null) {
												accessObj.put("Owner", mobj.getOwner().getName());
											}
											removeList.add(accessObj);
										}
									}
								}
							}
						}
						// getting assigned role
						List<IdentityEntitlement> rolebjs = ctx.getObjects(IdentityEntitlement.class, qopyEnt);
						logger.debug("*Assigned roles* " + rolebjs);
						if (rolebjs != null) {
							for (IdentityEntitlement ent : rolebjs) {
								// Each assigned role value is loaded as a Bundle by name; disabled
								// roles are not excluded in this path.
								assignedEntList.add(ent.getValue());
								QueryOptions qopyfetch = new QueryOptions();
								qopyfetch.addFilter(Filter.eq("name",
										ent.getValue()));
								List<Bundle> mobjs = ctx.getObjects(Bundle.class,
										qopyfetch);
								for (Bundle mobj : mobjs) {
									// With an application filter, one role entry is added for each
									// flattened entitlement in that application, as this loop has
									// no break; two such entitlements give two entries for the
									// same role.
									if (snRemoveAppListName != ""
											&& snRemoveAppListName != null
											&& !snRemoveAppListName.isEmpty()
											&& snRemoveAppListName
													.length() > 0) {
										RoleUtil roleutil = new RoleUtil();
										removeRoleEntList = roleutil.getAllSimpleEntitlements(
												mobj, ctx, new Locale("en", "US"),TimeZone.getTimeZone("IST"),ctx.getObjectByName(Identity.class,"spadmin"));
										if(null!=removeRoleEntList && !removeRoleEntList.isEmpty()){
											for (Iterator objsit = removeRoleEntList.iterator(); objsit.hasNext();) {
												Map roleMap = (Map) objsit.next();
												if(roleMap.get("applicationName")!=null && roleMap.get("applicationName")!=""){									
													if((roleMap.get("applicationName").toString()).equalsIgnoreCase(snRemoveAppListName)){
														JSONObject accessObj = new JSONObject();
														accessObj.put("name", mobj.getName());
														accessObj.put("description",mobj.getDescription("en_US"));
														accessObj.put("type", "Role");
														accessObj.put("id", mobj.getId());							
														if (mobj.getOwner() != null) {
															accessObj.put("Owner", mobj.getOwner().getName());
														}														
														removeList.add(accessObj);
													}
												}
											}
										}
									} else {
										JSONObject accessObj = new JSONObject();
										accessObj.put("name", mobj.getName());
										accessObj.put("description",mobj.getDescription("en_US"));
										accessObj.put("type", "Role");
										accessObj.put("id", mobj.getId());							
										if (mobj.getOwner() != null) {
											accessObj.put("Owner", mobj.getOwner().getName());
										}										
										removeList.add(accessObj);
									}
								}
							}
						}
						logger.debug("*Remove Access search End*");
					}
				}
			} catch (GeneralException e) {
				// A store failure is logged and printed, then processing continues to build the
				// response from the lists gathered before the failure.
				logger.debug("Exception :" + e.toString());
				e.printStackTrace();
			}
		} else {
			// Multiple identities: nothing identity-specific is subtracted, so the same criteria
			// produce only the Add list and Remove stays empty.
			logger.debug("*Multiple users selected* ");
			// The same criterion gate as the single-identity path applies: with none of these
			// filters set, the Add list stays empty.
			if (!remFilter.equals("") || !snAppListName.equals("")
					|| !roleTypeName.equals("") || !entOwnerListName.equals("")
					|| !entAttrDataListName.equals("")) {
				try {
					List<ManagedAttribute> enlist = new ArrayList<ManagedAttribute>();
					QueryOptions qopy = new QueryOptions();
					QueryOptions qopyapp = new QueryOptions();
					if (remFilter != "" && remFilter != null
							&& !remFilter.isEmpty() && remFilter.length() > 0) {
						qopy.add((Filter.or(
								Filter.like("ManagedAttribute.value", remFilter,
										Filter.MatchMode.ANYWHERE),
								Filter.like("ManagedAttribute.displayName",
										remFilter, Filter.MatchMode.ANYWHERE))));
					}
					if (snAppListName != "" && snAppListName != null
							&& !snAppListName.isEmpty()
							&& snAppListName.length() > 0) {
						qopy.add((Filter.eq("ManagedAttribute.application.name",
										snAppListName)));
					}
					if (entOwnerListName != ""  && entOwnerListName != null
							&& !entOwnerListName.isEmpty()
							&& entOwnerListName.length() > 0) {
						qopy.add((Filter.eq("ManagedAttribute.owner.name",
								entOwnerListName)));
					}
					// Only requestable attributes are listed, matching the single-identity add
					// path.
					qopy.addFilter(Filter.eq("requestable", true));
					logger.debug("Filter Qualification: " + qopy.toString());
					List<ManagedAttribute> mobjlist = ctx.getObjects(
							ManagedAttribute.class, qopy);
					logger.debug("*Multiple users Entitlement to select* "
							+ mobjlist);
					// Classification and description refinement mirrors the single-identity path:
					// classification, when given, decides alone; otherwise the description filter
					// applies when given.
					for (ManagedAttribute mattrfil : mobjlist) {
						if (entAttrDataListName != ""
								&& entAttrDataListName != null
								&& !entAttrDataListName.isEmpty()
								&& entAttrDataListName.length() > 0) {
							Attributes mapatrs = mattrfil.getAttributes();
							if (mapatrs != null
									&& mapatrs
											.getString("dataClassifications") != null
									&& mapatrs.getString("dataClassifications")
											.equalsIgnoreCase(
													entAttrDataListName)) {
								enlist.add(mattrfil);
							}
						} else {
							if (snFilterDescriptionName != ""
									&& snFilterDescriptionName != null
									&& !snFilterDescriptionName
									.isEmpty()
									&& snFilterDescriptionName
									.length() > 0) 
							{
								String snDescription = mattrfil.getDescription("en_US");
								if (!Util.isNullOrEmpty(snDescription) &&
								    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
								{
									enlist.add(mattrfil);
								}
							} 
							else 
							{			
							enlist.add(mattrfil);
							}					
						}

					}
					List<Bundle> rolelist = new ArrayList<Bundle>();
					List<Bundle> availableRoles = new ArrayList<Bundle>();
					// Role criteria are built exactly as in the single-identity path, on name,
					// display name, type and owner.
					if (remFilter != "" && remFilter != null
							&& !remFilter.isEmpty() && remFilter.length() > 0) {
						qopyapp.add((Filter.or(Filter.like("Bundle.name",
										remFilter, Filter.MatchMode.ANYWHERE),
								Filter.like("Bundle.displayName", remFilter,
										Filter.MatchMode.ANYWHERE))));
					}
					if (!roleTypeName.equals("") && roleTypeName != null
							&& roleTypeName.length() > 0) {
						if (!Util.isNullOrEmpty(roleTypeName)) {
							roleTypeNameList = Arrays.asList(roleTypeName
									.split(","));
						} else {
							roleTypeNameList.add(roletype);
						}
						qopyapp.add((Filter.in("Bundle.type", roleTypeNameList)));
					}
					if (entOwnerListName != ""  && entOwnerListName != null
							&& !entOwnerListName.isEmpty()
							&& entOwnerListName.length() > 0) {
						qopyapp.add((Filter.eq("Bundle.owner.name",
								entOwnerListName)));
					}

					// Roles are then filtered in memory for enabled state, application membership
					// and description, as in the single-identity path, into availableRoles.
					rolelist = ctx.getObjects(Bundle.class, qopyapp);

					RoleUtil roleutil = new RoleUtil();
					for (Bundle obj : rolelist) {
						if (!obj.isDisabled()) {
							if (snAppListName != "" && snAppListName != null
									&& !snAppListName.isEmpty()
									&& snAppListName.length() > 0) {
								List allEntsTemp = roleutil.getAllSimpleEntitlements(
												obj, ctx, new Locale("en", "US"),
												TimeZone.getTimeZone("IST"), ctx.getObjectByName(Identity.class,"spadmin"));
								if (null != allEntsTemp
										&& !allEntsTemp.isEmpty()) {
									for (Iterator objsit = allEntsTemp
											.iterator(); objsit.hasNext();) {
										Map roleMap = (Map) objsit.next();
										if (roleMap.get("applicationName") != null && roleMap.get("applicationName") != "" && roleMap.get("applicationName").toString().equalsIgnoreCase(snAppListName)) 
										{
											if (!obj.isDisabled()) 
											{
											
											if (snFilterDescriptionName != ""
													&& snFilterDescriptionName != null
													&& !snFilterDescriptionName.isEmpty()
													&& snFilterDescriptionName.length() > 0) 
											{
												String snDescription = obj.getDescription("en_US");
												if (!Util.isNullOrEmpty(snDescription) &&
												    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
												{
													availableRoles.add(obj);
												}
											} 
											else 
											{			
												availableRoles.add(obj);
											}
											
											}
											break;
										}
									}
								}
							} 
							else 
							{
								if (snFilterDescriptionName != ""
										&& snFilterDescriptionName != null
										&& !snFilterDescriptionName.isEmpty()
										&& snFilterDescriptionName.length() > 0) 
								{
									String snDescription = obj.getDescription("en_US");
									if (!Util.isNullOrEmpty(snDescription) &&
									    snDescription.toLowerCase().contains(snFilterDescriptionName.toLowerCase()))
									{
										if (!obj.isDisabled()) 
										{
											availableRoles.add(obj);
										}
									}
								} 
								else 
								{
									if (!obj.isDisabled()) 
									{
									availableRoles.add(obj);
									}
								}
							}
						}
					}
					// Output entries use the same field layout as the single-identity add list, so
					// callers parse both paths the same way.
					for (Bundle role : availableRoles) {
						JSONObject accessObj = new JSONObject();
						accessObj.put("name", role.getName());
						accessObj.put("description", role.getDescription("en_US"));
						accessObj.put("type", "Role");
						if (role.getOwner() != null) {
							accessObj.put("Owner", role.getOwner().getName());
							accessObj.put("id", role.getId());
						}
						addList.add(accessObj);
					}
					for (ManagedAttribute mattr : enlist) {
						JSONObject accessObj = new JSONObject();
						if (mattr.getDisplayName() != null) {
							accessObj.put("name", mattr.getDisplayName());
						} else {
							accessObj.put("name", mattr.getValue());
						}
						accessObj.put("application", mattr.getApplication().getName());
						accessObj.put("description", mattr.getDescription("en_US"));
						accessObj.put("attribute", mattr.getAttribute());
						accessObj.put("value", mattr.getValue());
						accessObj.put("type", "Entitlement");
						accessObj.put("id", mattr.getId());
						if (mattr.getOwner() != null) {
							accessObj.put("Owner", mattr.getOwner().getName());
						}
						addList.add(accessObj);
					}
				} catch (GeneralException e) {
					e.printStackTrace();
				}
			}
		}
		// Both lists are created at the start of the method, so the response always includes
		// accessList with Add and Remove arrays, e.g. {"accessList":{"Add":[...],"Remove":[]}}.
		if (addList != null) {
			accessListObj.put("Add", addList);
		}
		if (removeList != null) {
			accessListObj.put("Remove", removeList);
		}
		if (accessListObj != null) {
			respObject.put("accessList", accessListObj);
		}
		logger.debug("*List to request access* " + respObject.toString());
		return respObject.toString();
	}	


///////createAccessRequest
	@POST
	@Path("/createAccessRequest")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getRequestCreateRemove(Map<?,?> inputData) throws GeneralException, JSONException, ParseException {

		// Turns one selected role or entitlement into a provisioning plan, launches the workflow
		// named by the caller, links the resulting identity request back to the external ticket
		// and optionally records an external approval.
		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		logger.debug("*Create access request* " + inputData.toString());
		// Approval fields default to empty strings and only matter when isApprovedInSN equals
		// "yes".
		String snApprovedInSNName = "";
		String snSNApproverName = "";
		String snApprovalStartDateName = "";
		String snApprovalEndDateName = "";
		String snApprovalCommentsName = "";
		if (inputData.get("isApprovedInSN") != null) {
			snApprovedInSNName = inputData.get("isApprovedInSN").toString();
		}
		if (inputData.get("snApprover") != null) {
			snSNApproverName = inputData.get("snApprover").toString();
		}
		if (inputData.get("snApprovalStartDate") != null) {
			snApprovalStartDateName = inputData.get("snApprovalStartDate").toString();
		}
		if (inputData.get("snApprovalEndDate") != null) {
			snApprovalEndDateName = inputData.get("snApprovalEndDate").toString();
		}
		if (inputData.get("snApprovalComments") != null) {
			snApprovalCommentsName = inputData.get("snApprovalComments").toString();
		}
		
		// identityName arrives as a value of identityAttributeName and is replaced by the matching
		// account name when found; with no match the raw value is later used as an account name.
		String identityName = inputData.get("identityName").toString();
		String identityAttributeName = inputData.get("identityAttributeName").toString();		
		if (identityName != null && identityAttributeName != null) 
		{
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.addFilter(Filter.eq(identityAttributeName, identityName));
		Iterator itr = ctx.search(Identity.class, queryOptions, "name");
		if (itr.hasNext()) {
			identityName = (String) ((Object[]) itr.next())[0];
		}
		Util.flushIterator(itr);
		}		
		
		// Required keys are action, accessType, accessName, application, value, attribute,
		// comments, startdate, enddate, taskId, reqId, workflowName, snSetUpUserName and
		// snOpenedBy; any missing one throws.
		String operation = inputData.get("action").toString();
		String type = inputData.get("accessType").toString();
		String name = inputData.get("accessName").toString();
		String application = inputData.get("application").toString();
		String value = inputData.get("value").toString();
		String atribute = inputData.get("attribute").toString();
		String description = inputData.get("comments").toString();
		String startdate = inputData.get("startdate").toString();
		String enddate = inputData.get("enddate").toString();

		String taskid = inputData.get("taskId").toString();
		String reqid = inputData.get("reqId").toString();
		
		String workflowname = inputData.get("workflowName").toString();
		// The launcher defaults to snSetUpUserName and is replaced by the account whose
		// identityAttributeName equals snOpenedBy, when such an identity exists.
		String snSetUpUserName = inputData.get("snSetUpUserName").toString();
		String snopenedBy  = inputData.get("snOpenedBy").toString();
		if (snopenedBy != null && identityAttributeName != null) 
		{
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.addFilter(Filter.eq(identityAttributeName, snopenedBy));
		Iterator itr = ctx.search(Identity.class, queryOptions, "name");
		if (itr.hasNext()) {
			snSetUpUserName = (String) ((Object[]) itr.next())[0];
		}		
		Util.flushIterator(itr);
		}		
		
		// The plan holds exactly one account request, built from action and accessType below.
		ProvisioningPlan plan = new ProvisioningPlan();
		// Setting arguments
		Map<String, Object> reqArgs = new HashMap<String, Object>();
		// Per-item arguments carry the comments plus addDate and removeDate; when all three are
		// absent no arguments are attached.
		if (null != description && description.length() > 0) {
			reqArgs.put("comments", description);
		}
		// Dates are expected as yyyy-MM-dd; the split only counts three dash-separated parts, so
		// text like "ab-cd-ef" passes it and parse throws ParseException to the caller. A start
		// date of today parses to local midnight, which is not after now, so it is dropped.
		if (null != startdate && startdate.split("-").length == 3) {
			Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startdate);
			if (null != startDate && startDate.after(new Date())) {
				reqArgs.put("addDate", startDate);
			}
		}
		if (null != enddate && enddate.split("-").length == 3) {
			Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(enddate);
			if (null != endDate && endDate.after(new Date())) {
				reqArgs.put("removeDate", endDate);
			}
		}
		// action must equal "Add" exactly to add; any other action, in any case, produces a
		// removal.
		if (operation.equals("Add")) {
			// Roles are requested as an assignedRoles change on the built-in role application
			// whose value is the role name.
			if (type.equals("Role")) {
				logger.debug("*Create Access Request for roles* ");
				AccountRequest account = new AccountRequest();
				account.setApplication("IIQ");
				account.setOperation(AccountRequest.Operation.Modify);
				AttributeRequest attributeRequest = new AttributeRequest();
				attributeRequest.setName("assignedRoles");
				attributeRequest.setOp(ProvisioningPlan.Operation.Add);
				attributeRequest.setValue(name);
				if (!reqArgs.isEmpty()) {
					attributeRequest.setArguments(new Attributes(reqArgs));
				}
				account.add(attributeRequest);
				logger.debug("*Create Access Request for roles accountrequest* " + account);
				plan.add(account);
			} else {
				logger.debug("*Create Access Request for entitlement* ");
				// Entitlements target the identity's first account on the application; with no
				// account the native identity is left unset on the request.
				Identity identitys = ctx.getObjectByName(Identity.class, identityName);
				IdentityService identityService = new IdentityService(ctx);
				Application app = ctx.getObjectByName(Application.class,application);
				List<Link> linkList = identityService.getLinks(identitys, app);
				String nativeIdentity = null;
				if (linkList.size() > 0) {
					nativeIdentity = linkList.get(0).getNativeIdentity();
				}
				AccountRequest account = new AccountRequest();
				account.setApplication(application);
				account.setOperation(AccountRequest.Operation.Modify);
				if (nativeIdentity != null)
					account.setNativeIdentity(nativeIdentity);
				AttributeRequest attributeRequest = new AttributeRequest();
				attributeRequest.setDisplayValue(name);
				attributeRequest.setValue(value);
				attributeRequest.setName(atribute);
				attributeRequest.setOperation(Operation.Add);
				if (!reqArgs.isEmpty()) {
					attributeRequest.setArguments(new Attributes(reqArgs));
				}
				account.add(attributeRequest);
				logger.debug("*Create Access Request for entitlement accountrequest * " + account);
				plan.add(account);
			}
		} else {
			// Removal mirrors the add branch with the Remove operation; entitlements again use the
			// first account found on the application.
			if (type.equals("Role")) {
				logger.debug("*Remove Access Request for roles accountrequest* ");
				AccountRequest account = new AccountRequest();
				account.setApplication("IIQ");
				account.setOp(ProvisioningPlan.ObjectOperation.Modify);
				AttributeRequest attributeRequest = new AttributeRequest();
				attributeRequest.setName("assignedRoles");
				attributeRequest.setOp(ProvisioningPlan.Operation.Remove);
				attributeRequest.setValue(name);
				if (!reqArgs.isEmpty()) {
					attributeRequest.setArguments(new Attributes(reqArgs));
				}
				account.add(attributeRequest);
				logger.debug("*Remove Access Request for roles accountrequest* "+ account);
				plan.add(account);
			} else {
				logger.debug("*Remove Access Request for entitlement * ");
				Identity identitys = ctx.getObjectByName(Identity.class, identityName);
				//Fetching native id from link
				IdentityService identityService = new IdentityService(ctx);
				Application app = ctx.getObjectByName(Application.class,application);
				List<Link> linkList = identityService.getLinks(identitys, app);
				String nativeIdentity = null;
				if (linkList.size() > 0) {
					nativeIdentity = linkList.get(0).getNativeIdentity();
				}
				AccountRequest account = new AccountRequest();
				account.setApplication(application);
				account.setOperation(AccountRequest.Operation.Modify);
				if (nativeIdentity != null)
					account.setNativeIdentity(nativeIdentity);
				AttributeRequest attributeRequest = new AttributeRequest();
				attributeRequest.setDisplayValue(name);
				attributeRequest.setValue(value);
				attributeRequest.setName(atribute);
				if (!reqArgs.isEmpty()) {
					attributeRequest.setArguments(new Attributes(reqArgs));
				}
				attributeRequest.setOperation(Operation.Remove);
				account.add(attributeRequest);
				logger.debug("*Remove Access Request for entitlement accountrequest * " + account);
				plan.add(account);
			}
		}

		// The plan targets the resolved identity; workflow inputs name the target, the launcher,
		// flow AccessRequest and source LCM together with the plan.
		plan.setIdentity(ctx.getObjectByName(Identity.class,identityName));
		// The launcher must resolve to an existing identity, since its display name is read
		// immediately.
		Identity launcher = ctx.getObjectByName(Identity.class, snSetUpUserName);
		String requesterDisplayName = launcher.getDisplayableName();
		Attributes wfArgs = new Attributes();
		wfArgs.put("identityName",identityName);
		wfArgs.put("identityDisplayName",plan.getIdentity().getDisplayableName());
		wfArgs.put("launcher",launcher.getName());
		wfArgs.put("flow","AccessRequest");
		wfArgs.put("source","LCM");
		wfArgs.put("plan",plan);
		logger.debug("*Workflow Args* " + wfArgs);
		logger.debug("Final workflowName: " + workflowname);
		String identityId = plan.getIdentity().getId();
		WorkflowLaunch wflaunch = new WorkflowLaunch();
		Workflow wf = ctx.getObjectByName(Workflow.class, workflowname);
		wflaunch.setWorkflowName(wf.getName());
		wflaunch.setWorkflowRef(wf.getName());
		// Case name example: workflow W for identity u gives "Run W for: u (" followed by the
		// current date and ")".
		wflaunch.setCaseName("Run " + workflowname + " for: " + identityName + " (" + new Date() + ")");
		wflaunch.setVariables(wfArgs);
		Workflower workflower = new Workflower(ctx);
		WorkflowLaunch wlaunch = workflower.launch(wflaunch);
		String iqrequestId = null;
		String taskResultId = wlaunch.getTaskResult().getId();
		// The identity request id is read from the task result when the launched workflow stored
		// it there.
		if (null!=wlaunch.getTaskResult().getAttribute("identityRequestId")) {			
			iqrequestId = wlaunch.getTaskResult().getAttribute("identityRequestId").toString();
		}
		// Fallback: scans executing identity requests for this identity and takes the one whose
		// task result id equals the launch's task result id, ignoring case.
		if (null == iqrequestId) {
			QueryOptions qobj = new QueryOptions();
			qobj.addFilter(Filter.eq("IdentityRequest.targetId", identityId));
			qobj.addFilter(Filter.eq("IdentityRequest.executionStatus", "executing"));
			
			Iterator it = ctx.search(IdentityRequest.class, qobj,"name");
			while (it.hasNext()) {
				String requestName = (String) ((Object[]) it.next())[0];
				IdentityRequest iqrequestUpdated = ctx.getObjectByName(IdentityRequest.class, requestName);
				if(taskResultId.equalsIgnoreCase(iqrequestUpdated.getTaskResultId())) {
					iqrequestId = requestName;
					break;
				}
			}
			Util.flushIterator(it);
		}
		IdentityRequest identityRequest = null;
		WorkflowContext wfcontext = wlaunch.getWorkflowContext();
		List<Message> errorlist = null;
		// On an Error completion the task messages are copied to the workflow case and the request
		// id is cleared, so no request is updated and the response omits identityRequestId,
		// because put with null removes the key.
		if (wlaunch.getTaskResult().getCompletionStatus() == TaskResult.CompletionStatus.Error) {
			errorlist = wlaunch.getTaskResult().getMessages();
			wfcontext.getWorkflowCase().addMessages(errorlist);
			iqrequestId = null;
		}
		// The created request is tagged with the external ticket (taskId), source and requester
		// display name and marked requestProcessed=init, then committed so later steps see it.
		if (iqrequestId != null) {
			identityRequest = ctx.getObjectByName(IdentityRequest.class, iqrequestId);
			identityRequest.setExternalTicketId(taskid);
			identityRequest.setSource("Service-Now");
			identityRequest.setRequesterDisplayName(requesterDisplayName);
			identityRequest.getAttributes().put("requestProcessed", "init");
			ctx.saveObject(identityRequest);
			ctx.commitTransaction();
		}
		// Auto-approval runs only when isApprovedInSN equals "yes" ignoring case; it still runs
		// when no request id was found, with that id null.
		if(null!=snApprovedInSNName && snApprovedInSNName.equalsIgnoreCase("yes")){
		try {
				Attributes approveArgs = new Attributes();
				// The auto-approve workflow name is fixed; it receives the approver details, the
				// request id, the plan and reqId.
				String wfName = "SP_SPNT_SNOW_INT_AutoApproveServiceNowRequest";
				logger.debug("*Branobex auto approve workflow is * " +wfName);
				
				String caseName = "Manager Approval Run " + wfName + " for: " + identityName + " (" + iqrequestId + ")";
				
				approveArgs.put("snApprover", snSNApproverName); 
				approveArgs.put("snApprovalStartDate", snApprovalStartDateName);
				approveArgs.put("snApprovalEndDate", snApprovalEndDateName);
				approveArgs.put("snApprovalComments", snApprovalCommentsName);
				
				approveArgs.put("identityRequestId", iqrequestId);
				approveArgs.put("plan", plan);
				approveArgs.put("caseName", caseName);
				approveArgs.put("reqId", reqid);
							
				approveArgs.put("description", "ServiceNow Manager Approval for access request: ");
				
				//setting details of who has approved
				Date approvalStartDate = null;
				Date approvalEndDate = null;
				// Approval times are parsed as yyyy-MM-dd HH:mm:ss in UTC; empty or malformed text
				// leaves the date null because parse errors are ignored.
				SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				if (null != snApprovalStartDateName) 
				{
					try 
					{
						approvalStartDate = dateFormatUTC.parse(snApprovalStartDateName);						
					}
					catch (ParseException e) 
					{						
					}
				}
				if (null != snApprovalEndDateName) 
				{
					try 
					{
						approvalEndDate = dateFormatUTC.parse(snApprovalEndDateName);
					}
					catch (ParseException e) 
					{						
					}
				}
				
				// Launched before the work item search so the items it produces can be found by
				// the query that follows.
				WorkflowLaunch wflaunchAA = new WorkflowLaunch();			
				Workflow wfAA = ctx.getObjectByName(Workflow.class, wfName);
				wflaunchAA.setWorkflowName(wfAA.getName());
				wflaunchAA.setWorkflowRef(wfAA.getName());
				wflaunchAA.setCaseName(caseName);
				wflaunchAA.setVariables(approveArgs);
				Workflower workflowerAA = new Workflower(ctx);
				WorkflowLaunch wlaunchAA = workflowerAA.launch(wflaunchAA);
				String taskIdAA = wlaunchAA.getTaskResult().getId();
				logger.debug("*Branobex auto approve workflow is * " +taskIdAA);
				
				//approving work items
				QueryOptions qopywi = new QueryOptions();
				// Work items to approve must match the request id, be owned by "spadmin" and have
				// a description ending with the request id; all three filters are combined with
				// and.
				Filter filter1 = Filter.eq("identityRequestId", iqrequestId);
				Identity spadmin = ctx.getObjectByName(Identity.class, "spadmin");
				Filter filter2 = Filter.eq("owner", spadmin);
				Filter filter3 = Filter.like("description", iqrequestId, Filter.MatchMode.END);
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(filter1);
				filters.add(filter2);
				filters.add(filter3);				
				qopywi.addFilter(Filter.and(filters));
				Iterator itrapwi = ctx.search(WorkItem.class, qopywi, "name");
				while (itrapwi.hasNext()) {
					String snWIName = (String) ((Object[]) itrapwi.next())[0];										
					WorkItem wrkitm = ctx.getObjectByName(WorkItem.class, snWIName);
					if (null != wrkitm) {
						ApprovalSet aps = wrkitm.getApprovalSet();
						if (null != aps) {							
							List lst = aps.getItems();							
							if (null != lst && lst.size() > 0) {
								for (Iterator objsit = lst.iterator(); objsit.hasNext();) {	
									ApprovalItem appitm = (ApprovalItem) objsit.next();			

									// Each approval item gets the external approver as approver
									// and owner and is marked finished; the end date defaults to
									// now when none was parsed.
									appitm.setApprover(snSNApproverName);
									appitm.setOwner(snSNApproverName);
									appitm.setState(WorkItem.State.Finished);
									if(null!=approvalStartDate)
										appitm.setStartDate(approvalStartDate);
									if(null!=approvalEndDate)
										appitm.setEndDate(approvalEndDate);
									else
										appitm.setEndDate(new Date());
									// snSNApproverName starts as an empty string, so this test
									// passes and two comments are attached: the approver line and
									// reqId followed by the approval comments, e.g. reqId R1 with
									// none gives "R1: ".
									if(null!=snSNApproverName){
										List<Comment> comments = new ArrayList<Comment>();
										comments.add(new Comment("ServiceNow Approver: "+snSNApproverName,"spadmin"));
										if(null!=snApprovalCommentsName && snApprovalCommentsName.length()>0)
											comments.add(new Comment(reqid+": "+snApprovalCommentsName,"spadmin"));
										else
											comments.add(new Comment(reqid+": ","spadmin"));
										appitm.setComments(comments);
									}
									appitm.approve();
								}
								// finish is called once per work item, only after every approval
								// item in its set has been approved.
								Workflower wfobj = new Workflower(ctx);
								wfobj.finish(wrkitm);
							}						
						}										
					}
				}
				Util.flushIterator(itrapwi);

			} catch (GeneralException e) {
				e.printStackTrace();
			}
		}
		// Errors recorded on the identity request are appended to the first workflow's case.
		if (null!=identityRequest && null!=wfcontext) {
			wfcontext.getWorkflowCase().addMessages(identityRequest.getErrors());
		}
		// Response is {"identityRequestId":..,"errors":[...]}; each key is omitted when its value
		// is null.
		JSONObject respObject = new JSONObject();
		respObject.put("identityRequestId", iqrequestId);
		respObject.put("errors", errorlist);
		logger.debug("*Result from request creation* " + respObject.toString());
		return respObject.toString();
	}	
	

///////getValidation	
	@POST
	@Path("/getValidation")
	@Consumes( { MediaType.APPLICATION_JSON })
	@Produces( { MediaType.APPLICATION_JSON })
	public String getAddRemoveValidation(Map<?,?> inputData) throws GeneralException, JSONException {
		// Checks a selection before submission: existence of the identity, already-assigned
		// access, pending requests, then policy violations from a compiled plan; each stage runs
		// only when the previous one found no errors.
		Identity identity = null;
		List addList = null;
		List removeList = null;
		String identityid = null;
		String identityName = inputData.get("identityName").toString();
		String identityAttributeName = inputData.get(
				"identityAttributeName").toString();

		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		JSONObject respObject = new JSONObject();
		
		logger.debug("*Request Validation started* ");
		// map and removeMap hold a list of selected items or the text "false"; each entry needs
		// type and name, and non-role entries also need atribute, value and application.
		if (!inputData.get("map").toString().equals("false")) {
			addList = (List) inputData.get("map");
		}
		if (!inputData.get("removeMap").toString().equals("false")) {
			removeList = (List) inputData.get("removeMap");
		}

		List errors = new ArrayList();

		// The identity is resolved from the caller's attribute as in the other endpoints; when
		// several match, the first returned id is used.
		if (identityName != null && identityAttributeName != null) {
			QueryOptions queryOptions = new QueryOptions();
			queryOptions.addFilter(Filter.eq(identityAttributeName, identityName));
			Iterator itr = ctx.search(Identity.class, queryOptions, "id");
			if (itr.hasNext()) {
				identityid = (String) ((Object[]) itr.next())[0];
			}
			Util.flushIterator(itr);
		}
		if (identityid != null) {
			identity = ctx.getObjectById(Identity.class,identityid);
			// identityName becomes the account name here, which the entitlement query below
			// filters on.
			identityName = identity.getName();
		}

		// An unresolved identity produces a single error naming the value as given and skips every
		// later check.
		if (null == identity) {
			errors.add("The Identity '"+identityName+"' is not available in BranoBex IdentityIQ. Please check with administrator...");
		} else {
			if (errors.size() == 0) {
				// Collects assigned role names, reloaded for every role entry in the selection.
				List alreadyassignedvalues = new ArrayList();
				if (addList != null) {
					for (int i = 0; i < addList.size(); i++) {
						String ttype = ((Map) addList.get(i)).get("type").toString();
						String tname = ((Map) addList.get(i)).get("name").toString();
						// A role is already assigned when its trimmed name equals a trimmed
						// assigned-role value; the first hit adds one error and stops the scan for
						// that entry.
						if (ttype.equals("Role")) {
							logger.debug("* Validation if role is assigned* ");
							QueryOptions qopyRole = new QueryOptions();
							qopyRole.addFilter(Filter.eq("identity.id", identity.getId()));
							qopyRole.addFilter(Filter.eq("name", "assignedRoles"));
							List<IdentityEntitlement> rolebjs2 = ctx.getObjects(IdentityEntitlement.class, qopyRole);
							if (rolebjs2 != null) {
								for (IdentityEntitlement ent : rolebjs2) {
									alreadyassignedvalues.add(ent.getValue().toString());
								}
							}
							for (int j = 0; j < alreadyassignedvalues.size(); j++) {
								if (tname.trim().equals(alreadyassignedvalues.get(j).toString().trim())) {
									errors.add("The role "+ tname+ " you have selected is already assigned.");
									logger.debug("The role "+ tname+ " you have selected is already assigned.");
									break;
								}
							}
						} else {

							// An entitlement is already assigned when its name equals the display
							// name, or value as fallback, of any held entitlement in any
							// application.
							QueryOptions qopyEnt = new QueryOptions();
							List assignedEntNameList = new ArrayList();

							qopyEnt.addFilter(Filter.eq("identity.name",identityName));
							qopyEnt.addFilter(Filter.eq("type", "Entitlement"));
							List<IdentityEntitlement> identityenlist = ctx.getObjects(IdentityEntitlement.class, qopyEnt);

							if (identityenlist != null) {
								for (IdentityEntitlement ent : identityenlist) {

									QueryOptions qopy = new QueryOptions();
									qopy.addFilter(Filter.eq("value", ent.getValue()));
									qopy.addFilter(Filter.eq("ManagedAttribute.application.name", ent.getAppName()));
									List<ManagedAttribute> mobjs = ctx.getObjects(ManagedAttribute.class, qopy);
									for (ManagedAttribute obj : mobjs) {
										if (obj.getDisplayName() != null) {
											assignedEntNameList.add(obj.getDisplayName());
										} else {
											assignedEntNameList.add(obj.getValue());
										}
									}
								}
							}
							for (int j = 0; j < assignedEntNameList.size(); j++) {
								if (tname.equals(assignedEntNameList.get(j).toString())) {
									errors.add("The entitlement "+ tname+ " you have selected is already assigned.");
									logger.debug("The entitlement "+ tname+ " you have selected is already assigned.");
									break;
								}
							}
						}
					}
				}
				// Pending check runs only when nothing was already assigned; it compares the
				// selection with items of requests still executing for this identity.
				if (errors.size() == 0) {
					QueryOptions qo = new QueryOptions();
					qo.addFilter(Filter.eq("IdentityRequest.targetId",identity.getId()));
					qo.addFilter(Filter.eq("IdentityRequest.executionStatus",
							"executing"));
					List<IdentityRequest> objs = ctx.getObjects(
							IdentityRequest.class, qo);
					for (IdentityRequest obj : objs) {
						List<IdentityRequestItem> identityitems = obj.getItems();
						for (IdentityRequestItem item : identityitems) {
							// A role matches on value and operation Add; an entitlement matches on
							// value, attribute name, application and operation Add. The break ends
							// the selection scan for this request item after the first hit.
							if (addList != null && addList instanceof List) {
								for (int i = 0; i < addList.size(); i++) {
									String type = ((Map) addList.get(i)).get("type").toString();
									String name = ((Map) addList.get(i)).get("name").toString();
									if (type.equals("Role")) {
										if (item.getValue() != null) {
											String Rolecheck = item.getValue().toString();
											if (null != Rolecheck
													&& Rolecheck.equals(name)
													&& item.getOperation().toString().equals("Add")) {
												errors.add("The role "+ name + " you have selected has already been requested in a pending access" + " request. Access Request Id: "+ obj.getName());
												logger.debug("The role "+ name + " you have selected has already been requested in a pending access" + " request. Access Request Id: "+ obj.getName());
												break;
											}
										}
									} else {
										String catribute = ((Map) addList.get(i)).get("atribute").toString();
										String tvalue = ((Map) addList.get(i)).get("value").toString();
										String tapp = ((Map) addList.get(i)).get("application").toString();
										String itemValue = null;
										if (item.getValue() != null) {
											itemValue = item.getValue().toString();
										}
										String itemName = null;
										if (item.getName() != null) {
											itemName = item.getName();
										}
										if (null != itemValue
												&& itemValue.equals(tvalue)
												&& null != itemName
												&& itemName.equals(catribute)
												&& item.getApplication().equals(tapp)
												&& item.getOperation().toString().equals("Add")) {
											errors.add("The entitlement "+ name + " you have selected has already been requested in a pending access "+ "request. Access Request Id: "+ obj.getName());
											logger.debug("The entitlement "+ name + " you have selected has already been requested in a pending access "+ "request. Access Request Id: "+ obj.getName());
											break;
										}
									}
								}
							}
							// Removal selections are checked the same way against pending items
							// whose operation is Remove.
							if (removeList != null	&& removeList instanceof List) {
								for (int i = 0; i < removeList.size(); i++) {
									String type = ((Map) removeList.get(i)).get("type").toString();
									String name = ((Map) removeList.get(i)).get("name").toString();
									if (type.equals("Role")) {
										String Rolecheck = item.getValue() != null ? item.getValue().toString() : null;
										if (null != Rolecheck
												&& Rolecheck.equals(name)
												&& item.getOperation().toString().equals("Remove")) {
											errors.add("The role "+ name + " you have selected has already been requested in a pending access"+ " removal request. Access Request Id: "+ obj.getName());
											logger.debug("The role "+ name + " you have selected has already been requested in a pending access"+ " removal request. Access Request Id: "+ obj.getName());
											break;
										}
									} else {
										String catribute = ((Map) removeList.get(i)).get("atribute").toString();
										String tvalue = ((Map) removeList.get(i)).get("value").toString();
										String tapp = ((Map) removeList.get(i)).get("application").toString();
										String itemValue = null;
										if (item.getValue() != null) {
											itemValue = item.getValue().toString();
										}
										String itemName = null;
										if (item.getName() != null) {
											itemName = item.getName();
										}
										if (null != itemValue
												&& itemValue.equals(tvalue)
												&& null != itemName
												&& itemName.equals(catribute)
												&& item.getApplication().equals(tapp)
												&& item.getOperation().toString().equals("Remove")) {
											errors.add("The entitlement "+ name + " you have selected has already been requested in a pending access "+ "removal request. Access Request Id: "+ obj.getName());
											logger.debug("The entitlement "+ name + " you have selected has already been requested in a pending access "+ "removal request. Access Request Id: "+ obj.getName());
											break;
										}
									}
								}
							}
						}
					}

					// Only a selection without duplicates or pending conflicts builds a plan,
					// mirroring the create endpoint but without dates or comments, to test it
					// against policy.
					if (errors.size() == 0) {
						ProvisioningPlan plan = new ProvisioningPlan();
						plan.setIdentity(identity);

						if (addList != null && addList instanceof List) {
							for (int i = 0; i < addList.size(); i++) {
								String type = ((Map) addList.get(i)).get("type").toString();
								String name = ((Map) addList.get(i)).get("name").toString();
								if (type.equals("Role")) {
									AccountRequest account = new AccountRequest();
									account.setApplication("IIQ");
									account.setOp(ProvisioningPlan.ObjectOperation.Modify);
									AttributeRequest attributeRequest = new AttributeRequest();
									attributeRequest.setName("assignedRoles");
									attributeRequest.setOp(ProvisioningPlan.Operation.Add);
									attributeRequest.setValue(name);
									account.add(attributeRequest);
									plan.add(account);
								} else {
									String catribute = ((Map) addList.get(i))
											.get("atribute").toString();
									String tvalue = ((Map) addList.get(i)).get(
											"value").toString();
									String tapp = ((Map) addList.get(i)).get(
											"application").toString();
									IdentityService identityService = new IdentityService(ctx);
									Application app = ctx.getObjectByName(Application.class,tapp);
									List<Link> linkList = identityService.getLinks(identity, app);
									String nativeIdentity = null;
									if (linkList.size() > 0) {
										nativeIdentity = linkList.get(0).getNativeIdentity();
									}
									AccountRequest account = new AccountRequest();
									account.setApplication(tapp);
									account.setOperation(AccountRequest.Operation.Modify);
									if (nativeIdentity != null)
										account.setNativeIdentity(nativeIdentity);
									AttributeRequest attributeRequest = new AttributeRequest();
									attributeRequest.setDisplayValue(name);
									attributeRequest.setValue(tvalue);
									attributeRequest.setName(catribute);
									attributeRequest.setOperation(Operation.Add);
									account.add(attributeRequest);
									plan.add(account);
								}
							}
						}
						if (removeList != null && removeList instanceof List) {
							for (int i = 0; i < removeList.size(); i++) {
								String type = ((Map) removeList.get(i)).get("type").toString();
								String name = ((Map) removeList.get(i)).get("name").toString();
								if (type.equals("Role")) {
									AccountRequest account = new AccountRequest();
									account.setApplication("IIQ");
									account.setOp(ProvisioningPlan.ObjectOperation.Modify);
									AttributeRequest attributeRequest = new AttributeRequest();
									attributeRequest.setName("assignedRoles");
									attributeRequest.setOp(ProvisioningPlan.Operation.Remove);
									attributeRequest.setValue(name);
									account.add(attributeRequest);
									plan.add(account);
								} else {
									String catribute = ((Map) removeList.get(i)).get("atribute").toString();
									String tvalue = ((Map) removeList.get(i)).get("value").toString();
									String tapp = ((Map) removeList.get(i)).get("application").toString();
									IdentityService identityService = new IdentityService(ctx);
									Application app = ctx.getObjectByName(Application.class,tapp);
									List<Link> linkList = identityService.getLinks(identity, app);
									String nativeIdentity = null;
									if (linkList.size() > 0) {
										nativeIdentity = linkList.get(0).getNativeIdentity();
									}
									AccountRequest account = new AccountRequest();
									account.setApplication(tapp);
									account.setOperation(AccountRequest.Operation.Modify);
									if (nativeIdentity != null)
										account.setNativeIdentity(nativeIdentity);
									AttributeRequest attributeRequest = new AttributeRequest();
									attributeRequest.setDisplayValue(name);
									attributeRequest.setValue(tvalue);
									attributeRequest.setName(catribute);
									attributeRequest.setOperation(Operation.Remove);
									account.add(attributeRequest);
									plan.add(account);
								}
							}
						}

						// for conflicts
						Provisioner provisioner = new Provisioner(ctx);
						// The plan is compiled into a project and passed with it to the
						// violation-review workflow, configured with policyScheme fail and
						// requests with violations allowed; its policyViolations argument is read
						// back from the returned context.
						ProvisioningProject project = provisioner.compile(plan,null);
						HashMap<String, Object> wfArgs = new HashMap<String, Object>();
						wfArgs.put("identityName", identity.getName());
						wfArgs.put("plan", plan);
						wfArgs.put("project", project);
						wfArgs.put("policyScheme", "fail");
						wfArgs.put("optimisticProvisioning", "false");
						wfArgs.put("flow", "RolesRequest");
						wfArgs.put("requireViolationReviewComments", "false");
						wfArgs.put("allowRequestsWithViolations", "true");
						WorkflowLaunch wflaunch = new WorkflowLaunch();
						Workflow wf = ctx.getObjectByName(
								Workflow.class, "Identity Request Violation Review");
						wflaunch.setWorkflowName(wf.getName());
						wflaunch.setWorkflowRef(wf.getName());
						wflaunch.setVariables(wfArgs);
						Workflower workflower = new Workflower(ctx);
						WorkflowLaunch wlaunch = workflower.launch(wflaunch);
						WorkflowContext wfcon = wlaunch.getWorkflowContext();
						Map<String, Object> attrs = wfcon.getArguments();
						// Each violation map yields one error. SOD takes the first left and right
						// role names; EntitlementSOD takes the values of the first and second
						// entries of entitlements; Advanced gets a generic message without names.
						List<Map<Object, Object>> violationMapList = (List<Map<Object, Object>>) attrs.get("policyViolations");
						if (violationMapList != null) {
							for (Map<Object, Object> singleMap : violationMapList) {
								String leStr = null;
								String riStr = null;
								if (singleMap.get("policyType").toString().equals("SOD")) {
									List riList = (List) singleMap.get("rightBundles");
									List leList = (List) singleMap.get("leftBundles");
									riStr = (String) riList.get(0);
									leStr = (String) leList.get(0);
								} else if (singleMap.get("policyType").toString().equals("EntitlementSOD")) {
									List riList = (List) singleMap.get("entitlements");
									List leList = (List) singleMap.get("entitlements");
									riStr = ((Map) riList.get(0)).get("value").toString();
									leStr = ((Map) leList.get(1)).get("value").toString();
								}
								if (singleMap.get("policyType").toString().equals("Advanced")) {
									errors.add("Policy Violations "+ singleMap.get("policyName")+ " occured : Please remove related access from user.");
								} else {
									errors.add("Policy Violations "+ singleMap.get("policyName")+ " occured : Please remove "+ riStr + " or " + leStr+ " from user(whichever you have selected for this user).");
								}
							}
						}
					}
				}
			}
		}

		// errors is created at the start, so the response always has "error"; an empty array means
		// the selection passed every check.
		if (errors != null) {
			respObject.put("error", errors);
		}
		logger.debug("*Request Validation ends* " + respObject.toString());
		return respObject.toString();
	}	



}
