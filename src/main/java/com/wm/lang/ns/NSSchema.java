/*
 * Keeps the global elements, attributes and named type definitions of one schema node in three
 * insertion-ordered maps keyed by local name. The put methods stamp each component with this
 * schema as owner and refuse a name already declared by another schema that SchemaRegistry
 * resolves for the same target namespace and domain. Validation hands this schema to NodeValidator
 * and reads the validity flag from its result. getAsData and setFromData turn the node into IData
 * entries and back, and setFromData rebuilds every component from its own IData form. The target
 * namespace and domain should be set before components are put, because the cross-schema check
 * reads them.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A schema node: the global elements, attributes and types of one target namespace, compiled from
 * an XML schema or a DTD. It is registered in SchemaRegistry by target namespace and schema
 * domain, validates element nodes against its declarations, and saves every component with the
 * component's own IData form.
 * <p>
 * A transient schema is made by a compiler for one use and is not meant to be saved.
 */
public class NSSchema extends NSNode implements Schema, Modifiable, HasOriginURI {

    /**
     * Type key under which schema nodes are created.
     */
    public static final String TYPE_KEY = "schema";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    /**
     * Keys of the entries that getAsData appends after the superclass entries and that setFromData
     * reads back.
     */
    public static final String KEY_TARGET_NAMESPACE = "targetNamespace";
    public static final String KEY_SCHEMA_DOMAIN = "schemaDomain";
    public static final String KEY_IS_XML = "isXmlData";
    public static final String KEY_ELEMENTS = "elements";
    public static final String KEY_ATTRIBUTES = "attributes";
    public static final String KEY_TYPES = "types";
    public static final String KEY_EXCLUSIONS = "exclusions";
    public static final String KEY_ORIGIN_URI = "originURI";
    public static final String KEY_MODIFIABLE = "modifiable";

    /** XML schema features met while compiling that this schema does not enforce. */
    public List<String> _exclusionList;

    /**
     * Null means no target namespace, because setTargetNamespace turns an empty string into null.
     */
    String targetNamespace;
    String schemaDomain;
    boolean isXml;
    String originURI;
    /**
     * Kept as text; null means never set, which reads as modifiable and is not saved.
     */
    String modifiable;
    /**
     * The three maps are keyed by local name, and LinkedHashMap keeps put order for enumerations,
     * arrays and saved data.
     */
    Map<String, WmElement> elements;
    Map<String, WmAttribute> attributes;
    Map<String, ContentType> types;

    protected NSSchema(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name, TYPE);
        clear();
    }

    /**
     * The superclass constructor may already have filled the maps through the overridden
     * setFromData. These fields have no initializers, so values set during super construction
     * survive, and clear runs only when the maps are still null.
     */
    public NSSchema(Namespace ns, IData values) {
        super(ns, values);
        if (elements == null) {
            clear();
        }
    }

    /**
     * Also called by setFromData, so reloading replaces all components and exclusions rather than
     * merging them.
     */
    private void clear() {
        _exclusionList = new ArrayList<String>();
        elements = new LinkedHashMap<String, WmElement>();
        attributes = new LinkedHashMap<String, WmAttribute>();
        types = new LinkedHashMap<String, ContentType>();
    }

    /** A schema node to be registered in the namespace. */
    public static NSSchema create(Namespace ns, NSPackage pkg, NSName name) {
        return new NSSchema(ns, pkg, name);
    }

    /** A schema used only while compiling, not meant to be saved. */
    public static NSSchema createTransientSchema(Namespace ns, NSPackage pkg, NSName name) {
        // Same construction as create; no field records the transient use.
        return new NSSchema(ns, pkg, name);
    }

    /**
     * Whether any schema registered for the target namespace (and domain) declares a component
     * of the kind (ELEMENT_DECL, ATTRIBUTE_DECL, TYPE_DEF, SIMPLE_TYPE_DEF, COMPLEX_TYPE_DEF)
     * named ncName.
     */
    public static boolean containsInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int kind,
                                                    String schemaDomain) {
        // A null namespace or name gives false without asking the registry.
        if (ns == null || ncName == null) {
            return false;
        }
        // Names of the schema nodes registered for this target namespace and domain; null means
        // none.
        NSName[] names = SchemaRegistry.resolve(targetNamespace, schemaDomain);
        if (names == null) {
            return false;
        }
        for (NSName n : names) {
            // Missing nodes and nodes that are not schemas are skipped, and the first schema that
            // declares the name ends the search.
            NSNode node = ns.getNode(n);
            if (!(node instanceof Schema)) {
                continue;
            }
            if (declares((Schema) node, ncName, kind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * TYPE_DEF matches any named type, while SIMPLE_TYPE_DEF and COMPLEX_TYPE_DEF also check the
     * type's class; an unknown kind gives false.
     */
    private static boolean declares(Schema s, String ncName, int kind) {
        switch (kind) {
            case ELEMENT_DECL:
                return s.containsElement(ncName);
            case ATTRIBUTE_DECL:
                return s.containsAttribute(ncName);
            case TYPE_DEF:
                return s.containsType(ncName);
            case SIMPLE_TYPE_DEF:
                return s.containsSimpleType(ncName);
            case COMPLEX_TYPE_DEF:
                return s.containsComplexType(ncName);
            default:
                return false;
        }
    }

    /** The items of v, each formatted at offset and ended by a new line. */
    public static String formatVector(Vector v, int offset) {
        // A null vector gives an empty string, and items that are not formattable go through
        // String.valueOf. Two items therefore give two lines, each ended by '\n'.
        StringBuilder sb = new StringBuilder();
        if (v != null) {
            for (Object o : v) {
                sb.append(o instanceof WmFormattable ? ((WmFormattable) o).toFormattedString(offset) : String.valueOf(o));
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ Schema

    @Override
    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Sets the target namespace; fails when another, non-empty one is already set and the schema
     * holds components.
     */
    @Override
    public void setTargetNamespace(String tns) throws TNSException {
        // With "urn:a" set and components held, "urn:b", "" or null all throw, while "urn:a"
        // passes. An empty schema or an unset namespace accepts any value.
        if (targetNamespace != null && !targetNamespace.equals(tns) && !isEmpty()) {
            throw new TNSException(getNSName() != null ? getNSName().getFullName() : null);
        }
        // Empty and null both mean no namespace.
        targetNamespace = tns == null || tns.isEmpty() ? null : tns;
    }

    @Override
    public String getSchemaDomain() {
        return schemaDomain;
    }

    @Override
    public void setSchemaDomain(String domain) {
        this.schemaDomain = domain;
    }

    @Override
    public boolean isXmlData() {
        return isXml;
    }

    @Override
    public void setXml(boolean isXml) {
        this.isXml = isXml;
    }

    @Override
    public boolean containsAttribute(String name) {
        // A null name is never found.
        return name != null && attributes.containsKey(name);
    }

    @Override
    public boolean containsElement(String name) {
        return name != null && elements.containsKey(name);
    }

    @Override
    public boolean containsType(String name) {
        return name != null && types.containsKey(name);
    }

    @Override
    public boolean containsSimpleType(String name) {
        // Goes through getType, so the name must belong to a SimpleType and not just to any type.
        return getSimpleType(name) != null;
    }

    @Override
    public boolean containsComplexType(String name) {
        return getComplexType(name) != null;
    }

    @Override
    public Enumeration attributes() {
        // The values are copied into a new list, so the enumeration is a snapshot that later puts
        // and removes do not touch.
        return Collections.enumeration(new ArrayList<WmAttribute>(attributes.values()));
    }

    @Override
    public Enumeration elements() {
        return Collections.enumeration(new ArrayList<WmElement>(elements.values()));
    }

    @Override
    public Enumeration types() {
        return Collections.enumeration(new ArrayList<ContentType>(types.values()));
    }

    /** The element, attribute or type of that name, looked up in that order. */
    @Override
    public Object get(String name) {
        // If an element and a type share a name, the element is returned and the type can only be
        // reached through getType.
        if (name == null) {
            return null;
        }
        Object o = elements.get(name);
        if (o == null) {
            o = attributes.get(name);
        }
        if (o == null) {
            o = types.get(name);
        }
        return o;
    }

    @Override
    public WmAttribute getAttribute(String name) {
        return name == null ? null : attributes.get(name);
    }

    @Override
    public WmAttribute[] getAttributes() {
        // Array in map insertion order.
        return attributes.values().toArray(new WmAttribute[0]);
    }

    @Override
    public WmElement getElement(String name) {
        return name == null ? null : elements.get(name);
    }

    @Override
    public WmElement[] getElements() {
        return elements.values().toArray(new WmElement[0]);
    }

    @Override
    public ContentType getType(String name) {
        return name == null ? null : types.get(name);
    }

    /** The types that are type definitions. */
    @Override
    public TypeDef[] getTypes() {
        // Both paths in this class that add types admit only TypeDef, so this filter is a guard.
        List<TypeDef> l = new ArrayList<TypeDef>();
        for (ContentType t : types.values()) {
            if (t instanceof TypeDef) {
                l.add((TypeDef) t);
            }
        }
        return l.toArray(new TypeDef[0]);
    }

    @Override
    public SimpleType getSimpleType(String name) {
        ContentType t = getType(name);
        return t instanceof SimpleType ? (SimpleType) t : null;
    }

    @Override
    public ComplexType getComplexType(String name) {
        ContentType t = getType(name);
        return t instanceof ComplexType ? (ComplexType) t : null;
    }

    /**
     * A declaration put in a schema is global: it carries the schema's target namespace. The put
     * methods return the component of that name they replace, and throw TNSException naming
     * another schema of the target namespace (and domain) that already holds one.
     */
    @Override
    public WmAttribute put(WmAttribute attribute) throws TNSException {
        // The check runs before any mutation, so a rejected attribute is left unchanged and this
        // schema's map is untouched.
        checkOtherSchemas(attribute.getName(), ATTRIBUTE_DECL);
        attribute.setOwner(this);
        attribute.setIsInTopSymbolSpace();
        attribute.setGlobal(true);
        // A same-named attribute already in this schema is replaced silently and returned.
        return attributes.put(attribute.getName(), attribute);
    }

    @Override
    public WmElement put(WmElement element) throws TNSException {
        checkOtherSchemas(element.getName(), ELEMENT_DECL);
        element.setOwner(this);
        element.setIsInTopSymbolSpace();
        element.setGlobal(true);
        return elements.put(element.getName(), element);
    }

    /** Types must be named type definitions. */
    @Override
    public ContentType put(ContentType type) throws TNSException {
        // Anonymous types have no key for the map and are rejected.
        if (!(type instanceof TypeDef) || ((TypeDef) type).getName() == null) {
            throw new TNSException(getNSName() != null ? getNSName().getFullName() : null,
                "Only named type definitions can be put in schema " + getNSName());
        }
        // TYPE_DEF makes a simple or complex type of the same name in another schema a conflict.
        checkOtherSchemas(((TypeDef) type).getName(), TYPE_DEF);
        ((TypeDef) type).setOwner(this);
        return types.put(((TypeDef) type).getName(), type);
    }

    private void checkOtherSchemas(String ncName, int kind) throws TNSException {
        // Uses the current target namespace and domain; without a namespace no check is made.
        NSName[] names = getNamespace() == null ? null : SchemaRegistry.resolve(targetNamespace, schemaDomain);
        if (names != null) {
            for (NSName n : names) {
                // This schema's own name is skipped, so putting a component again here replaces it
                // instead of throwing.
                NSNode node = n.equals(getNSName()) ? null : getNamespace().getNode(n);
                if (node instanceof Schema && declares((Schema) node, ncName, kind)) {
                    throw new TNSException(n.getFullName());
                }
            }
        }
    }

    @Override
    public WmAttribute removeAttribute(String name) throws TNSException {
        // Removal leaves the component's owner and global flags as put set them.
        return name == null ? null : attributes.remove(name);
    }

    @Override
    public WmElement removeElement(String name) {
        return name == null ? null : elements.remove(name);
    }

    @Override
    public ContentType removeType(String name) {
        return name == null ? null : types.remove(name);
    }

    /** Validates the element against this schema; true when no error was found. */
    @Override
    public boolean validate(ElementNode node, Object context) {
        return validateNode(node);
    }

    private boolean validateNode(ElementNodeBase node) {
        try {
            // Validates against this schema alone, in its own domain.
            IData result = new NodeValidator(node, new NSSchema[] {this}, schemaDomain).validate();
            IDataCursor c = result.getCursor();
            String valid = IDataUtil.getString(c, Validator.KEY_IS_VALID);
            c.destroy();
            // Only the exact string "true" counts as valid, and any exception thrown while
            // validating reads as invalid.
            return "true".equals(valid);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String[] getNamesOfElements() {
        // No elements gives null, not an empty array.
        if (elements.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (String n : elements.keySet()) {
            // With "urn:a" and the element "order" this gives "urn:a:order"; with no namespace it
            // gives just "order".
            names.add(targetNamespace != null ? targetNamespace + ":" + n : n);
        }
        return names.toArray(new String[0]);
    }

    @Override
    public QName[] getQNamesOfElements() {
        if (elements.isEmpty()) {
            return null;
        }
        List<QName> names = new ArrayList<QName>();
        for (String n : elements.keySet()) {
            // With no target namespace the QName gets a null namespace.
            names.add(QName.create(targetNamespace, n));
        }
        return names.toArray(new QName[0]);
    }

    @Override
    public String[] getNamesOfSimpleTypes() {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, ContentType> e : types.entrySet()) {
            if (e.getValue() instanceof SimpleType) {
                names.add(e.getKey());
            }
        }
        // Null when no simple type is held.
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }

    @Override
    public boolean isEmpty() {
        // Used by setTargetNamespace to decide whether a namespace change is allowed.
        return elements.isEmpty() && attributes.isEmpty() && types.isEmpty();
    }

    // ------------------------------------------------------------------ ContentType

    /** A schema describes structured (complex) content. */
    @Override
    public int getType() {
        // Overload of getType(String); this one reports the content kind.
        return ContentType.COMPLEX;
    }

    /** Parses the text as an XML document and validates it against this schema. */
    @Override
    public boolean validate(String lexicalValue, Object context) {
        // Null text gives false without parsing.
        if (lexicalValue == null) {
            return false;
        }
        return validateNode(new Document(lexicalValue, null, null, false, true));
    }

    @Override
    public IData getIData() {
        return getAsData();
    }

    // ------------------------------------------------------------------ node

    @Override
    public String getOriginURI() {
        return originURI;
    }

    @Override
    public void setOriginURI(String originURI) {
        this.originURI = originURI;
    }

    @Override
    public boolean isModifiable() {
        // Null and "true" give true; "false" or any other text gives false.
        return modifiable == null || "true".equals(modifiable);
    }

    @Override
    public void setModifiable(boolean b) {
        // Once set, the flag is saved by getAsData.
        this.modifiable = Boolean.toString(b);
    }

    /** Registers this schema under its target namespace and domain. */
    @Override
    public boolean register() {
        // Returns true whatever the registry does with the schema.
        SchemaRegistry.register(this);
        return true;
    }

    @Override
    public boolean unregister() {
        SchemaRegistry.unregister(this);
        return true;
    }

    @Override
    public Values getValues() {
        return Values.use(getAsData());
    }

    @Override
    public void setValues(Values values) {
        setFromData(values);
    }

    @Override
    public IData getAsData() {
        // The cursor moves to the end, so the schema entries follow the node entries written by
        // the superclass.
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        c.last();
        c.insertAfter(KEY_TARGET_NAMESPACE, targetNamespace);
        c.insertAfter(KEY_SCHEMA_DOMAIN, schemaDomain);
        // Saved as the text "true" or "false".
        c.insertAfter(KEY_IS_XML, Boolean.toString(isXml));
        c.insertAfter(KEY_ELEMENTS, tagData(elements.values()));
        c.insertAfter(KEY_ATTRIBUTES, tagData(attributes.values()));
        List<IData> t = new ArrayList<IData>();
        for (ContentType ct : types.values()) {
            // Each type is saved through its own IData form, so createType can later pick the
            // class from it.
            t.add(ct.getIData());
        }
        c.insertAfter(KEY_TYPES, t.toArray(new IData[0]));
        // Always written, even when empty.
        c.insertAfter(KEY_EXCLUSIONS, _exclusionList.toArray(new String[0]));
        // Written only when set, so a reload keeps them null.
        if (originURI != null) {
            c.insertAfter(KEY_ORIGIN_URI, originURI);
        }
        if (modifiable != null) {
            c.insertAfter(KEY_MODIFIABLE, modifiable);
        }
        c.destroy();
        return d;
    }

    /**
     * Fills the array in the collection's iteration order, which here is map insertion order.
     */
    private static IData[] tagData(java.util.Collection<? extends WmTag> tags) {
        IData[] out = new IData[tags.size()];
        int i = 0;
        for (WmTag t : tags) {
            out[i++] = t.getIData();
        }
        return out;
    }

    /**
     * Rebuilds the components; a type is simple or complex by its "contentType" entry, and a
     * component that cannot be rebuilt is left out.
     */
    @Override
    public void setFromData(IData values) {
        // Null leaves the current state unchanged.
        if (values == null) {
            return;
        }
        super.setFromData(values);
        clear();
        IDataCursor c = values.getCursor();
        // Namespace and modifiable are read with getNonEmptyString, in line with
        // setTargetNamespace treating an empty namespace as none.
        targetNamespace = IDataUtil.getNonEmptyString(c, KEY_TARGET_NAMESPACE);
        schemaDomain = IDataUtil.getString(c, KEY_SCHEMA_DOMAIN);
        isXml = IDataUtil.getBoolean(c, KEY_IS_XML);
        IData[] el = IDataUtil.getIDataArray(c, KEY_ELEMENTS);
        IData[] at = IDataUtil.getIDataArray(c, KEY_ATTRIBUTES);
        IData[] ty = IDataUtil.getIDataArray(c, KEY_TYPES);
        String[] ex = IDataUtil.getStringArray(c, KEY_EXCLUSIONS);
        originURI = IDataUtil.getString(c, KEY_ORIGIN_URI);
        modifiable = IDataUtil.getNonEmptyString(c, KEY_MODIFIABLE);
        c.destroy();
        // Entries of both arrays go through createTag and are sorted by the class of the result,
        // not by the array they came from. Null or unknown entries are dropped. put is bypassed,
        // so no cross-schema check runs and the global flags are not set here.
        for (IData[] list : new IData[][] {el, at}) {
            if (list == null) {
                continue;
            }
            for (IData td : list) {
                WmTag tag = td == null ? null : WmTag.createTag(this, td);
                if (tag instanceof WmElement) {
                    elements.put(tag.getName(), (WmElement) tag);
                } else if (tag instanceof WmAttribute) {
                    attributes.put(tag.getName(), (WmAttribute) tag);
                }
            }
        }
        if (ty != null) {
            for (IData td : ty) {
                // Unnamed or unbuildable types are dropped; the owner is set without a registry
                // check.
                ContentType ct = createType(td);
                if (ct instanceof TypeDef && ((TypeDef) ct).getName() != null) {
                    ((TypeDef) ct).setOwner(this);
                    types.put(((TypeDef) ct).getName(), ct);
                }
            }
        }
        // Appended to the fresh list that clear created.
        if (ex != null) {
            Collections.addAll(_exclusionList, ex);
        }
    }

    private ContentType createType(IData td) {
        if (td == null) {
            return null;
        }
        IDataCursor c = td.getCursor();
        // A missing or unreadable contentType falls back to 0, and a kind that is neither SIMPLE
        // nor COMPLEX yields null, so the caller drops it.
        int kind = NSField.parseInt(IDataUtil.getString(c, "contentType"), 0);
        c.destroy();
        try {
            if (kind == ContentType.SIMPLE) {
                // Simple types get this node's namespace.
                SimpleType st = DatatypeFactory.create(td);
                if (st != null) {
                    st.setNamespace(getNamespace());
                }
                return st;
            }
            if (kind == ContentType.COMPLEX) {
                return WmComplexType.create(this, td);
            }
        } catch (NSException e) {
            return null;
        }
        return null;
    }
}
