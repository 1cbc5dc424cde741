package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The state of one conversion of schema components into document types: the namespace and
 * schemas worked on, the generation options, the prefixes known for namespace URIs and the ones
 * used so far, the document types made for named complex types, and the errors and warnings.
 * The conversion is successful while no error has been added.
 */
public class Context
{
    private Namespace _ns;
    private Schema[] _schemas;
    private String _schemaDomain;
    private Locale _locale = Locale.getDefault();

    // generation options
    private boolean _schemaCompliant;
    private boolean _textPreserved;
    private boolean _leadingText;
    private boolean _namedText;
    private boolean _laxProcessing;
    private boolean _createDocsForTypes;
    private boolean _useNCNameDecoder;
    private boolean _generateXOPObjectForBase64Binary;

    private boolean _creatingRemoteRecord;
    /**
     * The builder reads this for each element, so the caller sets it before building that
     * element's field.
     */
    private Flat _currentFlatModel;

    /** URI reference to prefix, as declared in the source. */
    private final Map<String, String> _uriPrefixes = new HashMap<String, String>();
    /** Prefix to URI reference of the prefixes the generated field names use. */
    private final Map<String, String> _usedPrefixes = new LinkedHashMap<String, String>();
    /**
     * Keyed by type name; putTypeRecord replaces any record already stored under the same name.
     */
    private final Map<String, NSRecord> _typeRecords = new LinkedHashMap<String, NSRecord>();
    /**
     * Keyed by the type's QName; the insertion order is kept, and a second type with the same
     * QName replaces the first.
     */
    private final Map<QName, WmComplexTypeRef> _extended = new LinkedHashMap<QName, WmComplexTypeRef>();

    private final Vector<Values> _errors = new Vector<Values>();
    private final Vector<Values> _warnings = new Vector<Values>();

    /**
     * @param ns the namespace the document types are made in
     * @param schemas the schemas whose components are converted and looked up
     */
    public Context(Namespace ns, Schema[] schemas)
    {
        _ns = ns;
        _schemas = schemas;
    }

    public Namespace getNamespace()           { return _ns; }
    public Schema[] getSchemas()              { return _schemas; }
    public String getSchemaDomain()           { return _schemaDomain; }
    public void setSchemaDomain(String d)     { _schemaDomain = d; }
    /** The locale of the error and warning messages. */
    public Locale getLocale()                 { return _locale; }
    /**
     * A null locale falls back to the default, so messages always have a locale.
     */
    public void setLocale(Locale l)           { _locale = l != null ? l : Locale.getDefault(); }

    public boolean schemaCompliant()          { return _schemaCompliant; }
    public void setSchemaCompliant(boolean b) { _schemaCompliant = b; }
    public boolean textPreserved()            { return _textPreserved; }
    public void setTextPreserved(boolean b)   { _textPreserved = b; }
    public boolean leadingText()              { return _leadingText; }
    public void setLeadingText(boolean b)     { _leadingText = b; }
    public boolean namedText()                { return _namedText; }
    public void setNamedText(boolean b)       { _namedText = b; }
    /** Under lax processing an unsupported compliant model is only warned about. */
    public boolean laxProcessing()            { return _laxProcessing; }
    public void setLaxProcessing(boolean b)   { _laxProcessing = b; }
    /** Named complex types get shared document types, referred to by the element fields. */
    public boolean createDocsForTypes()       { return _createDocsForTypes; }
    public void setCreateDocsForTypes(boolean b) { _createDocsForTypes = b; }
    /** Element names are decoded from their NCName encoding into field names. */
    public boolean useNCNameDecoder()         { return _useNCNameDecoder; }
    public void setUseNCNameDecoder(boolean b) { _useNCNameDecoder = b; }
    /** base64Binary elements become XOP object fields. */
    public boolean isGenerateXOPObjectForBase64Binary() { return _generateXOPObjectForBase64Binary; }
    public void setGenerateXOPObjectForBase64Binary(boolean b) { _generateXOPObjectForBase64Binary = b; }

    /**
     * Set while a reference to a document type kept elsewhere is being made: the builder then
     * makes a record reference, whose target the caller fills and then resets the flag.
     */
    public boolean isCreatingRemoteRecord()   { return _creatingRemoteRecord; }
    public void setCreatingRemoteRecord()     { _creatingRemoteRecord = true; }
    public void resetCreatingRemoteRecord()   { _creatingRemoteRecord = false; }

    /** The entry of the flattened content model whose element is being converted. */
    public Flat getCurrentFlatModel()         { return _currentFlatModel; }
    public void setCurrentFlatModel(Flat f)   { _currentFlatModel = f; }

    /**
     * Records the prefix a URI reference is declared with; the first prefix for a URI stays.
     */
    public void addURIReferencePrefixPair(String uri, String prefix)
    {
        // Null URIs or prefixes are ignored, and a later prefix for a URI already known is
        // dropped.
        if (uri != null && prefix != null && !_uriPrefixes.containsKey(uri))
        {
            _uriPrefixes.put(uri, prefix);
        }
    }

    /**
     * The prefix known for a URI reference, or null.
     */
    public String resolveURIReferenceToPrefix(String uri)
    {
        return uri == null ? null : _uriPrefixes.get(uri);
    }

    /**
     * Records that a generated field name uses a prefix for a URI.
     */
    public void addUsedPrefixURIPair(String prefix, String uri)
    {
        // A second use of a prefix replaces its URI. The map keeps the order in which prefixes
        // were first used.
        _usedPrefixes.put(prefix, uri);
    }

    /**
     * The prefixes the generated names use, as prefix/URI pairs.
     */
    public Map<String, String> getUsedPrefixURIPairs()
    {
        // This is the context's own map, so changes made through it change the context.
        return _usedPrefixes;
    }

    public boolean containsTypeRecord(String name)
    {
        return _typeRecords.containsKey(name);
    }

    public NSRecord getTypeRecord(String name)
    {
        return _typeRecords.get(name);
    }

    /**
     * Registers the document type made for a named complex type.
     */
    public void putTypeRecord(String name, NSRecord record)
    {
        _typeRecords.put(name, record);
    }

    /**
     * Records a complex type that got its own document type.
     */
    public void updateExtended(WmComplexTypeRef type)
    {
        if (type != null)
        {
            // A null type is ignored.
            _extended.put(type.getQName(), type);
        }
    }

    public boolean isExtended(QName typeName)
    {
        return _extended.containsKey(typeName);
    }

    public void addError(String code, LocalizedMessage message)
    {
        _errors.addElement(createEntry(code, message));
    }

    public void addWarning(String code, LocalizedMessage message)
    {
        _warnings.addElement(createEntry(code, message));
    }

    private Values createEntry(String code, LocalizedMessage message)
    {
        // The message text is fixed with the locale set at the time of adding; a later setLocale
        // does not change entries already added. A null message gives a null errorMessage.
        Object[][] o = { { "errorCode", code },
                         { "errorMessage", message != null ? message.getLocalizedMessage(_locale) : null } };
        return new Values(o);
    }

    public boolean isSuccessful()
    {
        // Warnings never affect success.
        return _errors.isEmpty();
    }

    public Values[] getErrors()
    {
        // Returns a copy of the list as an array, so later errors do not show up in it.
        return _errors.toArray(new Values[0]);
    }

    public Values[] getWarnings()
    {
        return _warnings.toArray(new Values[0]);
    }
}
