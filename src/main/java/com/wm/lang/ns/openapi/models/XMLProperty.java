/*
 * Carries the XML naming hints of an OpenAPI schema, name, namespace and prefix plus the attribute
 * and wrapped flags, and converts them to and from an IData document. The flags are Boolean
 * objects so that null can mean not given, which both conversion methods keep distinct from false.
 */
package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

/**
 * This class represents XML properties in Open API specification
 *
 */
public class XMLProperty {

    public static final String KEY_NAME = "name";
    public static final String KEY_NAMESPACE = "namespace";
    public static final String KEY_PREFIX = "prefix";
    public static final String KEY_WRAPPED = "wrapped";
    public static final String KEY_ATTRIBUTE = "attribute";

    private String name;
    private String namespace;
    private String prefix;
    private Boolean attribute = null;
    private Boolean wrapped = null;

    /**
     * Create an instance from backing IData document
     */
    public static XMLProperty getFromData(IData properties) {
        // properties must be non-null; a missing string key simply leaves the matching field null.
        XMLProperty xmlProperty = new XMLProperty();
        xmlProperty.setName(IDataUtil.getString(properties.getCursor(), KEY_NAME));
        xmlProperty.setNamespace(IDataUtil.getString(properties.getCursor(), KEY_NAMESPACE));
        xmlProperty.setPrefix(IDataUtil.getString(properties.getCursor(), KEY_PREFIX));
        // The flag is read only when its key exists, so an absent key leaves it null instead of
        // turning into false.
        if (IDataUtil.get(properties.getCursor(), KEY_ATTRIBUTE) != null) {
            xmlProperty.setAttribute(IDataUtil.getBoolean(properties.getCursor(), KEY_ATTRIBUTE));
        }
        if (IDataUtil.get(properties.getCursor(), KEY_WRAPPED) != null) {
            xmlProperty.setWrapped(IDataUtil.getBoolean(properties.getCursor(), KEY_WRAPPED));
        }
        return xmlProperty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Boolean isAttribute() {
        return attribute;
    }

    public void setAttribute(Boolean attribute) {
        this.attribute = attribute;
    }

    public Boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(Boolean wrapped) {
        this.wrapped = wrapped;
    }

    public IData getAsIData() {
        IDataMap values = new IDataMap();
        values.put(KEY_NAME, this.name);
        values.put(KEY_NAMESPACE, this.namespace);
        values.put(KEY_PREFIX, this.prefix);
        // The flags are written only when set, so a document read by getFromData and written back
        // here keeps the same absent keys; the three strings are put even when null.
        if (this.attribute != null) {
            values.put(KEY_ATTRIBUTE, this.attribute);
        }
        if (this.wrapped != null) {
            values.put(KEY_WRAPPED, this.wrapped);
        }
        return values.getIData();
    }
}
