package com.wm.lang.schema.xsd;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in simple types of the XML Schema namespaces the compiler reads (1999, 2000/08,
 * 2000/10 and 2001), each with the type it derives from, so that a type's ancestors can be
 * listed. A derived type also has the facets XML Schema restricts its base by, so that the
 * datatype can be made ({@link #createType}); {@link #install} gives a namespace the schema of
 * the 2001 built-in types its type references resolve to.
 */
public class BuiltIns
{
    private static final String[] NAMESPACES = {
        "http://www.w3.org/1999/XMLSchema",
        "http://www.w3.org/2000/08/XMLSchema",
        "http://www.w3.org/2000/10/XMLSchema",
        "http://www.w3.org/2001/XMLSchema",
    };

    /** Name of the schema node install puts into a namespace. */
    private static final NSName SCHEMA_NAME = NSName.create("xsd.builtins:XMLSchema");

    /** Marks the item type of a list type in the rows of TYPES. */
    private static final String ITEM_TYPE = "itemType";

    /**
     * Type name, base type name (null for the root of the simple types), then pairs of facet
     * name and value, or the item type of a list.
     */
    private static final String[][] TYPES = {
        {"anySimpleType", null},
        {"anyAtomicType", "anySimpleType"},
        {"string", "anySimpleType"}, {"boolean", "anySimpleType"}, {"float", "anySimpleType"},
        {"double", "anySimpleType"}, {"decimal", "anySimpleType"}, {"duration", "anySimpleType"},
        {"dateTime", "anySimpleType"}, {"time", "anySimpleType"}, {"date", "anySimpleType"},
        {"gYearMonth", "anySimpleType"}, {"gYear", "anySimpleType"}, {"gMonthDay", "anySimpleType"},
        {"gDay", "anySimpleType"}, {"gMonth", "anySimpleType"}, {"hexBinary", "anySimpleType"},
        {"base64Binary", "anySimpleType"}, {"anyURI", "anySimpleType"}, {"QName", "anySimpleType"},
        {"NOTATION", "anySimpleType"},
        {"normalizedString", "string", "whiteSpace", "replace"},
        {"token", "normalizedString", "whiteSpace", "collapse"},
        {"language", "token", "pattern", "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*"},
        {"NMTOKEN", "token", "pattern", "\\c+"},
        {"NMTOKENS", "anySimpleType", ITEM_TYPE, "NMTOKEN", "minLength", "1"},
        {"Name", "token", "pattern", "\\i\\c*"},
        {"NCName", "Name", "pattern", "[\\i-[:]][\\c-[:]]*"},
        {"ID", "NCName"}, {"IDREF", "NCName"},
        {"IDREFS", "anySimpleType", ITEM_TYPE, "IDREF", "minLength", "1"},
        {"ENTITY", "NCName"},
        {"ENTITIES", "anySimpleType", ITEM_TYPE, "ENTITY", "minLength", "1"},
        {"integer", "decimal", "fractionDigits", "0", "pattern", "[\\-+]?[0-9]+"},
        {"nonPositiveInteger", "integer", "maxInclusive", "0"},
        {"negativeInteger", "nonPositiveInteger", "maxInclusive", "-1"},
        {"long", "integer", "minInclusive", "-9223372036854775808", "maxInclusive", "9223372036854775807"},
        {"int", "long", "minInclusive", "-2147483648", "maxInclusive", "2147483647"},
        {"short", "int", "minInclusive", "-32768", "maxInclusive", "32767"},
        {"byte", "short", "minInclusive", "-128", "maxInclusive", "127"},
        {"nonNegativeInteger", "integer", "minInclusive", "0"},
        {"unsignedLong", "nonNegativeInteger", "maxInclusive", "18446744073709551615"},
        {"unsignedInt", "unsignedLong", "maxInclusive", "4294967295"},
        {"unsignedShort", "unsignedInt", "maxInclusive", "65535"},
        {"unsignedByte", "unsignedShort", "maxInclusive", "255"},
        {"positiveInteger", "nonNegativeInteger", "minInclusive", "1"},
        {"yearMonthDuration", "duration"}, {"dayTimeDuration", "duration"},
        {"dateTimeStamp", "dateTime", "explicitTimezone", "required"},
    };

    /** Type name and base type name of the types only the earlier drafts (not 2001) have. */
    private static final String[][] DRAFT_TYPES = {
        {"binary", "anySimpleType"}, {"uriReference", "anySimpleType"}, {"real", "anySimpleType"},
        {"timeInstant", "anySimpleType"}, {"timeDuration", "anySimpleType"},
        {"recurringDuration", "anySimpleType"}, {"timePeriod", "recurringDuration"},
        {"month", "timePeriod"}, {"year", "timePeriod"}, {"century", "timePeriod"},
        {"recurringDate", "recurringDuration"}, {"recurringDay", "recurringDuration"},
    };

    /**
     * The maps are filled in the constructor and no method changes them afterwards, so all callers
     * share this one instance.
     */
    private static final BuiltIns CURRENT = new BuiltIns();

    private final Map<QName, QName> _bases = new HashMap<QName, QName>();
    private final Map<String, String[]> _rows = new HashMap<String, String[]>();

    private BuiltIns()
    {
        for (String ns : NAMESPACES)
        {
            // Every namespace but 2001 counts as a draft and gets DRAFT_TYPES as well.
            boolean draft = !W3CNamespaces.SCHEMA_2001.equals(ns);
            // For 2001 the second table is empty, so only TYPES is entered.
            for (String[][] table : new String[][][] { TYPES, draft ? DRAFT_TYPES : new String[0][] })
            {
                for (String[] t : table)
                {
                    // Bases are qualified with the type's own namespace, so a chain never leaves
                    // it. anySimpleType is stored with a null base.
                    _bases.put(QName.create(ns, t[0]), t[1] != null ? QName.create(ns, t[1]) : null);
                }
            }
        }
        // Rows are keyed by local name and shared by all namespaces. Draft-only types have no row.
        for (String[] t : TYPES)
        {
            _rows.put(t[0], t);
        }
    }

    /**
     * The table of built-in types.
     */
    public static BuiltIns current()
    {
        return CURRENT;
    }

    public boolean containsKey(QName name)
    {
        // Uses containsKey rather than get() != null, because anySimpleType maps to null yet is a
        // built-in type.
        return name != null && _bases.containsKey(name);
    }

    /**
     * The ancestors of a built-in type, nearest first, up to anySimpleType; an empty array for
     * anySimpleType and null for a name that is no built-in type.
     */
    public QName[] getTypeHeirarchy(QName name)
    {
        if (!containsKey(name))
        {
            return null;
        }
        List<QName> ancestors = new ArrayList<QName>();
        // Follows the bases until one is null. For byte: short, int, long, integer, decimal,
        // anySimpleType.
        for (QName base = _bases.get(name); base != null; base = _bases.get(base))
        {
            ancestors.add(base);
        }
        // Empty for anySimpleType, whose base is null.
        return ancestors.toArray(new QName[0]);
    }

    /**
     * A new datatype for a built-in type, named and with its ancestors as type hierarchy: the
     * datatype of that name when the datatypes have one (the primitive types), otherwise one
     * restricted from its base by the type's facets, or a list of its item type. Null for a name
     * that is no built-in type or one no datatype stands for (names of the earlier drafts).
     */
    public SimpleType createType(QName name)
    {
        // A draft-only name such as timeInstant has a base but no row, so it gets null here.
        String[] row = containsKey(name) ? _rows.get(name.getNCName()) : null;
        if (row == null)
        {
            return null;
        }
        SimpleType type;
        try
        {
            // Datatype.create throws NSException for a name it has no datatype for; such a type is
            // built from its row instead.
            type = Datatype.create(row[0]);
        }
        catch (NSException notADatatype)
        {
            // May be null. Then the type is not named and no hierarchy is set.
            type = derive(name.getNamespace(), row);
        }
        if (type != null)
        {
            // Only the local name is set; the namespace is not kept on the type.
            type.setName(row[0]);
            HashSet ancestors = new HashSet();
            for (QName ancestor : getTypeHeirarchy(name))
            {
                ancestors.add(ancestor);
            }
            type.setTypeHeirarchy(ancestors);
        }
        return type;
    }

    private SimpleType derive(String namespace, String[] row)
    {
        // A list row holds the item type at index 3 and its facets from index 4, as in
        // {"NMTOKENS", "anySimpleType", ITEM_TYPE, "NMTOKEN", "minLength", "1"}.
        boolean isList = row.length > 2 && ITEM_TYPE.equals(row[2]);
        // Builds the base with createType. This recurses up the chain until Datatype.create knows
        // a name, and a null anywhere on the way makes this type null too.
        SimpleType base = isList ? null : createType(QName.create(namespace, row[1]));
        if (!isList && base == null)
        {
            return null;
        }
        try
        {
            SimpleType type = isList ? new WmList((Datatype) createType(QName.create(namespace, row[3])))
                                     : SimpleTypeUtil.deriveFrom(base);
            List<Constraint> facets = new ArrayList<Constraint>();
            // Pairs start after the name and base. For integer that is indices 2 to 5:
            // fractionDigits 0, then the pattern. A last entry without a value is skipped.
            for (int i = isList ? 4 : 2; i + 1 < row.length; i += 2)
            {
                facets.add(Constraint.create(row[i], new String[] { row[i + 1] }, false, null, null));
            }
            // A row without facets, such as ID, gets an empty array.
            type.setConstraints(facets.toArray(new Constraint[0]));
            return type;
        }
        catch (NSException e)
        {
            // A facet or derivation that fails leaves the type out, as null.
            return null;
        }
    }

    /**
     * Makes the 2001 built-in types resolvable in a namespace: unless a schema of the XML Schema
     * namespace is registered and found there already, a schema holding every built-in type
     * (node {@link #SCHEMA_NAME}) is put into the namespace and registered.
     */
    public synchronized void install(Namespace ns)
    {
        // Any registered name for the 2001 namespace that is a schema in this namespace means the
        // types resolve already. The lock keeps two compiles from both finding none and both
        // creating one.
        NSName[] registered = SchemaRegistry.resolve(W3CNamespaces.SCHEMA_2001);
        for (int i = 0; registered != null && i < registered.length; i++)
        {
            NSNode node = ns.getNode(registered[i]);
            if (node instanceof NSSchema)
            {
                return;
            }
        }
        // Created with no package.
        NSSchema schema = NSSchema.create(ns, null, SCHEMA_NAME);
        try
        {
            schema.setTargetNamespace(W3CNamespaces.SCHEMA_2001);
            for (String[] row : TYPES)
            {
                // Installs only the 2001 namespace's types; a type whose createType is null is
                // left out.
                SimpleType type = createType(QName.create(W3CNamespaces.SCHEMA_2001, row[0]));
                if (type != null)
                {
                    schema.put(type);
                }
            }
            // If the namespace refuses the schema, the method returns before
            // SchemaRegistry.register, so the registry only gets a schema the namespace holds.
            ns.registerSchema(schema);
        }
        catch (Exception e)
        {
            // the namespace refuses the node (another node has its name): the types stay unresolved
            return;
        }
        SchemaRegistry.register(schema);
    }
}
