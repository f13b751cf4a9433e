/*
 * Tests the custom REST resource end to end: each test gets its own HTTP server loaded from the
 * seed file and sends requests to it, checking the JSON or text that comes back. Helper methods
 * build the request bodies for the access list, access request and validation endpoints, and pull
 * one key out of each row of a returned array. Some tests also reach the server's object store
 * through BranoBexFactory.getCurrentContext() to add objects directly, so they need the server to
 * have set that context. Two tests each expect their first filed request to be numbered
 * 0000000001. That relies on each start loading the seed afresh rather than sharing a store
 * between tests.
 */
package branobex.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.object.Identity;
import branobex.object.IdentityRequest;
import branobex.object.IdentityRequestItem;
import branobex.object.ProvisioningPlan.Operation;

// Each test starts the stand-in server as the README does, on a free port with stubs/seed.json, and calls it over HTTP.
class ServiceNowIIQCustomResourceTest {

	/**
	 * A new server is started before each test and stopped after it, so no state carries over
	 * between tests.
	 */
	private HttpServer server;
	private String base;

	@BeforeEach
	void start() throws Exception {
		// Port 0 means the real port is only known after binding, so the next line reads it back
		// from the server's address.
		server = StandInServer.start("stubs/seed.json", 0);
		base = "http://localhost:" + server.getAddress().getPort() + "/rest/Custom/";
	}

	@AfterEach
	void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	/**
	 * A null body sends a GET, which is the builder's default method. Any other body is POSTed as
	 * JSON using its toString(), so a JSONObject and a literal such as "{}" both work. A non-200
	 * status fails the test, and the server's reply is shown as the failure message.
	 */
	private String call(String path, Object body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if (body != null)
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode(), response.body());
		return response.body();
	}

	/**
	 * Returns the rows' values in array order. JSONObject.get throws if a row lacks the key, so a
	 * missing key fails the test rather than adding a null.
	 */
	private static List<Object> column(JSONArray rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < rows.length(); i++)
			values.add(rows.getJSONObject(i).get(key));
		return values;
	}

	/**
	 * Looks up one identity by its email attribute with every filter empty. Tests then override or
	 * add keys with put, which replaces any earlier value, so one base body serves every case.
	 */
	private static JSONObject accessQuery(String email, String calledFrom) {
		return new JSONObject().put("identityName", email).put("identityAttributeName", "email").put("basicFilter", "")
				.put("removeFilter", "").put("calledFrom", calledFrom).put("identitySize", "1");
	}

	/**
	 * The list argument is "Add" or "Remove", naming the array inside accessList to read.
	 */
	private List<Object> accessNames(JSONObject query, String list) throws Exception {
		return column(new JSONObject(call("getAccessList", query)).getJSONObject("accessList").getJSONArray(list), "name");
	}

	private static JSONObject accessRequest(String action, String type, String name, String application, String value) {
		return new JSONObject().put("identityName", "alice@example.com").put("identityAttributeName", "email")
				.put("action", action).put("accessType", type).put("accessName", name).put("application", application)
				.put("value", value).put("attribute", "memberOf").put("comments", "month end").put("startdate", "")
				.put("enddate", "").put("taskId", "RITM0001").put("reqId", "REQ0001").put("workflowName", "Access Request")
				.put("snSetUpUserName", "carol").put("snOpenedBy", "dave@example.com");
	}

	/**
	 * The map holds access being added and removeMap holds access being removed. The tests pass
	 * the string "false" for whichever side is empty. The result is the error array turned into
	 * plain strings, in server order.
	 */
	private List<Object> validate(Object map, Object removeMap) throws Exception {
		JSONObject query = new JSONObject().put("identityName", "alice@example.com").put("identityAttributeName", "email")
				.put("map", map).put("removeMap", removeMap);
		return new JSONObject(call("getValidation", query)).getJSONArray("error").toList();
	}

	/**
	 * Builds a one-item array. The validation test joins two of these with putAll when it needs
	 * several items.
	 */
	private static JSONArray access(String type, String name, String application, String value) {
		return new JSONArray().put(new JSONObject().put("type", type).put("name", name).put("application", application)
				.put("value", value).put("atribute", "memberOf"));
	}

	@Test
	void ping() throws Exception {
		// Ping answers with plain text rather than JSON, so the whole body is compared.
		assertEquals("Ping from IIQ", call("Ping", null));
	}

	@Test
	void applicationsWithRequestableEntitlementsOnceEachInOrder() throws Exception {
		// The body is compared as an exact string, so key order, spacing and the order of the two
		// applications all matter.
		assertEquals("{\"applicationList\":[\"AD\",\"SAP\"]}", call("getApplicationList", "{}"));
	}

	@Test
	void ownersOfEntitlementsByDisplayNameThenRoleOwnersButNeverSpadmin() throws Exception {
		JSONArray owners = new JSONObject(call("getEntitlementOwner", "{}")).getJSONArray("entOwnerList");
		// The list must be exactly these three in this order, which also shows spadmin is absent.
		assertEquals(List.of("bob", "dave", "carol"), column(owners, "identityName"));
		assertEquals(List.of("Bob Baker", "Dave Dunn", "Carol Cole"), column(owners, "identityDisplayName"));
	}

	@Test
	void filterListsHoldApplicationsAndOwners() throws Exception {
		JSONObject lists = new JSONObject(call("getFilterLists", "{}")).getJSONObject("filterList");
		// Each filter list is stored as the full body text of the matching endpoint, so it is
		// checked against a second call to that endpoint.
		assertEquals(call("getApplicationList", "{}"), lists.getString("joAppList"));
		assertEquals(call("getEntitlementOwner", "{}"), lists.getString("joEntOwnerList"));
	}

	@Test
	void roleDetailsListTheRoleEntitlementsFromTheCatalog() throws Exception {
		// This endpoint returns a bare array, not an object wrapping one.
		JSONArray details = new JSONArray(call("getRoleDetails", new JSONObject().put("roleName", "Finance Clerk")));
		assertEquals(List.of("Payroll Read", "AP Clerk"), column(details, "displayValue"));
		JSONObject payrollRead = new JSONObject().put("applicationName", "AD").put("property", "memberOf").put("value", "CN=Payroll Read")
				.put("roleName", "Finance Clerk").put("displayValue", "Payroll Read").put("description", "Read payroll reports");
		// similar() compares keys and values regardless of key order, and the whole array is shown
		// if it fails.
		assertTrue(payrollRead.similar(details.getJSONObject(0)), details.toString());
		// An unknown role gives an empty array rather than an error.
		assertEquals("[]", call("getRoleDetails", new JSONObject().put("roleName", "No Such Role")));
	}

	@Test
	void addListHoldsMatchingRequestableAccessLessWhatIsHeld() throws Exception {
		// Finance Clerk, Payroll Read and AP Clerk also contain an "a" but are expected to be
		// missing, because alice already holds them (see the remove list below).
		assertEquals(List.of("Finance Approver", "Server Operator", "Basis Admin"), accessNames(accessQuery("alice@example.com", "add").put("basicFilter", "A"), "Add"));
		// Finance Clerk and Remote Worker appear further down under roleTypes "business", so "it"
		// is expected to leave them out here.
		assertEquals(List.of("Server Operator", "VPN Users", "CN=Wiki Editors"), accessNames(accessQuery("alice@example.com", "add").put("roleTypes", "it").put("filterAddAccessApplication", "AD"), "Add"));
		// "READ" is expected to match the description "Read payroll reports", so the description
		// filter ignores case.
		assertEquals(List.of("Payroll Read"), accessNames(accessQuery("bob@example.com", "add").put("filterAddAccessOwner", "bob").put("filterAddAccessDescription", "READ"), "Add"));
		assertEquals(List.of("Finance Clerk", "Finance Approver", "Server Operator", "Payroll Read"), accessNames(accessQuery("bob@example.com", "add").put("entAttrDatalist", "confidential"), "Add"));
	}

	@Test
	void removeListHoldsWhatTheIdentityHoldsNarrowedByFilters() throws Exception {
		// These three are what alice holds in the seed, the same three the add list leaves out.
		assertEquals(List.of("Payroll Read", "AP Clerk", "Finance Clerk"), accessNames(accessQuery("alice@example.com", "remove"), "Remove"));
		// "pay" matches "Payroll Read" despite the capital P.
		assertEquals(List.of("Payroll Read"), accessNames(accessQuery("alice@example.com", "remove").put("removeFilter", "pay"), "Remove"));
		// The application filter SAP keeps the role Finance Clerk while dropping Payroll Read,
		// which is on AD.
		assertEquals(List.of("AP Clerk", "Finance Clerk"), accessNames(accessQuery("alice@example.com", "remove").put("filterRemoveAccessApplication", "SAP"), "Remove"));
	}

	@Test
	void addListForSeveralIdentitiesTakesNothingAway() throws Exception {
		// With several identities nothing is subtracted: Finance Clerk and Payroll Read are
		// expected here even though alice holds both.
		JSONObject query = accessQuery("alice", "add").put("identityAttributeName", "name").put("identitySize", "3")
				.put("filterAddAccessApplication", "AD").put("roleTypes", "business");
		assertEquals(List.of("Finance Clerk", "Remote Worker", "Payroll Read", "VPN Users", "CN=Wiki Editors"), accessNames(query, "Add"));
	}

	@Test
	void accessListOfAnUnknownIdentityIsRefused() throws Exception {
		// An unknown identity still returns status 200, with a msg field instead of lists.
		assertEquals("invalidIdentityName", new JSONObject(call("getAccessList", accessQuery("nobody@example.com", "add"))).getString("msg"));
	}

	@Test
	void requestIsFiledAndLeftPending() throws Exception {
		JSONObject filed = new JSONObject(call("createAccessRequest", accessRequest("Add", "Entitlement", "VPN Users", "AD", "CN=VPN Users")));
		// The id is the count of stored requests plus one, zero-padded to ten digits, so a seed
		// with no requests gives 0000000001.
		assertTrue(new JSONObject("{\"identityRequestId\":\"0000000001\",\"errors\":[]}").similar(filed), filed.toString());
		assertEquals(List.of("The entitlement VPN Users you have selected has already been requested in a pending access request. Access Request Id: 0000000001"),
				validate(access("Entitlement", "VPN Users", "AD", "CN=VPN Users"), "false"));
		// A pending request grants nothing yet, so VPN Users is not in the remove list.
		assertFalse(accessNames(accessQuery("alice@example.com", "remove"), "Remove").contains("VPN Users"));
		// This launch must file no request, since the next filed request (at 160) is numbered
		// 0000000002, not 0000000003.
		assertFalse(new JSONObject(call("createAccessRequest", accessRequest("Add", "Role", "Remote Worker", "", "").put("workflowName", "Identity Request Violation Review"))).has("identityRequestId"));
		call("createAccessRequest", accessRequest("Remove", "Role", "Finance Clerk", "", ""));
		BranoBexContext ctx = BranoBexFactory.getCurrentContext();
		// Saved straight into the store as 0000000003, with no task result and an item whose value
		// is null. The validation below must cope with it and still report only request
		// 0000000002.
		IdentityRequest valueless = new IdentityRequest("0000000003", ctx.getObjectByName(Identity.class, "alice").getId(), null);
		valueless.getItems().add(new IdentityRequestItem("AD", "memberOf", null, Operation.Add));
		ctx.saveObject(valueless);
		// With "false" as map, only the removal side is checked, and it finds the pending removal
		// of Finance Clerk.
		assertEquals(List.of("The role Finance Clerk you have selected has already been requested in a pending access removal request. Access Request Id: 0000000002"),
				validate("false", access("Role", "Finance Clerk", "", "")));
	}

	@Test
	void requestApprovedInTheTicketIsCarriedOut() throws Exception {
		// Marked as already approved in the ticket, with approver details, so the request is
		// expected to be carried out rather than left pending.
		JSONObject approval = accessRequest("Add", "Role", "Server Operator", "", "").put("isApprovedInSN", "yes").put("snApprover", "mgr.one")
				.put("snApprovalStartDate", "2026-12-01 10:00:00").put("snApprovalComments", "fine");
		assertEquals("0000000001", new JSONObject(call("createAccessRequest", approval)).getString("identityRequestId"));
		call("createAccessRequest", accessRequest("Remove", "Entitlement", "Payroll Read", "AD", "CN=Payroll Read").put("isApprovedInSN", "yes"));
		// Server Operator is now held and Payroll Read is gone, so both approved requests took
		// effect before the call returned.
		assertEquals(List.of("AP Clerk", "Finance Clerk", "Server Operator"), accessNames(accessQuery("alice@example.com", "remove"), "Remove"));
		// A role that is neither held nor pending draws no error.
		assertEquals(List.of(), validate(access("Role", "Remote Worker", "", ""), "false"));
	}

	@Test
	void requestOnAnApplicationThatIsNotStoredFails() throws Exception {
		JSONObject answer = new JSONObject(call("createAccessRequest", accessRequest("Add", "Entitlement", "X", "Mainframe", "X")));
		// Status is still 200, but no id is given, and the reason comes back in the errors array.
		assertFalse(answer.has("identityRequestId"));
		assertEquals("Application 'Mainframe' does not exist", answer.getJSONArray("errors").getJSONObject(0).getString("message"));
	}

	@Test
	void validationReportsAccessAlreadyHeldAndPolicyViolations() throws Exception {
		// putAll joins two single-item arrays into one map holding both items.
		JSONArray held = access("Role", "Finance Clerk", "", "").putAll(access("Entitlement", "Payroll Read", "AD", "CN=Payroll Read"));
		// One message per item, in the order the items were sent.
		assertEquals(List.of("The role Finance Clerk you have selected is already assigned.", "The entitlement Payroll Read you have selected is already assigned."),
				validate(held, "false"));
		// alice holds Finance Clerk, so adding Finance Approver puts roles on both sides of the
		// Finance SOD policy.
		assertEquals(List.of("Policy Violations Finance SOD occured : Please remove Finance Approver or Finance Clerk from user(whichever you have selected for this user)."),
				validate(access("Role", "Finance Approver", "", ""), "false"));
		// Removing Finance Clerk in the same call leaves only Finance Approver, so no violation is
		// reported.
		assertEquals(List.of(), validate(access("Role", "Finance Approver", "", ""), access("Role", "Finance Clerk", "", "")));
	}
}
