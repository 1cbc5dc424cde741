/*
 * Holds the CSRF guard settings: an on/off flag, three string lists and a denial action. It
 * converts them to and from an IData record through IDataCodable. setIData reads each list from
 * one newline-separated string via convertStringToList, and getIData writes each list back the
 * same way via convertListToString, so a round trip keeps trimmed, non-blank entries.
 * resetToDefult and isDefaultConfiguration share one default state: disabled, all lists empty,
 * action ERROR.
 */
package com.wm.security.csrf;

import static com.wm.security.csrf.CSRFGuardConstants.*;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

public class CSRFGuardConfig implements IDataCodable
{
	
	/**
	 * Starts false; setIData overwrites it with the value stored under STATUS_IDENTIFIER.
	 */
	private boolean isEnabled=false;
	// list of patterns to be checked.
	private List<String> excludedUserAgentsList=new ArrayList<String>();
	// list of URLs that are excluded from the feature
	private List<String> unprotectedURLsList=new ArrayList<String>();
	// list of landing pages that are not guarded.
	private List<String> landingPagesList=new ArrayList<String>();
	
	/**
	 * Only ERROR or upper-case REDIRECT is ever stored here by setIData.
	 */
	private String denialAction	= ACTION_ERROR;
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	/**
	 * Returns the field itself, so a caller's edits change this config; a later setIData replaces
	 * the list, leaving earlier references stale.
	 */
	public List<String> getExcludedUserAgentsList() {
		return excludedUserAgentsList;
	}
	
	public List<String> getUnprotectedURLsList() {
		return unprotectedURLsList;
	}
	
	public String getActionToPerform() {
		return denialAction;
	}
	
	public List<String> getLandingPagesList() {
		return landingPagesList;
	}
	
	@Override
	public void setIData(IData idata)
	{
		IDataMap csrfConfigMap = new IDataMap(idata);

		isEnabled = csrfConfigMap.getAsBoolean(STATUS_IDENTIFIER);
		
		// Each list is rebuilt as a new ArrayList rather than filled in place.
		excludedUserAgentsList = convertStringToList(csrfConfigMap.getAsString(EXCLUDED_USER_AGENTS));
		
		unprotectedURLsList = convertStringToList(csrfConfigMap.getAsString(UNPROTECTED_URLS));
		
		landingPagesList = convertStringToList(csrfConfigMap.getAsString(LANDING_PAGES));
		
		String denailActionStr = csrfConfigMap.getAsString(DENIAL_ACTION);
		// equalsIgnoreCase on the constant tolerates a null or missing value, which falls to
		// ERROR; "redirect" becomes "REDIRECT", and any other text becomes ERROR.
		if(ACTION_REDIRECT.equalsIgnoreCase(denailActionStr))
		{
			denialAction = denailActionStr.toUpperCase();
		}
		else
		{
			denialAction = ACTION_ERROR;
		}
	}

	@Override
	public IData getIData()
	{
		IDataMap csrfConfigMap = new IDataMap();
		
		csrfConfigMap.put(STATUS_IDENTIFIER, isEnabled);
		
		csrfConfigMap.put(EXCLUDED_USER_AGENTS, convertListToString(excludedUserAgentsList));
		
		csrfConfigMap.put(UNPROTECTED_URLS, convertListToString(unprotectedURLsList));
		
		csrfConfigMap.put(LANDING_PAGES, convertListToString(landingPagesList));
		
		csrfConfigMap.put(DENIAL_ACTION, denialAction);

		return csrfConfigMap.getIData();
	}
	
	/**
	 * Example: " a\r\n\n b " is trimmed, split into "a", "" and " b", and yields [a, b]; blank
	 * input yields an empty, mutable list.
	 */
	public static List<String> convertStringToList(String str)
	{
		List<String> retval = new ArrayList<String>();

		if (Strings.isBlank(str))
		{
			return retval;
		}
		
		// Split on new line character ( \n or \r\n )
		String[] strArr = str.trim().split("\\r?\\n");
		if (strArr == null || strArr.length == 0)
		{
			return retval;
		}

		for (int i = 0; i < strArr.length; i++)
		{
			// Protect from blank lines
			if (strArr[i] != null && strArr[i].trim().length() > 0)
			{
				retval.add(strArr[i].trim());
			}
		}

		return retval;
	}
	
	/**
	 * Example: [a, b] gives "a\nb" and an empty list gives ""; a null list or null element throws
	 * NullPointerException.
	 */
	public  static String convertListToString(List<String> list)
	{
		StringBuilder sb = new StringBuilder();
		int size = list.size();

		String newLineChar = "\n";

		for (int i=0; i<size; i++)
		{
			// Only the last element gets no trailing "\n".
			if (i==size-1)
			{
				//do not add "\n" for last element
				newLineChar = "";
			}
			sb.append(list.get(i).trim()).append(newLineChar);	
		}

		return sb.toString();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CSRF Guard Settings [ ")
		.append("Enabled : ").append(isEnabled)
		.append(" , Excluded User Agents : ").append(excludedUserAgentsList)
		.append(" , Landing Pages : ").append(landingPagesList)
		.append(" , Unprotected URLs : ").append(unprotectedURLsList)
		.append(" , Denial Action : ").append(denialAction)
		.append(" ]");

		return sb.toString();
	}
	
	/**
	 * Clears the existing lists in place, so lists already handed out by the getters also become
	 * empty.
	 */
	public void resetToDefult()
	{
		isEnabled =false;
		if(excludedUserAgentsList != null)
		{
			excludedUserAgentsList.clear();
		}
		if(unprotectedURLsList != null)
		{
			unprotectedURLsList.clear();
		}
		if(landingPagesList != null)
		{
			landingPagesList.clear();
		}
		denialAction	= ACTION_ERROR;
	}
	
	/**
	 * True only when every field matches what resetToDefult leaves; the first difference returns
	 * false.
	 */
	public boolean isDefaultConfiguration()
	{
		if(isEnabled)
		{
			return false;
		}
		if(excludedUserAgentsList != null && !excludedUserAgentsList.isEmpty())
		{
			return false;
		}
		if(unprotectedURLsList != null && !unprotectedURLsList.isEmpty())
		{
			return false;
		}
		if(landingPagesList != null && !landingPagesList.isEmpty())
		{
			return false;
		}
		// Case-sensitive, which is enough because setIData stores only upper-case values.
		if(!ACTION_ERROR.equals(denialAction))
		{
			return false;
		}
		
		return true;
	}
	
}
