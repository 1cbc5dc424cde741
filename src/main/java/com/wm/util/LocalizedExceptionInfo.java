/*
 * Holds a resource-bundle reference (a base name or a bundle class), a message key and optional
 * substitutions, and renders the localized message on demand. Each format call loads the bundle
 * for the locale, looks up the key and applies the substitutions with MessageFormat. For a
 * B2BListResourceBundle it also wraps the text with a product group, component, facility and
 * numeric key id. The no-argument and Locale-only variants use the default locale, and format
 * chooses between the full and the message-only layout from a server property.
 */
package com.wm.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizedExceptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Arguments 0 and 1 are the product group and component, 2 and 3 are padded to four digits,
	 * and 4 is the message; a key of "34" prints as 0034.
	 */
	private final String format = "[{0}{1}.{2,number,0000}.{3,number,0000}] {4}";
	private final String msgIdFormat = "{0}{1}.{2,number,0000}.{3,number,0000}";
	private final String msgOnlyFormat = "{4}";

	private static final int ENTIRE_MSG = 1;
	private static final int ONLY_MSGID = 2;
	private static final int ONLY_MSG = 3;
	   
	private String bundleBaseName;
	private String bundleKey;	
	private Object[] substitutions;
	private Class bundleClass;
    /**
     * Transient, so after deserialization it is null and getResourceBundle falls back to the
     * loader of this class.
     */
    private transient ClassLoader resourceClassLoader;
    
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader) {
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(someSubstitutions);
		setResourceClassLoader(aClassLoader);
	}

	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader) {
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(null);
		setResourceClassLoader(aClassLoader);
	}

	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader) {
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		// A null substitution becomes empty text, so the {0} placeholder renders as nothing
		// instead of the word null.
		if ( aSubstitution == null ) aSubstitution = "";
		setSubstitutions(new Object[] { aSubstitution });
		setResourceClassLoader(aClassLoader);
	}
	
	public String format() {
		return format(Locale.getDefault());
	}

	public String formatMsgOnly() {
		return formatMsgOnly(Locale.getDefault());
	}

	public String formatMsgId() {
		return formatMsgId(Locale.getDefault());
	}

	public String format(Locale locale) {
		boolean displayISErrorCode;
		// The message carries its id prefix only when this lookup yields exactly "true"; any other
		// value gives the bare message.
		displayISErrorCode = "true".equals(Config.getProperty(Boolean.toString(true),
				"watt.server.response.displayISErrorCode"));
		if (displayISErrorCode)
			return format(locale, ENTIRE_MSG);
		else
			return format(locale, ONLY_MSG);

	}

	public String formatMsgOnly(Locale locale) {
		return format(locale, ONLY_MSG);
	}

	public String formatMsgId(Locale locale) {
		return format(locale, ONLY_MSGID);
	}

	public String format(Locale aLocale, int aMessageType) {
		String msg = null;
		ResourceBundle resourceBundle = getResourceBundle(aLocale);
		if (resourceBundle instanceof B2BListResourceBundle) {
			try {
				B2BListResourceBundle b2bListRB = (B2BListResourceBundle) resourceBundle;
				// The entry for the key is either the message text itself or an array whose third
				// element holds the text; any other shape leaves msg null.
				Object o = b2bListRB.getObject(getBundleKey());
				if (o instanceof String)
					msg = (String) o;
				else if (o instanceof Object[]) {
					Object[] ar = (Object[]) o;
					if (ar[2] instanceof String)
						msg = (String) ar[2];
				}
				// Format message by applying substitutions
				if (substitutions != null)
					msg = MessageFormat.format(msg, substitutions);
				// Create another array and load msg into last element
				Object[] ar = { b2bListRB.getProdGroup(),
						b2bListRB.getProdComponent(), b2bListRB.getFacility(),
						Integer.valueOf(getBundleKey()), msg };
				// ONLY_MSGID and ONLY_MSG pick their own layouts; any other type, including
				// ENTIRE_MSG, gets the full bracketed id followed by the message.
				switch (aMessageType) {
				case ONLY_MSGID:
					msg = MessageFormat.format(getMsgIdFormat(), ar);
					break;
				case ONLY_MSG:
					msg = MessageFormat.format(getMsgOnlyFormat(), ar);
					break;
				default:
					msg = MessageFormat.format(getFormat(), ar);
					break;
				}
			} catch (Exception e) {
				// A failure anywhere in this branch is logged and not rethrown, so the caller
				// receives msg as it stood when the failure happened, possibly null.
				JournalLogger.log(9998, 77, e);
			}
		} else {
			// Plain bundles skip the id formatting; a missing key here throws
			// MissingResourceException to the caller.
			msg = resourceBundle.getString(getBundleKey());
			// Format message by applying substitutions
			if (substitutions != null)
				msg = MessageFormat.format(msg, substitutions);
		}
		return msg;
	}

	public Object[] getSubstitutions() {
		return substitutions;
	}

	private String getBundleBaseName() {
		// A bundle class takes precedence over the base name; with neither set, which the
		// class-based constructors allow, formatting throws IllegalStateException.
		if(bundleBaseName == null && getBundleClass() == null){
			throw new IllegalStateException();
		}
		if(getBundleClass() != null){
			return getBundleClass().getName();	
		}
		return bundleBaseName;	
	}
	
	
	private ResourceBundle getResourceBundle(Locale aLocale) {
		ClassLoader bndlClassLoader = null;
		// The loader comes from the bundle class when one is set, otherwise the supplied loader,
		// otherwise the loader of this class.
		if(getBundleClass() != null){
			bndlClassLoader = getBundleClass().getClassLoader();
		}else{
			bndlClassLoader = (getResourceClassLoader() != null)? getResourceClassLoader():getClass().getClassLoader();	
		}
		return ResourceBundle.getBundle(getBundleBaseName(), aLocale, bndlClassLoader);
	}

	private void assertNotNull(String aBundleBaseName, String aBundleKey) {
		if ((aBundleBaseName == null) || (aBundleKey == null))
			throw new IllegalArgumentException();
	}
	
	private String getFormat() {
		return format;
	}

	private String getMsgIdFormat() {
		return msgIdFormat;
	}

	private String getMsgOnlyFormat() {
		return msgOnlyFormat;
	}

	public String getBundleKey() {
		return bundleKey;
	}



	private Class getBundleClass() {
		return bundleClass;
	}

	private ClassLoader getResourceClassLoader() {
		return resourceClassLoader;
	}

	private void setBundleBaseName(String bundleBaseName) {
		this.bundleBaseName = bundleBaseName;
	}

	private void setBundleKey(String bundleKey) {
		this.bundleKey = bundleKey;
	}

	private void setSubstitutions(Object[] substitutions) {
		this.substitutions = substitutions;
	}	
	
	private void setBundleClass(Class bundleClass) {
		this.bundleClass = bundleClass;
	}
	
	private void setResourceClassLoader(ClassLoader resourceClassLoader) {
		this.resourceClassLoader = resourceClassLoader;
	}

	
    /**
     * Unlike the base-name constructors, the class-based ones perform no null check and leave the
     * class loader unset, so the bundle class's own loader is used.
     */
    public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
        setBundleClass(bundleClass);
        setBundleKey(bundleKey);
        setSubstitutions(substitutions);
    }

    
    public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID) {
        setBundleClass(bundleClass);
        setBundleKey(bundleKey);
        setSubstitutions(null);
    }

    public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, String substitution) {
        setBundleClass(bundleClass);
        setBundleKey(bundleKey);
        if (substitution == null)
          substitution = "";
        setSubstitutions(new Object[] {substitution});
    }
    
}
