/*
 * Mutable holder for Kerberos client settings, with plain getters and setters except for the
 * service principal name form. That form is set from the ServicePrincipalFromTypes enum but stored
 * and returned as its text. Callers therefore compare strings such as host-based rather than enum
 * constants. KerberosUtil converts these objects to and from Values maps.
 */
package com.zallador.client.kerberos;

/**
 * Very simple class to hold all the Kerberos client settings.
 * 
 */
public class KerberosSettings {
	
	public enum ServicePrincipalFromTypes{
		HOST_BASED("host-based"),
		USERNAME("username");
		
		/**
		 * This text is what setServicePrincipalNameForm stores and what toString returns.
		 */
		String type;
		
		ServicePrincipalFromTypes(String passedType){
			type = passedType;
		}
		
		@Override
		public String toString(){
			return type;
		}
		
	};
	
	private String principal;
	private String password;
	private String jaasContext;
	private String servicePrincipalNameForm;
	private String servicePrincipalName;
	/**
	 * Stored as text; nothing here parses it into a boolean.
	 */
	private String requestDelegatableToken;

	public String getPrincipal() {
		return principal;
	}
	public void setPrincipal(String principal) {
		this.principal = principal;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getJaasContext() {
		return jaasContext;
	}
	public void setJaasContext(String jaasContext) {
		this.jaasContext = jaasContext;
	}
	public String getServicePrincipalNameForm() {
		return servicePrincipalNameForm;
	}
	/**
	 * The enum's type field is read directly, so passing null throws NullPointerException, and
	 * this setter cannot clear the form back to null.
	 */
	public void setServicePrincipalNameForm(ServicePrincipalFromTypes servicePrincipalNameForm) {
		this.servicePrincipalNameForm = servicePrincipalNameForm.type;
	}
	public String getServicePrincipalName() {
		return servicePrincipalName;
	}
	public void setServicePrincipalName(String servicePrincipalName) {
		this.servicePrincipalName = servicePrincipalName;
	}
	
	/**
	 * Only builds a settings object and sets the host-based form; it produces no output.
	 */
	public static void main(String[] args) {
		
		KerberosSettings kerberosSettings = new KerberosSettings();
		kerberosSettings.setServicePrincipalNameForm(ServicePrincipalFromTypes.HOST_BASED);
	}
	public String getRequestDelegatableToken() {
		return requestDelegatableToken;
	}
	public void setRequestDelegatableToken(String requestDelegatableToken) {
		this.requestDelegatableToken = requestDelegatableToken;
	}
}
