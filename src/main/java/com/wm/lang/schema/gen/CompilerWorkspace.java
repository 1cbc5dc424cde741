package com.wm.lang.schema.gen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The state of one compile of a DTD into schemas: where the schemas go (namespace, package, base
 * name, transient or not), the schema made for each target namespace, the namespace
 * declarations found, the content model last translated, the elements referred to that still
 * need a definition, and the errors and warnings. packageResults hands it all back as the result
 * of the compile.
 */
public class CompilerWorkspace
{
    public static final String KEY_IS_SUCCESSFUL = "isSuccessful";
    public static final String KEY_SCHEMA_NAME = "schemaName";
    public static final String KEY_SCHEMA_ARRAY = "schemaArray";
    public static final String KEY_ERRORS = "errors";
    public static final String KEY_WARNINGS = "warnings";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MESSAGE = "errorMessage";
    public static final String KEY_WARNING_CODE = "warningCode";
    public static final String KEY_WARNING_MESSAGE = "warningMessage";
    public static final String KEY_URI_REFERENCE_PREFIX_PAIRS = "uriReferencePrefixPairs";

    /** Key of the schema of the null target namespace in uriSchemaPairs. */
    public static final String NULL_NAMESPACE_KEY = "$$NULL";

    public Namespace ns;
    public NSPackage pkg;
    /** Name of the first schema; later ones get a numeric suffix. */
    public NSName b2bQName;
    /** Target namespace of unprefixed names. */
    public String targetNS;
    /**
     * Transient schemas are put in the results even when returnSchemas is false.
     */
    public boolean createTransientSchemas;
    public boolean returnSchemas;
    /**
     * Null means the JVM default locale; see getLocale.
     */
    public Locale locale;
    /** Traces each translated node on standard output. */
    public boolean verbose;

    /** Target namespace (NULL_NAMESPACE_KEY for none) to its schema. */
    public Hashtable uriSchemaPairs = new Hashtable();
    /** Namespace prefix (the empty string for the default namespace) to URI, from xmlns attributes. */
    public Hashtable prefixURIPairs = new Hashtable();
    /** The attributes translated for the element definition being compiled. */
    public Vector attributes = new Vector();
    /** The content model the last content particle translated into. */
    public Model model;
    /** QNames of the elements referred to by content models. */
    public HashSet elementsToBeDefined = new HashSet();
    /** QNames of the elements the content model being compiled names, in order, once each. */
    public Vector particleNames = new Vector();
    /** QNames of the elements defined so far. */
    public HashSet elementsDefined = new HashSet();

    /**
     * Each entry is a Values of identifier, source, code and localized message; one error makes
     * isSuccessful false, while warnings never do.
     */
    protected Vector errors = new Vector();
    protected Vector warnings = new Vector();
    /**
     * Built on the first packageResults unless createSchemaArray ran before, and then never
     * rebuilt, so schemas made later are left out.
     */
    protected NSSchema[] schemaArray;
    protected String schemaDomain;
    /**
     * Counts the schema names handed out; 1 means the next schema gets b2bQName itself.
     */
    private int _schemaIndex = 1;

    public CompilerWorkspace()
    {
    }

    public Locale getLocale()
    {
        return locale != null ? locale : Locale.getDefault();
    }

    public String getSchemaDomain()
    {
        return schemaDomain;
    }

    public void setSchemaDomain(String domain)
    {
        schemaDomain = domain;
    }

    public boolean isSuccessful()
    {
        return errors.isEmpty();
    }

    public void addError(String identifier, String code, LocalizedMessage message)
    {
        addError(identifier, null, code, message);
    }

    public void addError(String identifier, String source, String code, LocalizedMessage message)
    {
        errors.addElement(createEntry(identifier, source, KEY_ERROR_CODE, code, KEY_ERROR_MESSAGE, message));
    }

    public void addWarning(String identifier, String code, LocalizedMessage message)
    {
        addWarning(identifier, null, code, message);
    }

    public void addWarning(String identifier, String source, String code, LocalizedMessage message)
    {
        warnings.addElement(createEntry(identifier, source, KEY_WARNING_CODE, code, KEY_WARNING_MESSAGE, message));
    }

    /**
     * A warning about a named component; the identifier is the name's display form.
     */
    public void addWarningWithNS(QName name, String code, LocalizedMessage message)
    {
        addWarning(name != null ? name.toDisplayString() : null, null, code, message);
    }

    private Values createEntry(String identifier, String source, String codeKey, String code, String msgKey, LocalizedMessage message)
    {
        Values v = new Values();
        if (identifier != null)
        {
            v.put(KEY_IDENTIFIER, identifier);
        }
        if (source != null)
        {
            v.put(KEY_SOURCE, source);
        }
        v.put(codeKey, code);
        // The message is localized now, at the locale in effect when the entry is added; a null
        // message stores a null text.
        v.put(msgKey, message != null ? message.getLocalizedMessage(getLocale()) : null);
        return v;
    }

    /**
     * The schema of a target namespace (null for none), made in the namespace and package (or
     * transient) on first use.
     */
    public NSSchema getSchema(String targetNamespace)
    {
        // Hashtable takes no null keys, so the null namespace is filed under NULL_NAMESPACE_KEY.
        String key = targetNamespace != null ? targetNamespace : NULL_NAMESPACE_KEY;
        NSSchema schema = (NSSchema) uriSchemaPairs.get(key);
        if (schema == null)
        {
            // A name is used up only when a schema is really made, so names stay consecutive
            // across namespaces.
            NSName name = nextSchemaName();
            schema = createTransientSchemas ? NSSchema.createTransientSchema(ns, pkg, name)
                                            : NSSchema.create(ns, pkg, name);
            if (schemaDomain != null)
            {
                schema.setSchemaDomain(schemaDomain);
            }
            if (targetNamespace != null)
            {
                try
                {
                    schema.setTargetNamespace(targetNamespace);
                }
                catch (Exception ignore)
                {
                    // a schema just made has no components that could clash
                }
            }
            // Cached even when the target namespace could not be set, so later calls get this same
            // schema.
            uriSchemaPairs.put(key, schema);
        }
        return schema;
    }

    /**
     * b2bQName for the first schema, then b2bQName_2, b2bQName_3...; null when no name is given.
     */
    protected NSName nextSchemaName()
    {
        if (b2bQName == null)
        {
            return null;
        }
        // For a b2bQName x the schemas are named x, x_2, x_3 and so on.
        NSName name = _schemaIndex == 1 ? b2bQName : NSName.create(b2bQName.toString() + "_" + _schemaIndex);
        _schemaIndex++;
        return name;
    }

    /**
     * Drops the schemas that got no component.
     */
    public void cleanupURISchemaPairs()
    {
        // Keys are gathered first and removed afterwards, so the table is not changed while it is
        // enumerated.
        Vector empty = new Vector();
        for (Enumeration e = uriSchemaPairs.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            if (((Schema) uriSchemaPairs.get(key)).isEmpty())
            {
                empty.addElement(key);
            }
        }
        for (int i = 0; i < empty.size(); i++)
        {
            uriSchemaPairs.remove(empty.elementAt(i));
        }
    }

    /**
     * Collects the schemas made, ordered by schema name when they have names.
     */
    public void createSchemaArray()
    {
        Vector v = new Vector();
        for (Enumeration e = uriSchemaPairs.elements(); e.hasMoreElements(); )
        {
            Schema s = (Schema) e.nextElement();
            // Empty schemas are left out here as well, whether or not cleanupURISchemaPairs ran.
            if (!s.isEmpty())
            {
                v.addElement(s);
            }
        }
        schemaArray = new NSSchema[v.size()];
        v.copyInto(schemaArray);
        // Hashtable order is arbitrary, so sorting fixes which schema comes first; names compare
        // as text, so x_10 sorts before x_2.
        java.util.Arrays.sort(schemaArray, (a, b) -> {
            NSName na = a.getNSName(), nb = b.getNSName();
            if (na == null || nb == null) return 0;
            return na.toString().compareTo(nb.toString());
        });
    }

    /**
     * Namespace URI to prefix pairs of the namespaces declared in the source.
     */
    protected IData createURIReferencePrefixPairs()
    {
        IData pairs = IDataFactory.create();
        IDataCursor c = pairs.getCursor();
        for (Enumeration e = prefixURIPairs.keys(); e.hasMoreElements(); )
        {
            String prefix = (String) e.nextElement();
            // The table is inverted: the URI becomes the key and the prefix the value, with "" for
            // the default namespace.
            c.insertAfter((String) prefixURIPairs.get(prefix), prefix);
        }
        c.destroy();
        return pairs;
    }

    /**
     * The result of the compile: isSuccessful, the name of the first schema, the schemas when
     * they are to be returned or are transient, the errors and warnings, and the namespace URI to
     * prefix pairs.
     */
    public Values packageResults()
    {
        Values results = new Values();
        results.put(KEY_IS_SUCCESSFUL, Boolean.valueOf(isSuccessful()));
        if (schemaArray == null)
        {
            createSchemaArray();
        }
        // The reported name is that of the first schema after sorting; when that schema has no
        // name, no schemaName is given.
        if (schemaArray.length > 0 && schemaArray[0].getNSName() != null)
        {
            results.put(KEY_SCHEMA_NAME, schemaArray[0].getNSName().toString());
        }
        if (returnSchemas || createTransientSchemas)
        {
            results.put(KEY_SCHEMA_ARRAY, schemaArray);
        }
        // The errors and warnings keys are present only when they hold at least one entry.
        if (!errors.isEmpty())
        {
            Values[] e = new Values[errors.size()];
            errors.copyInto(e);
            results.put(KEY_ERRORS, e);
        }
        if (!warnings.isEmpty())
        {
            Values[] w = new Values[warnings.size()];
            warnings.copyInto(w);
            results.put(KEY_WARNINGS, w);
        }
        results.put(KEY_URI_REFERENCE_PREFIX_PAIRS, createURIReferencePrefixPairs());
        return results;
    }
}
