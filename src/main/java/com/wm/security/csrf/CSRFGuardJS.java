package com.wm.security.csrf;

import com.wm.util.Config;
import com.wm.util.template.Reporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide holder of the CSRF guard config, the script content to inject and the built-in
 * bypass pages. It exists only after initialize() has been called.
 */
public class CSRFGuardJS
{
	private static CSRFGuardJS instance = null;
	
	// Default CSRF Guard header and footer related scripts.
	private byte[] jsHeaderContent=null;
	
	private byte[] jsFooterContent=null;
	
	private CSRFGuardConfig guardConfig;
	
	private Set<String> defaultByPassList=new HashSet<String>();
	
	//private to prevent from outsiders
	private CSRFGuardJS()
	{
		setDefaultLandingPages();
	}
	
	public boolean isCSRFGuardEnabled()
	{
		if(null != guardConfig)
		{
			return guardConfig.isEnabled();
		}
		
		return false;
	}

	public byte[] getJsHeaderContent() {
		return jsHeaderContent;
	}

	public void setJsHeaderContent(byte[] templateContent) {
		this.jsHeaderContent = templateContent;
	}
	
	public byte[] getJsFooterContent() {
		return jsFooterContent;
	}

	public void setJsFooterContent(byte[] jsFooterContent) {
		this.jsFooterContent = jsFooterContent;
	}
	
	public void setCSRFGuardConfig(CSRFGuardConfig guardConfig)
	{
		this.guardConfig=guardConfig;
	}
	
	/**
	 * The check-then-create has no synchronization, so this should run once during startup before
	 * any concurrent use.
	 */
	public static void initialize()
	{
		if (instance == null)
		{
			instance = new CSRFGuardJS();
		}	
	}
	
	/**
	 * Returns null until initialize() has run.
	 */
	public static CSRFGuardJS getInstance()
	{
		return instance;
	}
	
	public CSRFGuardConfig getCSRFGuardConfig()
	{
		return guardConfig;
	}
	
	/**
	 * Adds to the built-in defaults and never replaces them. Null or empty input is ignored.
	 */
	public void setDefaultLandingPages(Set<String> pages)
	{
		if(pages!=null && !pages.isEmpty())
		{
			defaultByPassList.addAll(pages);
		}
	}
	
	//Method to check whether URL present in unprotected list or not
	public boolean needToCheckToken(String resource)
	{		
		// don't check for empty resource. for example GET /index.dsp
		if(resource.length() == 0)
		{
			return false;
		}
		
		if(defaultByPassList.contains(resource))
		{
			return false;
		}
		
		// guardConfig must already be set, otherwise this throws. The same holds for
		// needToInsertToken and isAgentAllowed.
		if(guardConfig.getLandingPagesList().contains(resource))
		{
			return false;
		}
		
		return !isResourcePresent(resource,guardConfig.getUnprotectedURLsList());
	}
	
	//Method to check whether JS need to inject into this resource or not.
	
	public boolean needToInsertToken(String resource)
	{
		// always insert for empty resource. for example GET /index.dsp
		if(resource.length() == 0)
		{
			return true;
		}
		
		if(defaultByPassList.contains(resource))
		{
			return true;
		}
		
		if(guardConfig.getLandingPagesList().contains(resource))
		{
			return true;
		}
		
		// Unprotected URLs get neither the token check nor the script.
		return !isResourcePresent(resource,guardConfig.getUnprotectedURLsList());
	}
	
	//find whether user-agent is allowed or not.
	public boolean isAgentAllowed(String userAgent)
	{
		// Returns true when the agent matches an excluded-agent entry. It does not judge whether
		// the agent is otherwise valid.
		return isResourcePresent(userAgent,guardConfig.getExcludedUserAgentsList());
	}
	
	//Method to check if resource is present in list or not.
	private static boolean isResourcePresent(String resource, List<String> patternList)
	{
		for(int i=0;i<patternList.size();++i)
		{
			String pattern=patternList.get(i).trim();
			
			if(pattern.indexOf('*') < 0)
			{
				// no pattern just plain comparison is enough
				if(pattern.equalsIgnoreCase(resource))
				{
					return true;
				}
			}
			else
			{
				// we need to use regular expression and check.
				resource=resource.toUpperCase();
				pattern=pattern.toUpperCase();
				// Only '.' is escaped. Other regex metacharacters in an entry keep their regex
				// meaning, and a malformed entry throws PatternSyntaxException.
				pattern=pattern.replace(".", "\\.");
				pattern=pattern.replace("*", ".*");
					
				Pattern compile=Pattern.compile(pattern);
				Matcher matcher =  compile.matcher(resource);
				
				if(matcher.matches())
				{
					return true;
				}
			}		
		}
		
		return false;
	}
	
	// Default Landing Pages set to keep track of pages that should not be guarded.
	private void setDefaultLandingPages()
	{
		defaultByPassList.add("Default/index.html"); // default when request made with only default port
		defaultByPassList.add("WmRoot/"); // when request made on sever with only default port
		defaultByPassList.add("Default/"); // when request made on default server with only default port
		defaultByPassList.add("WmRoot/index.dsp");
		defaultByPassList.add("WmRoot/home.dsp");
		defaultByPassList.add("WmRoot/sessionTimeout_withCSRF.dsp");
		
		// Top 4 SC frames (menu, stats-general, blankdsp and top);
		defaultByPassList.add("WmRoot/blankdsp.dsp");
		defaultByPassList.add("WmRoot/menu.dsp");
		defaultByPassList.add("WmRoot/stats-general.dsp");
		defaultByPassList.add("WmRoot/top.dsp");
		defaultByPassList.add("index.dsp");
		defaultByPassList.add("menu.dsp");
		defaultByPassList.add("stats-general.dsp");
		defaultByPassList.add("top.dsp");
		defaultByPassList.add("WmRoot/security-oauth-get-authcode.dsp");
		
		// CSRFGuard service
		defaultByPassList.add("invoke/wm.server.csrfguard:getCSRFSecretToken");
		defaultByPassList.add("invoke/wm.server.csrfguard:isCSRFGuardEnabled");
		
		//Login service
		defaultByPassList.add("invoke/wm.server:login");
		
		// Token endpoint, prefixed with the admin directive.
		String adminDirective=Config.getProperty("admin", "watt.server.adminDirective");
		defaultByPassList.add(adminDirective+"/csrfguard/token");
	}
	
	public boolean clearDSPCache()
	{
		return Reporter.removeDSPsFromCache();
	}
	
	public void resetCSRFConfig()
	{
		guardConfig.resetToDefult();
	}
	
	public boolean isCSRFGuardConfigured()
	{
		if(guardConfig != null && !guardConfig.isDefaultConfiguration())
		{
			return true;
		}
		return false;
	}

}
