/*
 * Produces the first GSS-API token a client sends to a service. It is meant to run under
 * Subject.doAs, so the credentials of a logged-in subject are in scope when run executes. The
 * constructors fix the client principal, the service name, its name form, the delegation flag and
 * an optional ready-made credential. setUseSPNEGO must be called before run for it to take effect.
 * run chooses the mechanism OID, obtains credentials, names the service and opens a security
 * context, then returns the output of one initSecContext call made with an empty input token.
 */
package com.zallador.client.kerberos;

import com.wm.util.JournalLogger;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Client side of generating a Kerberos service ticket.
 * 
 */
public class KerberosClientExceptionAction implements PrivilegedExceptionAction<byte[]>{

	private Principal clientPrincipal;
	private String serviceName;
	/**
	 * When true and SPNEGO is off, run parses serviceName as a user name instead of a host-based
	 * service.
	 */
	private boolean isUsernameServiceNameForm = false;
	private boolean isDelegatableToken = false;
	/**
	 * When set, run uses this credential and creates none from clientPrincipal.
	 */
	private GSSCredential delegatedCredential;
	/**
	 * Selects the SPNEGO mechanism and also turns on mutual authentication in run.
	 */
	private boolean useSPNEGO = false;

	public void setUseSPNEGO(boolean useSPNEGO) {
		this.useSPNEGO=useSPNEGO;
	}

	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName) {
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
	};
	
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName,
			boolean isUsernameServiceNameForm){
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
	};

	/**
	 * This is the only constructor that logs and calls clientPrincipal.getName(), so a null
	 * principal throws NullPointerException here rather than later in run.
	 */
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName, boolean isUsernameServiceNameForm,
			boolean isDelegatableToken) {
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Initializing KerberoClientExceptionAction with "+clientPrincipal.getName() + "  " + serviceName);
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
		this.isDelegatableToken = isDelegatableToken;
	}
	
	/**
	 * A null gssCredential makes run create its own credentials from clientPrincipal, as the other
	 * constructors do.
	 */
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName, boolean isUsernameServiceNameForm,
			boolean isDelegatableToken, GSSCredential gssCredential) {
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
		this.isDelegatableToken = isDelegatableToken;
		this.delegatedCredential = gssCredential;
	}
	
	
	@Override
	public byte[] run() throws GSSException {
		
		GSSManager gssManager = GSSManager.getInstance();
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created GssManager");
		Oid kerberos5Oid = null;
		// The chosen OID is used both to acquire new credentials and to create the context, so the
		// two share one mechanism.
		if (useSPNEGO) kerberos5Oid = new Oid("1.3.6.1.5.5.2");
		else kerberos5Oid = new Oid("1.2.840.113554.1.2.2");
		
		GSSCredential credentials = null;
		// A supplied credential is used unchanged; clientPrincipal only appears beside its name in
		// the log entry.
		if (this.delegatedCredential != null ) {
			credentials = this.delegatedCredential;
			JournalLogger.log(61, 12, 5, new Object[]{clientPrincipal, credentials.getName().toString()});
		} else {
			// The principal's name is parsed as a user name, and the credentials are
			// initiate-only, so they can start a context but cannot accept one.
			GSSName gssClient = gssManager.createName(clientPrincipal.getName(), GSSName.NT_USER_NAME);
			credentials = gssManager.createCredential(gssClient,
					GSSCredential.DEFAULT_LIFETIME, kerberos5Oid, GSSCredential.INITIATE_ONLY);
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created credentials");
		}
		
		GSSName gssService = null;
		if (useSPNEGO) {
			// A null name type leaves the provider's default name type to parse serviceName, so
			// isUsernameServiceNameForm has no effect in SPNEGO mode.
			gssService = gssManager.createName(serviceName, null);
		} else {
			// For example, with the flag false a name of the form service@host is parsed as a
			// host-based service, while with true the same text is taken as a user principal.
			gssService = gssManager.createName(serviceName, isUsernameServiceNameForm?GSSName.NT_USER_NAME:GSSName.NT_HOSTBASED_SERVICE);
		}
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created gss service : " + gssService.toString());
		System.out.println("***** Kerberos : Created gss service : " + gssService.toString());
		
		GSSContext secContext	= gssManager.createContext(gssService, kerberos5Oid, credentials,
				GSSContext.DEFAULT_LIFETIME);
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : created seccontext");
		
		// Mutual authentication is requested only for SPNEGO; plain Kerberos contexts are created
		// without it.
		secContext.requestMutualAuth(useSPNEGO);
		
		// Delegation has to be requested before initSecContext, because context options are fixed
		// once the first token has been produced.
		if (isDelegatableToken) {
			JournalLogger.log(57, 12, 5, clientPrincipal.getName());
			secContext.requestCredDeleg(true);
		}
		
		// The empty input marks the first leg of the exchange. This method makes only this one
		// call and never processes a reply, so it returns just the initial token.
		byte[] token = new byte[0];
		byte[] returnedToken = secContext.initSecContext(token, 0 , token.length);
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Token generated");
		
		return returnedToken;
	}

}
