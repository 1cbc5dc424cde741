package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

/**
 * Holds the XML mapping hints of a schema property and converts them to and from IData.
 */
public class SwaggerXMLProperty {

	public static final String KEY_NAME = "name";
	public static final String KEY_WRAPPED_NAME = "wrappedName";
	public static final String KEY_NAMESPACE = "namespace";
	public static final String KEY_PREFIX = "prefix";
	public static final String KEY_WRAPPED = "wrapped";
	public static final String KEY_ATTRIBUTE = "attribute";
	
	
	private String name;
	private String wrappedName;
	private String namespace;
	private String prefix;
	/**
	 * Null means the key was absent. The attribute flag is kept separate from false, so absent
	 * keys are not written back.
	 */
	private Boolean attribute = null;
	private Boolean wrapped = null;

	
	/**
	 * The boolean flags are set only when their keys are present, so a round trip through
	 * getAsIData keeps absent keys absent.
	 */
	public static SwaggerXMLProperty getFromData(IData xml) {
		SwaggerXMLProperty xmlProperty = new SwaggerXMLProperty();
		xmlProperty.name = IDataUtil.getString(xml.getCursor(), KEY_NAME);
		xmlProperty.wrappedName = IDataUtil.getString(xml.getCursor(), KEY_WRAPPED_NAME);
		xmlProperty.namespace = IDataUtil.getString(xml.getCursor(), KEY_NAMESPACE);
		xmlProperty.prefix = IDataUtil.getString(xml.getCursor(), KEY_PREFIX);
		if (IDataUtil.get(xml.getCursor(), KEY_ATTRIBUTE) != null) {
			xmlProperty.setAttribute(IDataUtil.getBoolean(xml.getCursor(), KEY_ATTRIBUTE));
		}
		if (IDataUtil.get(xml.getCursor(), KEY_WRAPPED) != null) {
			xmlProperty.setWrapped(IDataUtil.getBoolean(xml.getCursor(), KEY_WRAPPED));
		}
		return xmlProperty;
	}
	
	//Setter and Getter
	/**
	 * Gets the name of the XML property.
	 * @return
	 *	The name of the XML property.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name of the XML property.
	 * @param name
	 *	The name of the XML property.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Gets the namespace of the XML property
	 * @return
	 *	The namespace of the XML property
	 */
	public String getNamespace() {
		return namespace;
	}
	/**
	 * Sets the namespace of the XML property
	 * @param namespace
	 *	The namespace of the XML property
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	/**
	 * Gets the prefix for the namespace
	 * @return
	 *	The prefix for the namespace
	 */
	public String getPrefix() {
		return prefix;
	}
	/**
	 * Sets the prefix for the namespace
	 * @param prefix
	 *	The prefix for the namespace
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	/**
	 * Is this as a attribute
	 * @return
	 *	true (or false) if this is a attribute
	 */
	public Boolean isAttribute() {
		return attribute;
	}
	/**
	 * Sets this property as a attribute or not
	 * @param attribute
	 *	boolean value for this property
	 */
	public void setAttribute(Boolean attribute) {
		this.attribute = attribute;
	}
	/**
	 * Is this property wrapped
	 * @return
	 *	true (or false) if the property is wrapped
	 */
	public Boolean isWrapped() {
		return wrapped;
	}
	/**
	 * Sets the property to wrapped or not
	 * @param wrapped
	 *	boolean value for wrapped
	 */
	public void setWrapped(Boolean wrapped) {
		this.wrapped = wrapped;
	}
	
	/**
	 * Gets the wrapped name of the XML property.
	 * @return
	 *	The wrapped name of the XML property.
	 */
	public String getWrappedName() {
		return wrappedName;
	}
	
	/**
	 * Sets the wrapped name of the XML property
	 * @param wrappedName
	 *	The wrapped name of the XML property.
	 */
	public void setWrappedName(String wrappedName) {
		this.wrappedName = wrappedName;
	}
	
	/**
	 * Only non-null fields are written, so the output mirrors the keys that getFromData found.
	 */
	public IData getAsIData() {
		IDataMap map = new IDataMap();
		if (this.name != null) 
			map.put(KEY_NAME, name);
		if (this.wrappedName != null)
			map.put(KEY_WRAPPED_NAME, wrappedName);
		if (this.namespace != null)
			map.put(KEY_NAMESPACE, namespace);
		if (this.prefix != null)
			map.put(KEY_PREFIX, prefix);
		
		if (this.attribute != null)
			map.put(KEY_ATTRIBUTE, attribute);
		if (this.wrapped != null)
			map.put(KEY_WRAPPED, wrapped);
		
		return map.getIData();
	}
}
