/*
 * Hands out builders that are each given this factory, and refuses to build when validation is on.
 * Attributes and features live in two maps. Their getters throw for any name that was never set,
 * so a caller can tell an unset name from a stored value.
 */
package com.wm.cacheddomutil;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes document builders that parse XML into cached documents. The builders are always
 * namespace aware and non-validating; features and attributes are recorded for the builders'
 * users.
 */
public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory
{
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();
    private final HashMap<String, Boolean> features = new HashMap<String, Boolean>();

    public DocumentBuilderFactoryImpl()
    {
        // This only sets the starting value; the inherited setter can still change it before
        // newDocumentBuilder is called.
        setNamespaceAware(true);
    }

    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        // The check happens here and not in setValidating, so setValidating(true) succeeds and
        // only the later build fails.
        if (isValidating())
            throw new ParserConfigurationException("Cached document builders do not validate");
        return new DocumentBuilderImpl(this);
    }

    public void setAttribute(String name, Object value) throws IllegalArgumentException
    {
        if (name == null) throw new IllegalArgumentException("null attribute name");
        attributes.put(name, value);
    }

    public Object getAttribute(String name) throws IllegalArgumentException
    {
        // containsKey is used so that a name stored with a null value returns null instead of
        // throwing.
        if (!attributes.containsKey(name)) throw new IllegalArgumentException("Unknown attribute " + name);
        return attributes.get(name);
    }

    public void setFeature(String name, boolean value) throws ParserConfigurationException
    {
        // A null name raises NullPointerException, not ParserConfigurationException.
        if (name == null) throw new NullPointerException("null feature name");
        features.put(name, Boolean.valueOf(value));
    }

    public boolean getFeature(String name) throws ParserConfigurationException
    {
        Boolean b = features.get(name);
        // This also covers null and standard feature names: only names stored through setFeature
        // are known.
        if (b == null) throw new ParserConfigurationException("Unknown feature " + name);
        return b.booleanValue();
    }
}
