// Stand-in of the BranoBex identity server: the access to add or remove for an identity, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holders: a plan keeps an identity and account requests, each account request keeps
 * attribute requests, and on either request setOp and setOperation write one field, which
 * AccountRequest keeps as the enum constant's name.
 */
public class ProvisioningPlan {

	public enum Operation { Add, Remove }

	public enum ObjectOperation { Modify }

	private Identity identity;
	private List<AccountRequest> accountRequests = new ArrayList<AccountRequest>();

	public Identity getIdentity() {
		return identity;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	public void add(AccountRequest account) {
		accountRequests.add(account);
	}

	public List<AccountRequest> getAccountRequests() {
		return accountRequests;
	}

	public static class AccountRequest {

		public enum Operation { Modify }

		private String application;
		private String nativeIdentity;
		private String operation;
		private List<AttributeRequest> attributeRequests = new ArrayList<AttributeRequest>();

		public String getApplication() {
			return application;
		}

		public void setApplication(String application) {
			this.application = application;
		}

		public void setNativeIdentity(String nativeIdentity) {
			this.nativeIdentity = nativeIdentity;
		}

		public void setOp(ObjectOperation op) {
			operation = op.toString();
		}

		public void setOperation(Operation op) {
			operation = op.toString();
		}

		public void add(AttributeRequest attribute) {
			attributeRequests.add(attribute);
		}

		public List<AttributeRequest> getAttributeRequests() {
			return attributeRequests;
		}
	}

	public static class AttributeRequest {

		private String name;
		private Object value;
		private String displayValue;
		private ProvisioningPlan.Operation operation;
		private Attributes arguments;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public void setDisplayValue(String displayValue) {
			this.displayValue = displayValue;
		}

		public ProvisioningPlan.Operation getOperation() {
			return operation;
		}

		public void setOperation(ProvisioningPlan.Operation operation) {
			this.operation = operation;
		}

		public void setOp(ProvisioningPlan.Operation operation) {
			this.operation = operation;
		}

		public void setArguments(Attributes arguments) {
			this.arguments = arguments;
		}
	}
}
