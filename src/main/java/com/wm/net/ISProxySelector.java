/*
 * Picks the proxies for each outbound connection as a java.net.ProxySelector singleton. The
 * constructor loads proxy definitions from ISProxyManager into one map per protocol plus one
 * default per protocol. It then loads the host bypass list and installs itself as the JVM default
 * only if a config property is true. select checks the static bypass lists first, then explicit
 * watt.net system properties for http, https and ftp, and only after that the loaded defaults and
 * configured proxies. Bypass lists are static and replaced as a whole, while proxy maps belong to
 * the instance and are cleared and refilled by loadProxies.
 */
package com.wm.net;

import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.StringMatcher;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * A ProxySelector that handles proxies fetched from the ISProxyManager
 */

public class ISProxySelector extends ProxySelector {
	
	/**
	 * Scheme names are always compared with equalsIgnoreCase, so "HTTP" and "http" select the same
	 * pool.
	 */
	private static final String HTTPS = "https";

	private static final String HTTP = "http";
	
	private static final String SOCKS = "socks";
	
	private static final String FTP = "ftp";

	//configured proxies
	Map<String, ISProxy> configuredHTTPProxies = new HashMap<String, ISProxy>();
	/**
	 * Each map is keyed by the key ISProxyManager lists the proxy under, and it keeps disabled
	 * entries too; addProxies filters them out when a URI is selected.
	 */
	Map<String, ISProxy> configuredHTTPSProxies = new HashMap<String, ISProxy>();
	Map<String, ISProxy> configuredFTPProxies = new HashMap<String, ISProxy>();
	Map<String, ISProxy> configuredSOCKSProxies = new HashMap<String, ISProxy>();
	
	//default proxies
	ISProxy defaultHTTPProxy;
	/**
	 * If several loaded entries of one protocol are marked default, the last one iterated becomes
	 * the default.
	 */
	ISProxy defaultHTTPSProxy;
	ISProxy defaultFTPProxy; 
	ISProxy defaultSOCKSProxy;
	
	/**
	 * When true, the constructor makes this instance the JVM-wide ProxySelector; otherwise it is
	 * only reachable through getDefault.
	 */
	public static final String OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP = "watt.net.overrideSystemProxyselector";
	/**
	 * Read again on every select call that finds no enabled default, so changes take effect
	 * without reloading; it defaults to true.
	 */
	public static final String USE_NON_DEFAULT_PROXIES = "watt.net.proxy.useNonDefaultProxies";
	
	/**
	 * Proxies are loaded before the bypass list; both must be in place before setDefault exposes
	 * this instance to other threads.
	 */
	private ISProxySelector(){
		loadProxies();
		bypassHosts.put("localhost", "localhost");
		ISProxySelector.loadProxyBypassList();
		
		final boolean override = Config.getBooleanProperty(false, OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP);
		if(override) {
			ProxySelector.setDefault(this);
		}
	}
	
	/**
	 * The holder class is initialised only on the first getDefault call, and JVM class
	 * initialisation creates the instance exactly once.
	 */
	private static class ISProxySelectorInstanceHolder {
		private final static ISProxySelector instance = new ISProxySelector();
	}
	
	public static ISProxySelector getDefault() {
		return ISProxySelectorInstanceHolder.instance;
	}
	///////////////////// proxy bypass functions ///////////////////////////
	private static HashMap<String, String> bypassHosts = new HashMap<String, String>();
	/**
	 * Patterns containing '*' are matched one by one with StringMatcher; in both maps only the
	 * keys are read.
	 */
	private static HashMap<String, String> bypassWilcardHosts = new HashMap<String, String>();
	
	
	/**
	 * Splits on commas and spaces and lowercases each entry, e.g. "localhost, *.corp.test" gives
	 * exact {localhost} and wildcard {*.corp.test}. New maps are filled first and then assigned,
	 * so the live maps are never changed while half-built. An empty string clears both lists.
	 */
	public static final void setProxyBypassList(String bypassList) {
		HashMap<String, String> hosts = new HashMap<String, String>();
		HashMap<String, String> wildcardHosts = new HashMap<String, String>();

		StringTokenizer st = new StringTokenizer(bypassList, ", ");
		while(st.hasMoreTokens()) {
			String host = st.nextToken().toLowerCase();
			if(host.indexOf('*') >= 0) {
				wildcardHosts.put(host, host);
			} else {
				hosts.put(host, host);
			}
		}

		bypassHosts = hosts;
		bypassWilcardHosts = wildcardHosts;
	}
	public static final void loadProxyBypassList() {
		// If the property is unset, only "localhost" is bypassed.
		String bypassList = System.getProperty("watt.net.proxySkipList", "localhost");
		if(bypassList != null) setProxyBypassList(bypassList);
	}
	/**
	 * A null or empty host always bypasses, so URIs without a host connect directly. Otherwise an
	 * exact lowercase match is tried first, then each wildcard pattern until the first one
	 * matches.
	 */
	public static final boolean bypassProxy(String host) {
		boolean bypass = false;

		if((host == null) || (host.length() == 0)) return true;
		host = host.toLowerCase();
		if(!bypassHosts.containsKey(host)) {
			Iterator iterator = bypassWilcardHosts.keySet().iterator();
			while(iterator.hasNext()) {
				String wcHost = (String) iterator.next();
				if((new StringMatcher(wcHost)).match(host)) {
					bypass = true;
					break;
				}
			}
		} else {
			bypass = true;
		}
		return bypass;
	}

	///////////////////// proxy bypass functions end ///////////////////////////
	
	/**
	 * Load proxies configured for each protocol.
	 */
	public final void loadProxies(){
		// Clearing first means aliases removed from ISProxyManager, and defaults no longer marked,
		// disappear on reload.
		configuredHTTPProxies.clear();
		configuredHTTPSProxies.clear();
		configuredFTPProxies.clear();
		configuredSOCKSProxies.clear();
		
		defaultHTTPProxy = null;
		defaultHTTPSProxy = null;
		defaultFTPProxy = null;
		defaultSOCKSProxy = null;
		
		// A null result leaves all maps empty and all defaults null.
		Values proxies = ISProxyManager.getProxyServers();
		if(proxies != null){
			String[] aliases = proxies.getValueKeys();
		    ISProxy proxy = null;
			for(int i=0; i<aliases.length; i++){
			
				Values proxyDetail = (Values)proxies.get(aliases[i]);
				String alias = (String)proxyDetail.get("proxyAlias");
				String protocol = (String)proxyDetail.get("protocol");
				String hostname = (String)proxyDetail.get("host");
				int port = getValidPort((Integer) proxyDetail.get("port"), protocol);
				// createUnresolved skips DNS lookup and throws IllegalArgumentException for a port
				// outside 0-65535, such as the -1 getValidPort returns for an unknown protocol
				// with no port.
				InetSocketAddress isa = InetSocketAddress.createUnresolved(hostname, port);
				String username = (String)proxyDetail.get("username");
				String handle = (String)proxyDetail.get("handle");
				String password = ISProxyManager.getProxyPassword(handle);
				boolean isDefault = ((String)proxyDetail.get("isDefault")).equalsIgnoreCase("Y");
				boolean enabled = ((String)proxyDetail.get("status")).equalsIgnoreCase("Enabled");

				String ftpType = proxyDetail.getString("ftpType");
				String socksVersion = proxyDetail.getString("socksVersion");
				
				// SOCKS entries get Proxy.Type.SOCKS and every other protocol gets
				// Proxy.Type.HTTP. An entry whose protocol is not http, https, ftp or socks is
				// built but stored in no map, so it is never selected.
				if(protocol.equalsIgnoreCase(SOCKS)) {
					proxy = new ISProxy(alias, Proxy.Type.SOCKS, isa, protocol, username, password, ftpType, socksVersion, enabled);
					configuredSOCKSProxies.put(aliases[i], proxy);
					if(isDefault){
						defaultSOCKSProxy = proxy;
					}
				}
				else {
					
					proxy = new ISProxy(alias, Proxy.Type.HTTP, isa, protocol, username, password, ftpType, socksVersion, enabled);
					if(protocol.equalsIgnoreCase(HTTP)){
						configuredHTTPProxies.put(aliases[i], proxy);
						if(isDefault){
							defaultHTTPProxy = proxy;
						}
					}
					else if(protocol.equalsIgnoreCase(HTTPS)){
						configuredHTTPSProxies.put(aliases[i], proxy);
						if(isDefault){
							defaultHTTPSProxy = proxy;
						}
					}
					else if(protocol.equalsIgnoreCase(FTP)){
						configuredFTPProxies.put(aliases[i], proxy);
						if(isDefault){
							defaultFTPProxy = proxy;
						}
					}
				}
			}
		}
	}
	
	/**
	 * A non-null port is returned as is. A null port maps to the protocol default: http 80, https
	 * 443, ftp 21, socks 1080, anything else -1.
	 */
	public static int getValidPort(Integer port, String protocol) {
		int validPort = -1;
		if (port != null) {
			
			try {
			
				validPort = port;
			} catch (NumberFormatException nfe) {
							   
				if (protocol.equalsIgnoreCase(HTTP)) {
					
					validPort = 80;
				}
				else if (protocol.equalsIgnoreCase(HTTPS)) {
					
					validPort = 443;
				}
				else if (protocol.equalsIgnoreCase(FTP)) {
					
					validPort = 21;
				}
				else if (protocol.equalsIgnoreCase(SOCKS)) {
					
					validPort = 1080;
				}
			}
		} else {
				
			// Example: getValidPort(null, "HTTPS") matches the second branch and returns 443.
			if (protocol.equalsIgnoreCase(HTTP)) {
					
				validPort = 80;
			} else if (protocol.equalsIgnoreCase(HTTPS)) {
					
				validPort = 443;
			} else if (protocol.equalsIgnoreCase(FTP)) {
					
				validPort = 21;
			} else if (protocol.equalsIgnoreCase(SOCKS)) {
					
				validPort = 1080;
			}
		}
		return validPort;
		
		
	}
	
	/**
	 * Appends every enabled proxy from the map; HashMap iteration makes their order unspecified.
	 */
	private void addProxies(List<Proxy> proxies,
			Map<String, ISProxy> configuredProxies) {
		Iterator<ISProxy> iter = configuredProxies.values().iterator();
		
		while(iter.hasNext()) {
			ISProxy proxy = iter.next();
			if(proxy.isEnabled())
				proxies.add(proxy);
		}
	}

	/**
	 * Select a proxy server according to the URI connecting to.
	 */
	public List<Proxy> select(URI uri) {
		
		if(uri==null){
			throw new IllegalArgumentException("URI can't be null.");
		}
		List<Proxy> selectedProxies = new ArrayList<Proxy>();
		
		// A bypassed host gets only NO_PROXY, and neither system properties nor configured proxies
		// are consulted.
		if (bypassProxy(uri.getHost())) {
			selectedProxies.add(Proxy.NO_PROXY);
		}
		else {
			String protocol = uri.getScheme();
			
			// A watt.net host property for this scheme overrides all ISProxyManager proxies, even
			// when it is blank.
			if(checkSystemProperties(protocol)){
				readSystemProperties(selectedProxies, protocol);
				if (selectedProxies.size() > 0) {
					//do not use default or configured proxy servers if system properties are set explicitly
					return selectedProxies;
				}
				else { // no system proxy settings found
					//if system properties are set explicitly for any protocol, use direct connection
					selectedProxies.add(Proxy.NO_PROXY);
				}	
			}
			else{
				// Each scheme tries its own pool and then the SOCKS pool, so http can yield, for
				// example, [HTTP default, SOCKS default]. sftp tries the http, https and socks
				// pools in that order.
				if(HTTP.equalsIgnoreCase(protocol)){
					select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
					select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
				}
				else if(HTTPS.equalsIgnoreCase(protocol)){
					select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
					select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
				}
				else if(FTP.equalsIgnoreCase(protocol)){
					select(uri, defaultFTPProxy, configuredFTPProxies, selectedProxies);
					select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
				}
				else if("sftp".equalsIgnoreCase(protocol)){
					select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
					select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
					select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
				}
				else {
					selectedProxies.add(Proxy.NO_PROXY);
				}
			}

		}
		
		// Guarantees a non-empty list, e.g. for http with no default and no enabled configured
		// proxies.
		if(selectedProxies.size() == 0) {
			selectedProxies.add(Proxy.NO_PROXY);
		}
		
		return selectedProxies;
	}	
	
	
	/**
	 * An enabled default is added on its own. Otherwise all enabled configured proxies are added,
	 * or NO_PROXY if the property disables them. Example: http with no HTTP default and the
	 * property false adds NO_PROXY, then the SOCKS call may append its default, giving [NO_PROXY,
	 * socks].
	 */
	private void select(URI uri, ISProxy defaultProxy, 
			Map<String, ISProxy> configuredProxies, List<Proxy> selectedProxies) {
		//use default enabled proxy		
		if(defaultProxy!=null && defaultProxy.isEnabled()){
			selectedProxies.add(defaultProxy);
		}
		else{
			
			boolean useNonDefaultProxies = Config.getBooleanProperty(true, USE_NON_DEFAULT_PROXIES);
			if (!useNonDefaultProxies){
				selectedProxies.add(Proxy.NO_PROXY);
			}	
			else{
				addProxies(selectedProxies, configuredProxies);
			}
		}
	}
	
	
	/**
	 * Only http, https and ftp have system properties; the presence of the host property decides,
	 * whatever its content.
	 */
	private boolean checkSystemProperties(String protocol) {
		if ((protocol.equalsIgnoreCase("http") && System.getProperties().getProperty("watt.net.proxyHost")!=null) 
				|| (protocol.equalsIgnoreCase("https") && System.getProperties().getProperty("watt.net.secureProxyHost")!=null)
				|| (protocol.equalsIgnoreCase("ftp") && System.getProperties().getProperty("watt.net.ftpProxyHost")!=null)){
			return true;
		}
		return false;
	}
	
	
	private void readSystemProperties(List<Proxy> proxyList, String protocol) { 
		
	
		String pPass = null;
		String pUser = null;
		String pPort = null;
		String pHost = null;
		
		if (protocol.equalsIgnoreCase("http")) {
			
			pHost = System.getProperty("watt.net.proxyHost");
			pPort = System.getProperty("watt.net.proxyPort");
			pUser = System.getProperty("watt.net.proxyUser");
			pPass = System.getProperty("watt.net.proxyPass");
		}
		else if (protocol.equalsIgnoreCase("https")) {
				
			pHost = System.getProperty("watt.net.secureProxyHost");
			pPort = System.getProperty("watt.net.secureProxyPort");
			pUser = System.getProperty("watt.net.secureProxyUser");
			pPass = System.getProperty("watt.net.secureProxyPass");
		}
		else if (protocol.equalsIgnoreCase("ftp")) {
				
			pHost = System.getProperty("watt.net.ftpProxyHost");
			pPort = System.getProperty("watt.net.ftpProxyPort");
			pUser = System.getProperty("watt.net.ftpProxyUser");
			pPass = System.getProperty("watt.net.ftpProxyPass");
		}


		// A blank or missing host adds nothing, so select falls back to a direct connection.
		if ((pHost != null) && ((pHost.trim()).length() > 0)) {
		  	   
			// an unset port falls back to the protocol's default port
			InetSocketAddress host_port = InetSocketAddress.createUnresolved(pHost,
					getValidPort(parsePort(pPort), protocol));
			
			// This proxy has no alias and is always enabled and of HTTP type, with no ftpType or
			// socksVersion.
			ISProxy proxy = new ISProxy(Proxy.Type.HTTP, host_port, protocol, pUser, pPass, null, null, true);
			
			proxyList.add(proxy);
		}
		
	}

	/**
	 * Returns null for a missing or non-numeric value so getValidPort applies the protocol
	 * default; " 8080 " gives 8080, while "abc" gives null and then 80 for http.
	 */
	private static Integer parsePort(String port) {
		if (port == null) return null;
		try {
			return Integer.valueOf(port.trim());
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Only checks its arguments; a failed connection does not change any proxy list or later
	 * selection.
	 */
	public void connectFailed(URI uri, SocketAddress socketAddress,
			IOException failure) {
		if(uri==null || socketAddress==null || failure==null){
			throw new IllegalArgumentException("Arguments can't be null.");
		}
	}

}
