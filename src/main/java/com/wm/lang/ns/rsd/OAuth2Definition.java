/*
 * Holds an OAuth2 security scheme (flow, token and authorization URLs, named scopes) and converts
 * it to and from IData maps. The field-based constructors validate at once, raising
 * ServiceExceptions through sneakyThrow for a missing name or flow, a missing or unparsable URL
 * the flow needs, an unknown flow, or an empty, unnamed, duplicate or badly formed scope list.
 * Static initialization builds a host address from server configuration, which getFieldsForFlow
 * uses to pre-fill default authorize and getToken URLs for each flow. getAsData writes only the
 * URLs the flow uses, and setFromData reads that layout back, appending scopes to the existing
 * list.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.utils.URIBuilder;

public class OAuth2Definition extends AbstractSecuritySchemeDefinition {

	private static final long serialVersionUID = 1L;
	private String authorizationUrl;
	private String tokenUrl;
	private String flow;
	/**
	 * Holds only the most recently created Scopes; scopeList is the collection that is actually
	 * read and written.
	 */
	private Scopes scopes = new Scopes();
	/**
	 * The field constructors and setScopes replace this list with whatever the caller passes, so
	 * later additions go into the caller's list.
	 */
	private List<Scopes> scopeList = new ArrayList<>();
	
	public static final String KEY_AUTHORIZATIONURL	= "authorizationUrl";
	public static final String KEY_TOKENURL         	= "tokenUrl";
	public static final String KEY_FLOW              	= "flow";
	public static final String KEY_FLOW_DES          	= "flowDes";
	public static final String KEY_SCOPES            	= "scopes";
	public static final String EMPTY_STRING          	= "";
	
	public static final String IMPLICIT 		= "implicit";
	public static final String ACCESSCODE 	= "accessCode";
	public static final String APPLICATION 	= "application";
	public static final String PASSWORD    	= "password";
	
	public static final String DEFAULT_KEY_TYPE	 		= "oauth2";
	
	private static final String SERVER_HOST_PROTOCOL = "watt.server.host.protocol";
    private static final String SERVER_HOST_PORT = "watt.server.host.port";
    private static final String SERVER_HOST_VIRTUAL_HOST = "watt.server.host.virtualHost";
    private static final String SERVER_HOST_PREFIX = "watt.server.host.prefix";
    
    /**
     * Static initializers run in textual order, so _scheme must be set before _hostAddress, whose
     * cloud branch reads it.
     */
    private static final Scheme _scheme = Scheme.forValue(Config.getProperty(SERVER_HOST_PROTOCOL));
    private static final String _hostAddress = buildHostAddress(); 
    private static final String DEFAULT_KEY_AUTHORIZATIONURL = _hostAddress + "/invoke/pub.oauth:authorize";
	private static final String DEFAULT_KEY_TOKENURL         = _hostAddress + "/invoke/pub.oauth:getToken";

	
	/**
	 * The type argument is not used; the scheme type is always DEFAULT_KEY_TYPE, and scope names
	 * are always length-checked.
	 */
	public OAuth2Definition(String type, String authorizationUrl, String tokenUrl, String flow, List<Scopes> scopeList, String name ) {
		super(DEFAULT_KEY_TYPE, name);	
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.flow = flow;
		this.scopeList = scopeList;
		validatOauthSecurityInput(scopeList, flow, tokenUrl,authorizationUrl, name);
	}
	/**
	 * Same as the constructor above, except isFlagPassed decides whether scope names are checked
	 * for maximum length.
	 */
	public OAuth2Definition(String type, String authorizationUrl, String tokenUrl, String flow, List<Scopes> scopeList, String name, boolean isFlagPassed) {
		super(DEFAULT_KEY_TYPE, name);	
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.flow = flow;
		this.scopeList = scopeList;
		validatOauthSecurityInput(scopeList, flow, tokenUrl, authorizationUrl, name, isFlagPassed);
	}
	
	/**
	 * Any one of the four host properties being set is enough to take the configured-host path.
	 */
	private static boolean isRunningInCloud() {
		return (Config.getProperty(SERVER_HOST_PROTOCOL) != null || Config.getProperty(SERVER_HOST_PORT) != null
            || Config.getProperty(SERVER_HOST_VIRTUAL_HOST) != null || Config.getProperty(SERVER_HOST_PREFIX) != null);
	}
	
    private static String getLocalHost() {
        // The two-argument lookup supplies 5555 when watt.server.port gives no value.
        String port = Config.getProperty("5555", "watt.server.port");
        String host = null;
        try{
            host = Config.getLocalHost().getHostName();            
        }catch(Exception e){
            host = Config.getProperty("watt.net.localhost");
        }        
        if(ValidationsUtil.isNullOREmpty(host)){
            host = "localhost";
        }
        String localHost = "http://" + host + ":" + port;
        return localHost;
    }

    private static String buildHostAddress() {
        if (!isRunningInCloud()) {
            return getLocalHost();
        }
        // An empty port makes the URL below omit the port, so the scheme's default port applies.
        String port = Config.getProperty("", SERVER_HOST_PORT);
        String virtualHost = Config.getProperty(SERVER_HOST_VIRTUAL_HOST);
        
        // Virtual host fallback order: watt.net.localhost, then the resolved local hostname, then
        // "localhost" only if resolution throws UnknownHostException.
        if(ValidationsUtil.isNullOREmpty(virtualHost)){
            try {
                virtualHost = Config.getProperty("watt.net.localhost");
                if (ValidationsUtil.isNullOREmpty(virtualHost)) {
                    virtualHost = Config.getLocalHost().getHostName();
                }
            } catch (UnknownHostException ex) {
                virtualHost = "localhost";
            }
        }

        String prefix = Config.getProperty("", SERVER_HOST_PREFIX);
        URL serverHostUrl;
        String hostAddress;
        try {
            if (ValidationsUtil.isNullOREmpty(port)) {
                serverHostUrl = new URIBuilder().setScheme(_scheme.toValue()).setHost(virtualHost).setPath(prefix)
                        .build().toURL();
            } else {
                serverHostUrl =
                        new URIBuilder().setScheme(_scheme.toValue()).setPort(Integer.parseInt(port))
                                .setHost(virtualHost).setPath(prefix).build().toURL();
            }
            hostAddress = serverHostUrl.toString();
        } catch (NumberFormatException | MalformedURLException | URISyntaxException e) {
            hostAddress = null;
        }
        return hostAddress;
    }
    
	/**
	 * Checks name, flow and URLs before scopes; this overload lets the caller choose whether the
	 * scope length limit applies.
	 */
	public void validatOauthSecurityInput(List<Scopes> scopeList, String flow, String tokenUrl, String authorizationUrl, String name,boolean isFlagPassed) {
    	validateFlowAndName(name, flow, tokenUrl, authorizationUrl);
    	validateScope(scopeList,isFlagPassed);
    }
	
	/**
	 * Always enforces the scope length limit.
	 */
	public void validatOauthSecurityInput(List<Scopes> scopeList, String flow, String tokenUrl, String authorizationUrl, String name) {
    	validateFlowAndName(name, flow, tokenUrl, authorizationUrl);
    	validateScope(scopeList,true);
    }

    /**
     * Every flow except implicit needs tokenUrl, and implicit and accessCode need
     * authorizationUrl, so password and application need only tokenUrl; the known-flow check comes
     * last, after the URL rules.
     */
    private void validateFlowAndName(String name, String flow, String tokenUrl, String authorizationUrl) {
    	if (Strings.isEmpty(name)) {
    		sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null));
    	}
    	//Flow mandatory
    	if (Strings.isEmpty(flow)) {
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "58", null));
        }
    	//tokenUrl needed
		if (flow.equals(OAuth2Definition.IMPLICIT) == false) {
            try {
                if (Strings.isEmpty(tokenUrl)) {
                	sneakyThrow(new ServiceException(RESTV2Bundle.class, "52", null));
                }
                // The parse result is discarded; a URL passes only if java.net.URL accepts it and
                // it converts to a URI, and a failure reports the offending URL with code 43,
                // distinct from code 52 for an empty one.
                new URL(tokenUrl).toURI();
            } catch (MalformedURLException | URISyntaxException e) {
            	sneakyThrow(new ServiceException(RESTV2Bundle.class, "43", null, new Object[]{tokenUrl}));
            }
        }
		//authorizationUrl needed
		if (flow.equals(OAuth2Definition.IMPLICIT) || flow.equals(OAuth2Definition.ACCESSCODE)) {
            try {
                if (Strings.isEmpty(authorizationUrl)) {
                    sneakyThrow(new ServiceException(RESTV2Bundle.class, "53", null));
                }
                new URL(authorizationUrl).toURI();
            } catch (MalformedURLException | URISyntaxException e) {
            	sneakyThrow(new ServiceException(RESTV2Bundle.class, "43", null, new Object[]{authorizationUrl}));
            }
        } 
		//Flow should not be outside the specified range
		List<String> oauthFlowList = getOauthFlowList();
		// Exact, case-sensitive match against the four flow constants, so "Implicit" is rejected.
		if (!oauthFlowList.stream().anyMatch(flowFromLst -> flowFromLst.equals(flow))) {
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "45", null, new Object[]{flow}));
		}
    }
    
    /**
     * Each scope is checked in order for a non-empty name, uniqueness, allowed characters, then
     * length only when isFlagPassed; for scopes "read" and "read" the second fails the duplicate
     * check.
     */
    private void validateScope(List<Scopes> scopeList, boolean isFlagPassed) {
    	if(scopeList == null || scopeList.isEmpty())
    		sneakyThrow(new ServiceException(RESTV2Bundle.class, "44", null));
    	Set<String> scopesLst = new HashSet<>();
    	for(Scopes sopLst : scopeList) {
    		//scope name mandatory
    		if(Strings.isEmpty(sopLst.getName())){
    			sneakyThrow(new ServiceException(RESTV2Bundle.class, "48", null));
    		}
	    	//verify duplicate scope names
    		if (!scopesLst.add(sopLst.getName())) {
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "46", null, new Object[]{sopLst.getName()}));
			}
			//verify invalid scope characters
			if (!Scopes.isValidScope(sopLst.getName())) {
            	sneakyThrow(new ServiceException(RESTV2Bundle.class, "51", "", new String[]{sopLst.getName()}));
            }
			//scope name length is only checked when the flag is set
			if(isFlagPassed && Scopes.isMaxLengthExceeded(sopLst.getName())) {
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "61", "", new String[]{sopLst.getName()}));
			}			
    	}
    }
      
    /**
     * Constructor creates an OAuth2 Definition with IData as an input.
     *
     *  @param restSecrityoauthIdata
     */
    public OAuth2Definition(IData restSecrityoauthIdata) {        
        setIData(restSecrityoauthIdata);        
    }
    
    /**
     * This method is used to get default fields for oauth2 definition based on flow.
     *
     *  @param flow
     *  @return IData
     */
    public static IData getFieldsForFlow(String flow) {     
    	// Returns type, an empty scopes list and only the URL keys the flow needs, matching
    	// validateFlowAndName; "application" gets tokenUrl and a description but no
    	// authorizationUrl, an unrecognised flow gets only type and scopes, and a null flow throws
    	// NullPointerException from the string switch.
    	IData returnIdata = IDataFactory.create();
    	ValuesEmulator.put(returnIdata, "type", DEFAULT_KEY_TYPE);
    	ValuesEmulator.put(returnIdata, KEY_SCOPES, new ArrayList());   
    	switch(flow) {
    	case IMPLICIT: 
    		ValuesEmulator.put(returnIdata, KEY_AUTHORIZATIONURL, DEFAULT_KEY_AUTHORIZATIONURL);
    		ValuesEmulator.put(returnIdata, KEY_FLOW_DES, "Implicit Grant");
    		break;
    	case ACCESSCODE:
    		ValuesEmulator.put(returnIdata, KEY_TOKENURL, DEFAULT_KEY_TOKENURL);
    		ValuesEmulator.put(returnIdata, KEY_AUTHORIZATIONURL, DEFAULT_KEY_AUTHORIZATIONURL);
    		ValuesEmulator.put(returnIdata, KEY_FLOW_DES, "Authorization Code Grant");
    		break;
    	case APPLICATION:
    		ValuesEmulator.put(returnIdata, KEY_TOKENURL, DEFAULT_KEY_TOKENURL);
    		ValuesEmulator.put(returnIdata, KEY_FLOW_DES, "Client Credentials Grant");
    		break;
    	case PASSWORD:
    		ValuesEmulator.put(returnIdata, KEY_TOKENURL, DEFAULT_KEY_TOKENURL);
    		ValuesEmulator.put(returnIdata, KEY_FLOW_DES, "Resource Owner Password Credentials Grant");
    		break;
    	}
    	
    	return returnIdata;
    }
    
    /**
     * This method is used to get all available OAUTH flows
     */
    public static List<String> getOauthFlowList() {    
    	// A new list is built on each call, so callers may modify it freely.
    	List<String> oauthFlowList = new ArrayList<>();
		oauthFlowList.add(IMPLICIT);
		oauthFlowList.add(PASSWORD);
		oauthFlowList.add(APPLICATION);
		oauthFlowList.add(ACCESSCODE);
		return oauthFlowList;
    }
    
    @Override
    public void setFromData(IData idata){
        // Scopes arrive as one IData whose keys are scope names and whose values are descriptions,
        // and are appended to scopeList rather than replacing it; none of the constructor
        // validation runs here.
        IDataMap map = new IDataMap(idata);
        
        this.authorizationUrl = map.getAsNonEmptyString(KEY_AUTHORIZATIONURL);
        this.type = map.getAsNonEmptyString("type");
        this.name = map.getAsNonEmptyString("name");
        this.flow = map.getAsNonEmptyString(KEY_FLOW);
        this.tokenUrl = map.getAsNonEmptyString(KEY_TOKENURL);
        this.description = map.getAsString("description");
        IData scopesIdata = map.getAsIData(KEY_SCOPES);

        String keys[] = ValuesEmulator.getKeys(scopesIdata);
        for (String key : keys) {
            String value = ValuesEmulator.getString(scopesIdata, key);
            // A null or blank description is stored as "" so scope descriptions are never null.
            if(value == null || value.trim().isEmpty()) value = EMPTY_STRING ;
            this.scopes = new Scopes(key, value);
            this.scopeList.add(scopes);
        }
       
    }
    
    public String getAuthorizationUrl() {
		return authorizationUrl;
	}
    
	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}
	
	public String getTokenUrl() {
		return tokenUrl;
	}
	
	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}
	
	public String getFlow() {
		return flow;
	}
	
	public void setFlow(String flow) {
		this.flow = flow;
	}
	
	public List<Scopes> getScopes(){ 
		return scopeList; 
	}
	
	public void setScopes(List<Scopes> scopesLst){
		this.scopeList = scopesLst;
	}	
	
	/**
	 * Appends without the duplicate, character or length checks that the constructors apply.
	 */
	public void addScope(String name, String description) {
		if(this.scopes == null) {
			this.scopes = new Scopes();
		}
		this.scopes = new Scopes(name, description);
		scopeList.add(scopes);
	}
	
	@Override
	public IData getAsData(){
		IData returnIdata = IDataFactory.create();
        IDataCursor cursor = returnIdata.getCursor();
        
        cursor.insertAfter("type", this.type);   
        cursor.insertAfter("name", this.name);
        cursor.insertAfter(KEY_FLOW, this.flow);
        cursor.insertAfter("description", this.description);
        if ((this.flow.equals(OAuth2Definition.IMPLICIT) == false)) {
        	cursor.insertAfter(KEY_TOKENURL, this.tokenUrl);
        }
        if (this.flow.equals(OAuth2Definition.IMPLICIT) || this.flow.equals(OAuth2Definition.ACCESSCODE)){
        	cursor.insertAfter(KEY_AUTHORIZATIONURL, this.authorizationUrl);
        }
        // Scopes are written as one nested IData keyed by scope name, the same shape setFromData
        // reads, and insertAfter keeps them in list order.
        IData scopesIData =  IDataFactory.create();
		IDataCursor scopesCursor = scopesIData.getCursor();
        scopeList.forEach((s) -> {
			scopesCursor.insertAfter(s.getName(), s.getDescription());
        });               
        cursor.insertAfter(KEY_SCOPES,scopesIData);
            
        // The cursor is released only after all fields and scopes have been inserted.
        cursor.destroy();
        return returnIdata;
    }
	
	
	@Override
	  public String toString(){
	        StringBuilder out = new StringBuilder(100);
	        out.append("type : ");
	        out.append(this.type);
	        out.append(" authorizationUrl : ");
	        out.append(this.authorizationUrl);
	        out.append(" tokenUrl : ");
	        out.append(this.tokenUrl);
	        out.append(" name : ");
	        out.append(this.name);
	        out.append(" flow : ");
	        out.append(this.flow);
	        out.append(" scopes : ");
	        // Scope entries are appended as name:description with no separator between consecutive
	        // scopes.
	        if(this.scopeList.size() > 0){
	            this.scopeList.forEach((Scopes p)
	    	    		->{
	    		            out.append(p.getName() + ":" + p.getDescription() );
	    		            });
	        }	        
	        return out.toString();
	  }
	  
	  
}
