package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.openapi.OpenAPIProperties;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.util.IntEnum;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a document type (record): a name, a type (1 string, 2 record, 3 object, 4 record
 * reference), a dimension (0 scalar, 1 list, 2 table) and the settings that the editors, the
 * validators and the coders read from it: optional and nillable flags, the Java wrapper class of
 * object fields, string options, a simple content type, the XML model settings (role, namespace,
 * occurrences, wildcard mode), the JSON schema keywords and the protobuf field number.
 * <p>
 * A field is a namespace node too, so global XML elements can be registered by name. It saves
 * itself to Values or IData with the node keys plus the "field_*" keys below; NSRecord adds its
 * field list under "rec_fields".
 * <p>
 * Nothing that setValues or setFromData fills may have a field initializer: NSNode's data
 * constructors call them before the initializers of this class would run.
 */
public class NSField extends NSNode implements HasOriginURI {

    /**
     * Type codes are saved by name through fieldEnum, not by number.
     */
    public static final int FIELD_STRING = 1;
    public static final int FIELD_RECORD = 2;
    public static final int FIELD_OBJECT = 3;
    public static final int FIELD_RECORDREF = 4;

    /**
     * Dimension codes are saved as their number under field_dim.
     */
    public static final int DIM_SCALAR = 0;
    public static final int DIM_ARRAY = 1;
    public static final int DIM_TABLE = 2;

    /** XML role of an "*any" wildcard record. */
    public static final byte ROLE_ANY = 4;
    /** XML role of an "*anyAttribute" wildcard field. */
    public static final byte ROLE_ANYATTRIBUTE = 9;

    /** Process contents of a wildcard: skip, lax or strict. */
    public static byte PC_SKIP = 1;
    /**
     * Process codes are saved as numbers under any_process. A field read without that key gets 0.
     */
    public static final byte PC_LAX = 2;
    public static final byte PC_STRICT = 3;

    /** Field type names as saved under KEY_NSF_TYPE. */
    public static final IntEnum fieldEnum = new IntEnum(0);

    static {
        // Each name maps to one code. writeField saves the name, and readField reads a missing
        // name as a string field.
        fieldEnum.addInt("string", FIELD_STRING);
        fieldEnum.addInt("record", FIELD_RECORD);
        fieldEnum.addInt("object", FIELD_OBJECT);
        fieldEnum.addInt("recref", FIELD_RECORDREF);
    }

    /**
     * These keys are the saved format. Renaming one makes saved fields come back with that setting
     * at its default.
     */
    public static final String KEY_NSF_NAME = "field_name";
    public static final String KEY_NSF_TYPE = "field_type";
    public static final String KEY_NSF_DIM = "field_dim";
    public static final String KEY_NSF_OPTIONAL = "field_opt";
    public static final String KEY_NSF_NILLABLE = "nillable";
    public static final String KEY_NSF_WRAPPER_TYPE = "wrapper_type";
    public static final String KEY_NSF_OPTIONS = "field_options";
    public static final String KEY_NSF_CONTENT = "field_ct";
    public static final String KEY_NSF_JSON_CONTENT_TYPE = "field_content_type";
    public static final String KEY_NSF_EXTENDED_PROPERTIES = "extendedProperties";
    public static final String KEY_NSF_RECORD_TYPE = "record_type";
    public static final String KEY_NSF_ORIGIN_URI = "originURI";
    public static final String KEY_NSF_UI_EDITABLE = "field_ui_editable";
    public static final String KEY_NSF_PB_KEY = "field_pb_key";
    public static final String KEY_NSF_XML = "field_xml";
    public static final String KEY_NSF_ROLE = "xml_role";
    public static final String KEY_NSF_XMLNS = "xmlns";
    public static final String KEY_NSF_SCHEMA_DOMAIN = "schema_domain";
    public static final String KEY_NSF_DOCTYPE_DOMAIN = "doctype_domain";
    public static final String KEY_NSF_MIN = "min_occurs";
    public static final String KEY_NSF_MAX = "max_occurs";
    public static final String KEY_NSF_ATTRIBUTE = "xml_attribute";
    public static final String KEY_NSF_GLOBAL = "xml_global";
    public static final String KEY_NSF_TEXT = "xml_text";
    public static final String KEY_NSF_SOAP_ARRAY = "soap_array";
    public static final String KEY_NSF_ANY_MODE = "any_mode";
    public static final String KEY_NSF_ANY_URIS = "any_uris";
    public static final String KEY_NSF_PROCESS = "any_process";

    /** Hint keys read by isPasswordField. */
    static final String HINT_PASSWORD = "field_password";

    /** Marker that XmlAny puts in a wildcard namespace list for unqualified names. */
    static final String UNQUALIFIED = "$$unqualified";

    String name;
    int type;
    int dim;
    boolean optional;
    boolean nillable;
    int javaWrapperType;
    String[] stringOptions;
    int recordType;

    /** The record (or the reference whose target this is) that holds this field. */
    NSField parent;

    ContentType contentType;
    /**
     * Null or empty. isJson treats both the same.
     */
    List<JsonPropertiesContainer> jsonContentType;
    JSONSchemaProperties jsonSchemaProperties;

    String originURI;
    boolean uiEditable;
    int protobufKey;

    boolean isXmlContent;
    byte role;
    Name xmlNamespace;
    String schemaDomain;
    String docTypeDomain;
    int min;
    int max;
    boolean attribute;
    boolean global;
    boolean text;
    boolean soapArrayEncodingUsed;
    int anyMode;
    /**
     * A space-separated list of namespaces, in which UNQUALIFIED stands for the empty namespace.
     */
    String anyURIList;
    byte process;

    public NSField(Namespace ns, String name, int type, int dim) {
        this(ns, NODE_UNKNOWN_TYPE, name, type, dim);
    }

    public NSField(Namespace ns, NSType nodeType, String name, int type, int dim) {
        // The node is built with no package and no NSName, so register and unregister skip it
        // while it has none.
        super(ns, null, null, nodeType);
        this.name = name;
        this.type = type;
        this.dim = dim;
        // Only this constructor calls initDefaults. The data constructors get the same defaults
        // from readField when keys are absent.
        initDefaults();
    }

    /** A scalar string field. */
    public NSField(Namespace ns, String name) {
        this(ns, name, FIELD_STRING, DIM_SCALAR);
    }

    public NSField(Namespace ns, IData values) {
        // No initDefaults here: readField assigns every setting, using the defaults for absent
        // keys.
        super(ns, values);
    }

    public NSField(Namespace ns, Values values) {
        super(ns, values);
    }

    private void initDefaults() {
        // Defaults are set here rather than in field initializers, for the reason given in the
        // class comment.
        uiEditable = true;
        min = 1;
        max = 1;
    }

    // ------------------------------------------------------------------ basic settings

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static boolean isRecordType(int type) {
        return type == FIELD_RECORD || type == FIELD_RECORDREF;
    }

    public int getDimensions() {
        return dim;
    }

    public void setDimensions(int dim) {
        this.dim = dim;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isNillable() {
        return nillable;
    }

    public void setNillable(boolean nillable) {
        this.nillable = nillable;
    }

    public int getJavaWrapperType() {
        return javaWrapperType;
    }

    public void setJavaWrapperType(int javaWrapperType) {
        this.javaWrapperType = javaWrapperType;
    }

    /**
     * The class name of the wrapper type, as JavaWrapperType names it ("UNKNOWN" for 0, "byte [ ]"
     * for byte arrays); an out of range code also reads as "UNKNOWN".
     */
    public String getJavaWrapperTypeString() {
        String[] names = JavaWrapperType.getNames();
        if (javaWrapperType < 0 || javaWrapperType >= names.length) {
            return names[0];
        }
        return names[javaWrapperType];
    }

    public String[] getStringOptions() {
        return stringOptions;
    }

    public void setStringOptions(String[] options) {
        this.stringOptions = options;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /** A field without its own display name shows its field name. */
    @Override
    public String getDisplayName() {
        String dn = super.getDisplayName();
        return dn != null ? dn : name;
    }

    /** True when the editor hints mark this field as a password ("field_password" = "true"). */
    public boolean isPasswordField() {
        Values h = getHints();
        // Null hints or a missing entry mean the field is not a password. The comparison ignores
        // case.
        return h != null && "true".equalsIgnoreCase(h.getString(HINT_PASSWORD));
    }

    public boolean isUIEditable() {
        return uiEditable;
    }

    public void setUIEditable(boolean editable) {
        this.uiEditable = editable;
    }

    @Override
    public String getOriginURI() {
        return originURI;
    }

    @Override
    public void setOriginURI(String originURI) {
        this.originURI = originURI;
    }

    // ------------------------------------------------------------------ tree

    public void setParent(NSField parent) {
        this.parent = parent;
    }

    public NSField getParentField() {
        return parent;
    }

    public NSRecord getParentRecord() {
        // A reference or other non-record parent gives null here, while getParentField still
        // returns it.
        return parent instanceof NSRecord ? (NSRecord) parent : null;
    }

    /**
     * The WmPath of this field from the top of its tree: one item per enclosing field, the top
     * record itself left out. The walk stops at the target record of a record reference, so the
     * path of a field inside a referenced record starts below that reference; prefix the
     * reference's own path to get the full path.
     */
    public String getPath() {
        // Example: top record R holds record A, which holds field x. The path of x is the item of
        // A followed by the item of x; R is left out.
        StringBuilder sb = new StringBuilder();
        NSField f = this;
        while (f != null) {
            NSField p = f.parent;
            if (p == null) {
                // A field with no parent gives its own item, so a top field alone has a one-item
                // path. A top reached from below adds nothing.
                if (f == this) {
                    sb.insert(0, f.getPathItem());
                }
                break;
            }
            sb.insert(0, f.getPathItem());
            // Stop below a reference's target: neither the target nor the reference joins this
            // path.
            if (p.isRefTarget()) {
                break;
            }
            f = p;
        }
        return sb.toString();
    }

    /** True when this record is the resolved target of the record reference above it. */
    boolean isRefTarget() {
        // This is an identity check. The reference's target must be this very object, not an equal
        // record.
        return parent instanceof NSRecordRef && ((NSRecordRef) parent).target == this;
    }

    /** This field as one WmPath item: name, type, dimension and, for references, the target. */
    WmPathItem getPathItem() {
        String ref = null;
        // The target's full name goes into the item only when the reference names one.
        if (this instanceof NSRecordRef && ((NSRecordRef) this).getTargetName() != null) {
            ref = ((NSRecordRef) this).getTargetName().getFullName();
        }
        return new WmPathItem(name, ref, -1, -1, -1, type, dim);
    }

    // ------------------------------------------------------------------ content

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Checks a value against the content type; errors go to the validation workspace. A field
     * without a content type accepts every value.
     */
    public void validateContent(String value, Object workspace) {
        if (contentType != null) {
            contentType.validate(value, workspace);
        }
    }

    // ------------------------------------------------------------------ JSON

    /** The JSON schema keywords of this field (enum, type, itemsSchemas ...), or null. */
    public List<JsonPropertiesContainer> getJsonContentType() {
        return jsonContentType;
    }

    public JSONSchemaProperties getJsonSchemaProperties() {
        return jsonSchemaProperties;
    }

    /** True when an extension such as OpenAPI keeps schema keywords for this field. */
    public boolean isJSONSchemaExtension() {
        return jsonSchemaProperties != null;
    }

    /** True when the JSON schema type of this field is "null". */
    public boolean IsNullJson() {
        if (jsonContentType == null) {
            return false;
        }
        for (JsonPropertiesContainer c : jsonContentType) {
            // The value is compared by its text, so any value whose toString is "null" counts.
            // Only a keyword named exactly "type" is checked.
            if ("type".equals(c.getKey()) && c.getValue() != null && "null".equals(c.getValue().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A field made from a JSON schema carries JSON keywords or an extension. */
    public boolean isJson() {
        // An empty keyword list without an extension does not make the field a JSON field.
        return isJSONSchemaExtension() || (jsonContentType != null && !jsonContentType.isEmpty());
    }

    // ------------------------------------------------------------------ protobuf

    public int getProtobufKey() {
        return protobufKey;
    }

    public void setProtobufKey(int key) {
        this.protobufKey = key;
    }

    /**
     * Gives this field the next free protobuf number of doctype: one more than the highest number
     * any of its fields holds. Returns the number set.
     */
    public int setProtobufKey(NSRecord doctype) {
        // Example: fields numbered 1, 3 and 7 give 8, and gaps are never reused. A null doctype,
        // or one with no numbered fields, gives 1. This field's own current number counts if it is
        // among the doctype's fields.
        int highest = 0;
        if (doctype != null) {
            NSField[] fields = doctype.getFields();
            for (NSField f : fields) {
                if (f.protobufKey > highest) {
                    highest = f.protobufKey;
                }
            }
        }
        protobufKey = highest + 1;
        return protobufKey;
    }

    // ------------------------------------------------------------------ XML model

    public boolean isXml() {
        return isXmlContent;
    }

    public void setXml(boolean xml) {
        this.isXmlContent = xml;
    }

    public byte role() {
        return role;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public Name getXmlNamespace() {
        return xmlNamespace;
    }

    public void setXmlNamespace(Name xmlNamespace) {
        this.xmlNamespace = xmlNamespace;
    }

    /** A null or empty namespace clears it. */
    public void setXmlNamespaceFromString(String xmlns) {
        this.xmlNamespace = (xmlns == null || xmlns.isEmpty()) ? null : Name.create(xmlns);
    }

    /** The field name without a namespace prefix ("p:item" gives "item"). */
    public String getNCName() {
        if (name == null) {
            return null;
        }
        // The last colon wins, so "a:b:c" gives "c"; a name without a colon is returned whole.
        int i = name.lastIndexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    /** The XML namespace and local name of this field. */
    public QName getQName() {
        // A field without a namespace gives a QName with a null namespace.
        return QName.create(xmlNamespace != null ? xmlNamespace.toString() : null, getNCName());
    }

    public String getSchemaDomain() {
        return schemaDomain;
    }

    public void setSchemaDomain(String schemaDomain) {
        this.schemaDomain = schemaDomain;
    }

    public String getDocTypeDomain() {
        return docTypeDomain;
    }

    public void setDocTypeDomain(String docTypeDomain) {
        this.docTypeDomain = docTypeDomain;
    }

    /** minOccurs; 1 unless set. */
    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /** maxOccurs; 1 unless set, and 0 or less means unbounded. */
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /** True when the record holding this field follows an XML content model (model type not 0). */
    public boolean isEnhanced() {
        NSRecord p = getParentRecord();
        // Model type 0 means no XML content model. A field with no record parent is never
        // enhanced.
        return p != null && p.modelType() != 0;
    }

    public boolean isAttribute() {
        return attribute;
    }

    public void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean isSoapArrayEncodingUsed() {
        return soapArrayEncodingUsed;
    }

    /** Wildcard mode: 0 none, 1 ##any, 2 ##other, 3 an explicit namespace list. */
    public int anyMode() {
        return anyMode;
    }

    public void setAnyMode(int mode) {
        this.anyMode = mode;
    }

    /** Sets the wildcard mode with its namespaces, joined into the space separated list. */
    public void setAnyMode(int mode, String[] uris) {
        this.anyMode = mode;
        // Null or empty uris clear the list. The mode is set either way.
        if (uris == null || uris.length == 0) {
            anyURIList = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (String u : uris) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // Null or empty entries become UNQUALIFIED, so {"", "urn:a"} gives "$$unqualified
                // urn:a".
                sb.append(u == null || u.isEmpty() ? UNQUALIFIED : u);
            }
            anyURIList = sb.toString();
        }
    }

    public String getAnyURIList() {
        return anyURIList;
    }

    public void setAnyURIList(String list) {
        this.anyURIList = list;
    }

    public byte process() {
        return process;
    }

    public void setProcess(byte process) {
        this.process = process;
    }

    /**
     * Whether this wildcard accepts an element of the namespace xmlns (null for unqualified
     * names): ##any takes all, ##other takes those not in the list, a list takes those in it.
     */
    public boolean isAny(String xmlns) {
        // Null and empty namespaces both map to the UNQUALIFIED marker, the same mapping
        // setAnyMode uses when it builds the list.
        String want = (xmlns == null || xmlns.isEmpty()) ? UNQUALIFIED : xmlns;
        boolean listed = false;
        if (anyURIList != null) {
            // The list is trimmed and split on any run of whitespace. An empty list string yields
            // one empty entry, which never equals want.
            for (String u : anyURIList.trim().split("\\s+")) {
                if (u.equals(want)) {
                    listed = true;
                    break;
                }
            }
        }
        // Mode 0 and unknown modes accept nothing. Example: mode 2 with list "urn:a" accepts
        // "urn:b" and unqualified names, but rejects "urn:a".
        switch (anyMode) {
            case 1:
                return true;
            case 2:
                return !listed;
            case 3:
                return listed;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ registration

    /**
     * A global XML element or attribute field with a document type domain is registered under its
     * qualified name, so XML data can find the field that describes a root element.
     */
    @Override
    public boolean register() {
        // Fields that are not XML, or have no doctype domain or no NSName, are skipped but still
        // report success.
        if (isXmlContent && docTypeDomain != null && getNSName() != null) {
            // The declaration kind is passed so that an attribute and an element with the same
            // QName register as different kinds.
            SchemaDoctypeRegistry.register(getQName(), docTypeDomain, declarationKind(), getNSName());
        }
        return true;
    }

    @Override
    public boolean unregister() {
        if (isXmlContent && docTypeDomain != null && getNSName() != null) {
            // The key is built from the current name, namespace, domain and attribute flag. Change
            // those only while the field is unregistered, or the key will differ from the one
            // registered.
            SchemaDoctypeRegistry.unregister(getQName(), docTypeDomain, declarationKind());
        }
        return true;
    }

    private int declarationKind() {
        return attribute ? Schema.ATTRIBUTE_DECL : Schema.ELEMENT_DECL;
    }

    // ------------------------------------------------------------------ cloning

    /** Shallow copy: shares options, content type and JSON settings; the copy has no parent. */
    @Override
    public Object clone() {
        NSField f = (NSField) super.clone();
        if (f != null) {
            // A null from super.clone is passed through. Clearing parent keeps the copy out of the
            // original's tree, so getPath of the copy starts at the copy.
            f.parent = null;
        }
        return f;
    }

    /** Copy with its own hints, options and JSON keyword list; the copy has no parent. */
    @Override
    public Object deepClone() {
        NSField f = (NSField) super.deepClone();
        if (f == null) {
            return null;
        }
        f.parent = null;
        // Only the array and the list are new. The strings, the keyword containers, the content
        // type and jsonSchemaProperties are shared with the original.
        if (stringOptions != null) {
            f.stringOptions = stringOptions.clone();
        }
        if (jsonContentType != null) {
            f.jsonContentType = new ArrayList<JsonPropertiesContainer>(jsonContentType);
        }
        return f;
    }

    @Override
    public String toString() {
        return name;
    }

    // ------------------------------------------------------------------ saving

    @Override
    public Values getValues() {
        Values v = super.getValues();
        // false: a content type is written wrapped as Values.
        writeField(v, false);
        return v;
    }

    @Override
    public void setValues(Values values) {
        // A null argument leaves the field unchanged, whereas readField resets every setting whose
        // key is absent.
        if (values == null) {
            return;
        }
        super.setValues(values);
        // Values is an IData, so both save forms share readField.
        readField(values);
    }

    @Override
    public IData getAsData() {
        IData d = super.getAsData();
        writeField(d, true);
        return d;
    }

    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        readField(values);
    }

    /** Writes the field keys; asData selects IData (true) or Values (false) for nested data. */
    void writeField(IData d, boolean asData) {
        IDataCursor c = d.getCursor();
        // Move to the end so that the field keys follow the node keys super has already written.
        c.last();
        c.insertAfter(KEY_NSF_NAME, name);
        // A code not in fieldEnum is saved as "unknown".
        c.insertAfter(KEY_NSF_TYPE, fieldEnum.getString(type, "unknown"));
        c.insertAfter(KEY_NSF_DIM, Integer.toString(dim));
        c.insertAfter(KEY_NSF_OPTIONAL, Boolean.toString(optional));
        c.insertAfter(KEY_NSF_NILLABLE, Boolean.toString(nillable));
        // Object fields always save the wrapper code, even 0; other types save it only when one is
        // set.
        if (type == FIELD_OBJECT || javaWrapperType != 0) {
            c.insertAfter(KEY_NSF_WRAPPER_TYPE, Integer.toString(javaWrapperType));
        }
        if (stringOptions != null) {
            c.insertAfter(KEY_NSF_OPTIONS, stringOptions);
        }
        if (recordType != 0) {
            c.insertAfter(KEY_NSF_RECORD_TYPE, Integer.toString(recordType));
        }
        if (contentType != null) {
            IData ct = contentType.getIData();
            // In the Values form the nested content type is wrapped with Values.use, so Values
            // nest inside Values.
            c.insertAfter(KEY_NSF_CONTENT, asData ? ct : Values.use(ct));
        }
        IData json = getJsonContentData();
        if (json != null) {
            // Saved as a one-element array; readJsonContent reads only element 0.
            c.insertAfter(KEY_NSF_JSON_CONTENT_TYPE, new IData[] {json});
        }
        // Null, zero and default settings are left out. readField restores the same defaults when
        // their keys are absent.
        if (originURI != null) {
            c.insertAfter(KEY_NSF_ORIGIN_URI, originURI);
        }
        if (!uiEditable) {
            // Only the non-default false is written; readField treats anything but "false" as
            // editable.
            c.insertAfter(KEY_NSF_UI_EDITABLE, "false");
        }
        if (protobufKey != 0) {
            c.insertAfter(KEY_NSF_PB_KEY, Integer.toString(protobufKey));
        }
        // XML fields always save their role and occurrences. Other fields save occurrences only
        // when they differ from 1..1; for example, min 0 and max 1 writes both.
        if (isXmlContent) {
            c.insertAfter(KEY_NSF_XML, "true");
            c.insertAfter(KEY_NSF_ROLE, Integer.toString(role));
            c.insertAfter(KEY_NSF_MIN, Integer.toString(min));
            c.insertAfter(KEY_NSF_MAX, Integer.toString(max));
        } else if (min != 1 || max != 1) {
            c.insertAfter(KEY_NSF_MIN, Integer.toString(min));
            c.insertAfter(KEY_NSF_MAX, Integer.toString(max));
        }
        if (xmlNamespace != null) {
            c.insertAfter(KEY_NSF_XMLNS, xmlNamespace.toString());
        }
        if (schemaDomain != null) {
            c.insertAfter(KEY_NSF_SCHEMA_DOMAIN, schemaDomain);
        }
        if (docTypeDomain != null) {
            c.insertAfter(KEY_NSF_DOCTYPE_DOMAIN, docTypeDomain);
        }
        if (attribute) {
            c.insertAfter(KEY_NSF_ATTRIBUTE, "true");
        }
        if (global) {
            c.insertAfter(KEY_NSF_GLOBAL, "true");
        }
        if (text) {
            c.insertAfter(KEY_NSF_TEXT, "true");
        }
        if (soapArrayEncodingUsed) {
            c.insertAfter(KEY_NSF_SOAP_ARRAY, "true");
        }
        // Process and the namespace list are saved only with a wildcard mode. With mode 0,
        // readField brings them back as 0 and null.
        if (anyMode != 0) {
            c.insertAfter(KEY_NSF_ANY_MODE, Integer.toString(anyMode));
            c.insertAfter(KEY_NSF_PROCESS, Integer.toString(process));
            if (anyURIList != null) {
                c.insertAfter(KEY_NSF_ANY_URIS, anyURIList);
            }
        }
        c.destroy();
    }

    /**
     * The JSON keywords as one IData: each keyword under its own name, the extension keywords
     * under "extendedProperties". Null when the field has none.
     */
    IData getJsonContentData() {
        // Null means no key is written. An empty keyword list without an extension still gives an
        // empty IData.
        if (jsonContentType == null && jsonSchemaProperties == null) {
            return null;
        }
        IData json = IDataFactory.create();
        IDataCursor jc = json.getCursor();
        if (jsonContentType != null) {
            for (JsonPropertiesContainer p : jsonContentType) {
                // put replaces an entry with the same key, so a core keyword of the extension
                // overrides a listed keyword of the same name.
                IDataUtil.put(jc, p.getKey(), p.getAsData());
            }
        }
        if (jsonSchemaProperties != null) {
            for (JsonPropertiesContainer p : jsonSchemaProperties.getCoreProperties()) {
                IDataUtil.put(jc, p.getKey(), p.getAsData());
            }
            IData ext = IDataFactory.create();
            IDataCursor ec = ext.getCursor();
            for (JsonPropertiesContainer p : jsonSchemaProperties.getExtendedPropertiesForSave()) {
                IDataUtil.put(ec, p.getKey(), p.getAsData());
            }
            ec.destroy();
            // Extension keywords sit in a nested IData, so readJsonContent can tell them apart
            // from the rest.
            IDataUtil.put(jc, KEY_NSF_EXTENDED_PROPERTIES, ext);
        }
        jc.destroy();
        return json;
    }

    /** Reads the field keys; absent keys give the defaults of a new field. */
    void readField(IData d) {
        IDataCursor c = d.getCursor();
        // Every setting is assigned whether its key is present or not, so reading into an existing
        // field replaces all earlier values.
        name = IDataUtil.getString(c, KEY_NSF_NAME);
        // A missing type reads as a string field.
        type = fieldEnum.getInt(IDataUtil.getString(c, KEY_NSF_TYPE), FIELD_STRING);
        dim = parseInt(IDataUtil.getString(c, KEY_NSF_DIM), DIM_SCALAR);
        optional = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_OPTIONAL));
        nillable = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_NILLABLE));
        javaWrapperType = parseInt(IDataUtil.getString(c, KEY_NSF_WRAPPER_TYPE), 0);
        stringOptions = IDataUtil.getStringArray(c, KEY_NSF_OPTIONS);
        recordType = parseInt(IDataUtil.getString(c, KEY_NSF_RECORD_TYPE), 0);
        IData ct = IDataUtil.getIData(c, KEY_NSF_CONTENT);
        contentType = null;
        if (ct != null) {
            // An NSException from Datatype.create is dropped, and the field then keeps no content
            // type.
            try {
                contentType = Datatype.create(getNamespace(), ct);
            } catch (NSException e) {
                contentType = null;
            }
        }
        // The whole field data is passed as well, since OpenAPIProperties reads its keywords from
        // the field itself.
        readJsonContent(d, IDataUtil.getIDataArray(c, KEY_NSF_JSON_CONTENT_TYPE));
        originURI = IDataUtil.getString(c, KEY_NSF_ORIGIN_URI);
        // An absent key, or any value but "false", reads as editable, matching initDefaults.
        uiEditable = !"false".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_UI_EDITABLE));
        protobufKey = parseInt(IDataUtil.getString(c, KEY_NSF_PB_KEY), 0);
        isXmlContent = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_XML));
        // The cast to byte wraps values outside -128..127; for example, "300" reads as 44. The
        // same holds for process below.
        role = (byte) parseInt(IDataUtil.getString(c, KEY_NSF_ROLE), 0);
        // Absent occurrences default to 1..1, as in initDefaults.
        min = parseInt(IDataUtil.getString(c, KEY_NSF_MIN), 1);
        max = parseInt(IDataUtil.getString(c, KEY_NSF_MAX), 1);
        // Empty xmlns text clears the namespace.
        setXmlNamespaceFromString(IDataUtil.getString(c, KEY_NSF_XMLNS));
        schemaDomain = IDataUtil.getString(c, KEY_NSF_SCHEMA_DOMAIN);
        docTypeDomain = IDataUtil.getString(c, KEY_NSF_DOCTYPE_DOMAIN);
        attribute = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_ATTRIBUTE));
        global = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_GLOBAL));
        text = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_TEXT));
        soapArrayEncodingUsed = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSF_SOAP_ARRAY));
        anyMode = parseInt(IDataUtil.getString(c, KEY_NSF_ANY_MODE), 0);
        process = (byte) parseInt(IDataUtil.getString(c, KEY_NSF_PROCESS), 0);
        anyURIList = IDataUtil.getString(c, KEY_NSF_ANY_URIS);
        c.destroy();
    }

    /**
     * Rebuilds the JSON keyword list from the first element of the saved array; an
     * "extendedProperties" entry naming the "openapi" extension also rebuilds OpenAPIProperties.
     */
    private void readJsonContent(IData fieldData, IData[] saved) {
        // Both are reset first, so a field saved without JSON loses any JSON settings it had.
        jsonContentType = null;
        jsonSchemaProperties = null;
        // Only the first element is read; the rest of the array is ignored.
        if (saved == null || saved.length == 0 || saved[0] == null) {
            return;
        }
        List<JsonPropertiesContainer> list = new ArrayList<JsonPropertiesContainer>();
        IData ext = null;
        IDataCursor c = saved[0].getCursor();
        while (c.next()) {
            String k = c.getKey();
            Object v = c.getValue();
            if (KEY_NSF_EXTENDED_PROPERTIES.equals(k)) {
                // An extendedProperties entry that is not an IData counts as absent.
                ext = v instanceof IData ? (IData) v : null;
            } else if (v instanceof IData) {
                // Entries that are not IData are skipped. Each container takes its key from its
                // own saved "key", not from the entry name. Core keywords written by an extension
                // land in this list too.
                list.add(new JsonPropertiesContainer((IData) v));
            }
        }
        c.destroy();
        jsonContentType = list;
        if (ext != null) {
            IDataCursor ec = ext.getCursor();
            // The extension name is stored as a saved container; its value, not its key, is
            // compared.
            IData nameData = IDataUtil.getIData(ec, OpenAPIProperties.EXT_NAME_KEY);
            ec.destroy();
            Object extName = nameData != null ? new JsonPropertiesContainer(nameData).getValue() : null;
            // The match is exact and case-sensitive. Any other extension name leaves
            // jsonSchemaProperties null, so its extended keywords are not written on the next
            // save.
            if (extName != null && "openapi".equals(extName.toString())) {
                OpenAPIProperties props = new OpenAPIProperties();
                // It is given the whole field data, not the saved array.
                props.setFromIData(fieldData);
                jsonSchemaProperties = props;
            }
        }
    }

    static int parseInt(String s, int def) {
        // Null, blank or non-numeric text gives def. Surrounding spaces are allowed: " 7 " gives
        // 7, while "7x" gives def.
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
