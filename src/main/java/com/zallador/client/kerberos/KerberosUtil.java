/*
 * Obtains Kerberos service tokens for a client. Each token method logs in through a JAAS
 * LoginContext with a name and password, takes a principal from the resulting Subject, and runs a
 * KerberosClientExceptionAction under Subject.doAs to produce the initial GSS token. The methods
 * differ in where their settings come from (a Values map, explicit arguments or a
 * KerberosSettings) and in whether a delegated credential is passed through.
 * getAuthorizationHeader wraps the Values path and encodes the token into a Negotiate header. Two
 * helpers convert settings between KerberosSettings and Values, and the key names they use must
 * match those read by retrieveServiceTicket.
 */
package com.zallador.client.kerberos;

import com.zallador.client.auth.UsernamePasswordCallbackHandler;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

public class KerberosUtil {

	/** 
	 * Retrieves a single service ticket with the values specified in the Values object.
	 * 
	 * @param kerberosSettings
	 * @return       
	 * @throws Exception
	 */
	public static byte[] retrieveServiceTicket(Values kerberosSettings) throws Exception {

		// A null map fails fast with KerberosException; the individual keys are not validated
		// here.
		if (kerberosSettings == null) throw new KerberosException("Unable to validate kerberos ticket because Kerberos Settings are not specified");
		

		String username = kerberosSettings.getString("clientPrincipal");
		String password = kerberosSettings.getString("clientPassword");
		String contextName = kerberosSettings.getString("jaasContext");
		String servicePrincipalFrom = kerberosSettings.getString("servicePrincipalForm");
		String serviceName 	= kerberosSettings.getString("servicePrincipal");
		// Boolean.getBoolean reads a JVM system property, not a key in kerberosSettings. SPNEGO is
		// therefore on only when the JVM has that property set to true, in any letter case.
		boolean useSPNEGO= Boolean.getBoolean("watt.security.kerberos.client.useSPNEGO");
		
		// The username form is the default; only a case-insensitive host-based, the text that
		// KerberosSettings stores, switches to host-based.
		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalFrom != null && servicePrincipalFrom.toLowerCase().equals("host-based")) {
			isUsernameServiceNameForm = false;
		}

		// getIDataKrbSettingsFromKerberosSettings never writes this key, so a map built by that
		// helper carries no value for it.
		boolean requestDelegatableToken = kerberosSettings.getBoolean("requestDelegatableToken");
		
		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(username, password);

		LoginContext loginContext = null;

		try {
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Creating LoginContext with contextName ="+contextName +" , callbackHandler "+ callbackHandler);
			// contextName selects an entry in the JAAS login configuration. If it has no matching
			// entry and no default other entry, the constructor throws LoginException, which is
			// caught and rethrown below.
			loginContext = new LoginContext(contextName, callbackHandler);
			// Login must succeed before getSubject is used, because only then does the subject
			// hold the principals and credentials the login module added.
			loginContext.login();
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : LoginContext.login succeeded ");
		} catch (LoginException ex) {
			// The exception is printed, logged and rethrown unchanged, so callers see the original
			// LoginException.
			ex.printStackTrace();
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : LoginContext.login failed "+ ex.getLocalizedMessage());
			throw ex;
		}

		Subject clientSubject = loginContext.getSubject();
		final Set<Principal> clientPrincipals = clientSubject.getPrincipals();
		// An empty principal set ends the call with LoginException instead of passing no principal
		// to the action.
		if (clientPrincipals.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}

		// Only the first principal the set's iterator yields is used.
		KerberosClientExceptionAction action = 
				new KerberosClientExceptionAction(clientPrincipals.iterator().next(), serviceName, isUsernameServiceNameForm, requestDelegatableToken);
		// Only this path sets SPNEGO; the getKerberosToken variants leave the action in its
		// default non-SPNEGO mode.
		action.setUseSPNEGO(useSPNEGO);
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created kerberosclientExceptionAction");
		
		byte[] token = null;
		try {
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : running ClientExceptionAction ");
			// doAs runs action.run with clientSubject as the current subject, so the GSS layer can
			// find the credentials that login placed there. A GSSException thrown by run arrives
			// wrapped in PrivilegedActionException.
			token = Subject.doAs(clientSubject, action);
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Token generated");
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Failed to generate token");
			// The exception is rethrown still wrapped, so a caller that needs the GSSException
			// must call getException on it.
			throw e;
		}

		return token;

	}

	/**
	 * Logs in with the given client credentials and generates a token for the service principal.
	 */
	public static byte[] getKerberosToken(String clientPrincipalName, String password, String servicePrincipalName, String servicePrincipalNameForm,
			boolean isDelegatableToken, String contextName) throws Exception {

		// Uses the same case-insensitive host-based check as retrieveServiceTicket; null or any
		// other value keeps the username form.
		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null && servicePrincipalNameForm.toLowerCase().equals("host-based")) {
			isUsernameServiceNameForm = false;
		}
		
		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(clientPrincipalName, password);

		LoginContext loginContext = null;
		try {
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		}catch(LoginException ex) {
			ex.printStackTrace();
			throw ex;
		}

		Subject clientSubject = loginContext.getSubject();
		final Set<Principal> clientPrincipals = clientSubject.getPrincipals();
		if (clientPrincipals.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}
		// No delegated credential is passed, so run creates initiate-only credentials for the
		// logged-in principal.
		KerberosClientExceptionAction action = 
				new KerberosClientExceptionAction(clientPrincipals.iterator().next(), servicePrincipalName, isUsernameServiceNameForm, isDelegatableToken);
		byte[] token = null;
		try {
			token = Subject.doAs(clientSubject, action);
		}catch(PrivilegedActionException e) {
			e.printStackTrace();
			throw e;
		}

		return token;
	}

	/**
	 * Generates a token, using the delegated credential when one is given.
	 */
	public static byte[] getKerberosToken(GSSCredential gssCredential, String servicePrincipalName, String servicePrincipalNameForm,
			KerberosSettings krbSettings, boolean isDelegatableToken, String contextName) throws Exception {

		// krbSettings supplies only the login name and password; its service principal and form
		// fields are ignored in favour of the arguments.
		if (krbSettings == null) throw new KerberosException("Unable to obtain kerberos ticket because Kerberos Settings are not specified");

		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null && servicePrincipalNameForm.toLowerCase().equals("host-based")) {
			isUsernameServiceNameForm = false;
		}

		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				krbSettings.getPrincipal(), krbSettings.getPassword());

		LoginContext loginContext = null;
		try {
			// Login still happens when gssCredential is given, because the action is built with a
			// principal taken from the subject.
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		}catch(LoginException ex) {
			ex.printStackTrace();
			throw ex;
		}

		Subject subject = loginContext.getSubject();

		final Set<Principal> principalSet = subject.getPrincipals();
		if (principalSet.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}
		// With a non-null gssCredential, run uses that credential instead of one from this
		// subject, and the principal is used only for logging.
		KerberosClientExceptionAction clientAction = 
				new KerberosClientExceptionAction(principalSet.iterator().next(), 
						servicePrincipalName, isUsernameServiceNameForm, 
						isDelegatableToken, gssCredential);
		byte[] token = null;
		try {
			token = Subject.doAs(subject, clientAction);
		}catch(PrivilegedActionException e) {
			e.printStackTrace();
			throw e;
		}
		// The credential's name is logged only after a token has been produced.
		if (gssCredential != null && gssCredential.getName() != null ) {
			JournalLogger.log(62, 12, 5, gssCredential.getName().toString());
		}
		return token;
	}

	/**
	 * Same as the KerberosSettings variant, with the settings read from a Values object.
	 */
	public static byte[] getKerberosToken(GSSCredential gssCredential, String servicePrincipalName, String servicePrincipalNameForm,
			Values krbSettingValues, boolean isDelegatableToken, String contextName) throws Exception {
		
		// The helper returns an empty KerberosSettings rather than null for a null map, so the
		// delegate's null check does not fire and login then runs with null name and password.
		KerberosSettings kerberosSettings = getKrbSettingsFromValues(krbSettingValues);
		return getKerberosToken(gssCredential, servicePrincipalName, servicePrincipalNameForm, 
				kerberosSettings, isDelegatableToken, contextName);
	}


	private static byte [] getKerberosToken (Subject subject, String servicePrincipalName, String servicePrincipalNameForm,
			KerberosSettings krbSettings, boolean isDelegatableToken, String contextName) 
					throws GSSException, LoginException, PrivilegedActionException {

		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null && servicePrincipalNameForm.toLowerCase().equals("host-based")) {
			isUsernameServiceNameForm = false;
		}

		// This method has no null check, so krbSettings must be non-null or this call throws
		// NullPointerException.
		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				krbSettings.getPrincipal(), krbSettings.getPassword());

		LoginContext loginContext = null;
		
		try {
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		}catch(LoginException ex) {
			ex.printStackTrace();
			throw ex;
		}

		Subject clientSubject = loginContext.getSubject();

		final Set<Principal> clientPrincipalSet = clientSubject.getPrincipals();
		if (clientPrincipalSet.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}

		Object [] principalArray = clientPrincipalSet.toArray();
		Principal clientPrincipal = null;
		// The length check always passes, since the empty case was rejected above, so
		// clientPrincipal is never null here.
		if (principalArray.length > 0) clientPrincipal = (Principal) principalArray[0];

		KerberosClientExceptionAction clientAction = 
				new KerberosClientExceptionAction(clientPrincipal, 
						servicePrincipalName, isUsernameServiceNameForm, isDelegatableToken);

		byte[] token = null;
		try {
			token = Subject.doAs(clientSubject, clientAction);
		}catch(PrivilegedActionException e) {
			e.printStackTrace();
			throw e;
		}

		return token;
	}


	/**
	 * Returns a Values object holding the settings of the passed in KerberosSettings
	 * 
	 * @param kerberosSettings
	 * @return
	 * 		a Values object containing the passed in settings
	 */
	public static Values getIDataKrbSettingsFromKerberosSettings(KerberosSettings kerberosSettings) {
		
		// The map gets exactly these five keys, all of which retrieveServiceTicket reads.
		// requestDelegatableToken is not copied, and kerberosSettings must be non-null.
		Values krbValues = new Values();
		
		krbValues.put("jaasContext", kerberosSettings.getJaasContext());
		krbValues.put("clientPrincipal", kerberosSettings.getPrincipal());
		krbValues.put("clientPassword", kerberosSettings.getPassword());
		krbValues.put("servicePrincipal", kerberosSettings.getServicePrincipalName());
		// The form is stored as text, such as host-based, which retrieveServiceTicket then matches
		// case-insensitively.
		krbValues.put("servicePrincipalForm", kerberosSettings.getServicePrincipalNameForm());
		
		return krbValues;
		
	}
	
	
	/**
	 * 
	 * @param kerberosValues
	 * @return
	 * 		a KerberosSettings object which is unmasked containing the passed in values
	 */
	public static KerberosSettings getKrbSettingsFromValues(Values kerberosValues) {

		// A fresh object is returned even for null input, so callers never receive null; its
		// fields then stay null.
		KerberosSettings kerberosSettings = new KerberosSettings();

		if (kerberosValues != null) {

			kerberosSettings.setJaasContext(kerberosValues.getString("jaasContext"));
			// requestDelegatableToken is not read back, so it stays null in the result.
			kerberosSettings.setPrincipal(kerberosValues.getString("clientPrincipal"));
			kerberosSettings.setPassword(kerberosValues.getString("clientPassword"));
			kerberosSettings.setServicePrincipalName(kerberosValues.getString("servicePrincipal"));
			String spnForm = kerberosValues.getString("servicePrincipalForm");
			if (spnForm != null) {
				// Any non-null text other than username, in any letter case, maps to HOST_BASED,
				// for example HostBased or a misspelling. USERNAME needs username matched ignoring
				// case, and a null value leaves the form null.
				if (!spnForm.equalsIgnoreCase("username")) {
					kerberosSettings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.HOST_BASED);
				} else {
					kerberosSettings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.USERNAME);
				}
			}
		}
		
		return kerberosSettings;
	}
	
	
	/**
	 * Constructs the Authorization header.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getAuthorizationHeader(Values kerberosSettings) throws Exception {

		byte[]  ticket = null;
		
		// Any exception from login or token generation propagates, and no header is produced in
		// that case.
		ticket = retrieveServiceTicket(kerberosSettings);
		
		String authHeader = null;
		// A null ticket yields a null header rather than a bare Negotiate value.
		if(ticket!=null){
			// Base64 turns every 3 ticket bytes into 4 characters. For example, a 3-byte ticket
			// gives Negotiate, one space and those 4 characters.
			byte[] encoded = Base64.encode(ticket, false);			
			StringBuilder sb = new StringBuilder(); 
			sb.append("Negotiate").append(' ').append(new String(encoded));
			authHeader = sb.toString();
		}		
		return authHeader;
	}

}
