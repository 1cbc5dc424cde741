package com.wm.lang.schema.xsd;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Compiles XML Schema documents into schemas (one per target namespace) with their types,
 * elements and attributes. The schema document and the documents it includes, imports and
 * redefines are loaded first; then the passes of the expression table (SLAVE) run over every
 * document: redefine and rename (when there are redefinitions), symbolize (names of types,
 * groups and declarations), prepare (model and attribute groups) and translate (the schema
 * components). The result is that of DTDCompiler: isSuccessful, errors, warnings, the schemas.
 * The namespace compiled into is given the schema of the built-in types first (BuiltIns.install),
 * so that the compiled schemas' references to them resolve.
 */
public class XSDCompiler
{
    /** The handlers of the schema elements of every XML Schema namespace. */
    public static final Expressions SLAVE = Expressions.create();

    /** Traces the compile on standard output; property watt.core.schema.xsd.diagnostics. */
    public static boolean _diagnostics = Boolean.getBoolean("watt.core.schema.xsd.diagnostics");

    /** Namespace of the types the server itself defines; references to it become unqualified. */
    public static final Name WEBM_DEFAULT_NAMESPACE = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;

    /**
     * Local names only. The namespace of the top document's root is checked separately, against
     * Expression.XSD_NS.
     */
    static final Name SCHEMA = Name.create("schema");
    static final Name INCLUDE = Name.create("include");
    static final Name IMPORT = Name.create("import");
    static final Name REDEFINE = Name.create("redefine");
    static final Name SCHEMA_LOCATION = Name.create("schemaLocation");

    private XSDCompiler()
    {
    }

    /**
     * Compiles schema text. Relative schema locations of its includes, imports and redefines
     * cannot be resolved.
     *
     * @param ns the namespace the schemas are made in
     * @param pkg their package
     * @param name the name of the first schema, later ones get _2, _3...; null for none
     * @param xsdSource the schema document
     * @param isTransient make transient schemas, neither registered nor saved
     * @param returnSchemas put the schemas into the result
     * @param locale locale of the messages
     */
    public static Values compile(Namespace ns, NSPackage pkg, NSName name, String xsdSource,
                                 boolean isTransient, boolean returnSchemas, Locale locale)
        throws IOException, WMDocumentException
    {
        Document doc = new Document(xsdSource, null, null, true, true);
        // With a null location, resolve returns each schemaLocation unchanged, so relative
        // locations cannot be loaded.
        return compile(ns, pkg, name, doc, null, isTransient, returnSchemas, locale, false);
    }

    /**
     * Compiles the schema document at a URL; see compile.
     */
    public static Values compileUsingURL(Namespace ns, NSPackage pkg, NSName name, String url,
                                         boolean isTransient, boolean returnSchemas, Locale locale)
        throws IOException, WMDocumentException
    {
        Document doc = XmlUtil.urlToDocument(url);
        return compile(ns, pkg, name, doc, url, isTransient, returnSchemas, locale, false);
    }

    /**
     * Compiles a parsed schema document found at usage (null when it has no location); isXml
     * makes schemas for XML document types.
     */
    public static Values compile(Namespace ns, NSPackage pkg, NSName name, Document doc, String usage,
                                 boolean isTransient, boolean returnSchemas, Locale locale, boolean isXml)
        throws WMDocumentException
    {
        XSDWorkspace ws = new XSDWorkspace();
        ws.ns = ns;
        ws.pkg = pkg;
        ws.b2bQName = name;
        ws.createTransientSchemas = isTransient;
        ws.returnSchemas = returnSchemas;
        ws.locale = locale;
        ws.verbose = _diagnostics;
        ws.setXml(isXml);

        ElementNode root = doc.getFirstElement();
        // Anything but a schema element of an XML Schema namespace is reported as XSDC-013, and
        // the result has no schemas.
        if (root == null || !SCHEMA.equals(root.getLocalNameWm()) || root.getNamespaceUri() == null
            || !Expression.XSD_NS.contains(root.getNamespaceUri().toString()))
        {
            ws.addError(null, root != null ? Expression.getSourceForNode(root) : null, "XSDC-013",
                new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, ""));
            return ws.packageResults();
        }

        if (ns != null)
        {
            // Must come before the passes so references to built-in types resolve. It is skipped
            // when there is no namespace.
            BuiltIns.current().install(ns);
        }
        List<SchemaInfoset> infosets = new ArrayList<SchemaInfoset>();
        Map<String, SchemaInfoset> loaded = new HashMap<String, SchemaInfoset>();
        // The document is called "schema" when it has no location. loaded only holds it when usage
        // is given.
        load(new XSDSource(usage != null ? usage : "schema", root), null, usage, infosets, loaded, ws);
        // Depth-first load order, including documents before those they name. Every pass walks the
        // documents in this order.
        ws.siss = infosets.toArray(new SchemaInfoset[0]);

        List<String> packaged = new ArrayList<String>();
        for (SchemaInfoset sis : ws.siss)
        {
            String tns = sis.getTargetNamespace();
            // schemaMap is static and shared. Only namespaces absent from it are added and
            // remembered, so the finally removes just this compile's entries, even when a pass
            // throws.
            if (tns != null && !XSDSourcePackagerHack.schemaMap.containsKey(tns))
            {
                XSDSourcePackagerHack.schemaMap.put(tns, sis.getSource().getUsage());
                packaged.add(tns);
            }
        }
        try
        {
            runPasses(ws);
        }
        finally
        {
            for (String tns : packaged)
            {
                XSDSourcePackagerHack.schemaMap.remove(tns);
            }
        }

        ws.cleanupURISchemaPairs();
        ws.createSchemaArray();
        // Schemas are registered only when they are not transient, the compile succeeded and there
        // is a namespace.
        if (!ws.createTransientSchemas && ws.isSuccessful() && ns != null)
        {
            for (Enumeration e = ws.uriSchemaPairs.elements(); e.hasMoreElements(); )
            {
                NSSchema schema = (NSSchema) e.nextElement();
                try
                {
                    // A name clash in the namespace is ignored; the schema still goes to
                    // SchemaRegistry.
                    ns.registerSchema(schema);
                }
                catch (NSException ignore)
                {
                    // a schema of that name is there already; the registry still gets this one
                }
                SchemaRegistry.register(schema);
            }
        }
        return ws.packageResults();
    }

    private static void runPasses(XSDWorkspace ws) throws WMDocumentException
    {
        SchemaInfoset[] siss = ws.siss;

        // The redefine and rename passes run only when load found a redefine element in some
        // document.
        boolean redefines = false;
        for (SchemaInfoset sis : siss)
        {
            redefines |= sis.getSource().containsRedefine();
        }
        if (redefines)
        {
            // Maps each document's location to its index in siss.
            HashMap<String, Integer> fileIndex = new HashMap<String, Integer>();
            for (int i = 0; i < siss.length; i++)
            {
                fileIndex.put(siss[i].getSource().getUsage(), Integer.valueOf(i));
            }
            ws.setFileIndex(fileIndex);
            for (SchemaInfoset sis : siss)
            {
                if (sis.getSource().containsRedefine())
                {
                    ws.pushCurrent(sis);
                    // Redefine runs before rename, and both before symbolize, so the symbols are
                    // collected under the final names.
                    SLAVE.redefine(sis.getSchema(), ws, null);
                    ws.popCurrent();
                }
            }
            // renaming a redefined document can queue the documents it redefines in turn
            ArrayList<SchemaInfoset> queue = new ArrayList<SchemaInfoset>();
            ws.setRenameFileList(queue);
            for (SchemaInfoset sis : siss)
            {
                // markProcessed keeps a document from being queued twice, here or by rename.
                if (sis.isRedefineTarget() && !sis.isProcessed())
                {
                    sis.markProcessed();
                    queue.add(sis);
                }
            }
            // Loops by index and reads size() each time, because rename can append to the queue
            // during the loop.
            for (int i = 0; i < queue.size(); i++)
            {
                SchemaInfoset sis = queue.get(i);
                ws.pushCurrent(sis);
                SLAVE.rename(sis.getSchema(), ws, null);
                ws.popCurrent();
            }
        }

        // Each pass covers every document before the next one starts. Symbolize has therefore seen
        // all names before prepare or translate looks any up, whatever the document order.
        for (SchemaInfoset sis : siss)
        {
            ws.pushCurrent(sis);
            SLAVE.symbolize(sis.getSchema(), ws, null);
            ws.popCurrent();
        }
        for (SchemaInfoset sis : siss)
        {
            ws.pushCurrent(sis);
            // Each document starts from an empty Space.
            SLAVE.prepare(sis.getSchema(), ws, new Space(), null);
            ws.popCurrent();
        }
        for (SchemaInfoset sis : siss)
        {
            // The schema for the document's target namespace, which may be null, is set up before
            // its translate.
            ws.setupSchema(sis.getTargetNamespace(), ws.schemaDomain, ws.isXml());
            ws.pushCurrent(sis);
            SLAVE.translate(sis.getSchema(), ws, new Space(), null);
            ws.popCurrent();
        }
    }

    /**
     * Adds a document and, depth first, the documents its include, import and redefine elements
     * name, each location once. A document that cannot be loaded is reported and left out.
     */
    private static void load(XSDSource source, String chameleonNS, String location, List<SchemaInfoset> infosets,
                             Map<String, SchemaInfoset> loaded, XSDWorkspace ws) throws WMDocumentException
    {
        SchemaInfoset sis = new SchemaInfoset(source, chameleonNS);
        // Added before its children, so siss lists includers first.
        infosets.add(sis);
        if (location != null)
        {
            // Entered before the children are loaded, so a document that includes its includer
            // stops at the loaded check.
            loaded.put(location, sis);
        }

        for (Node child = source.getSchema().getFirstChildWm(); child != null; child = child.getNextSiblingWm())
        {
            // Only elements (node type 1) are looked at.
            if (child.getNodeType() != 1)
            {
                continue;
            }
            ElementNode e = (ElementNode) child;
            Name kind = e.getLocalNameWm();
            boolean isInclude = INCLUDE.equals(kind);
            boolean isRedefine = REDEFINE.equals(kind);
            // Only the local name is checked, not the namespace of the child.
            if (!isInclude && !isRedefine && !IMPORT.equals(kind))
            {
                continue;
            }
            if (isRedefine)
            {
                // Set even when the redefine has no schemaLocation or its document cannot be
                // loaded.
                source.setContainsRedefine(true);
            }
            String schemaLocation = e.getAttributeValue(null, SCHEMA_LOCATION);
            if (schemaLocation == null)
            {
                continue;
            }
            String resolved = resolve(location, schemaLocation);
            // A location already loaded is skipped, so each document enters siss once.
            SchemaInfoset known = loaded.get(resolved);
            if (known != null)
            {
                continue;
            }
            Document doc;
            try
            {
                doc = XmlUtil.urlToDocument(resolved);
            }
            catch (Exception ex)
            {
                // A failed load is reported as XSDC-021 with the resolved location and the
                // exception text. The remaining children are still loaded.
                ws.addError(null, Expression.getSourceForNode(e), "XSDC-021",
                    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_LOAD_SCHEMA,
                        "", new Object[] { resolved, ex.toString() }));
                continue;
            }
            ElementNode root = doc.getFirstElement();
            // Unlike the top document, a loaded root is checked by local name only, and a mismatch
            // is skipped without an error.
            if (root == null || !SCHEMA.equals(root.getLocalNameWm()))
            {
                continue;
            }
            XSDSource included = new XSDSource(resolved, root);
            if (isRedefine)
            {
                // The redefine path is built from the includer's location and the raw
                // schemaLocation, not the resolved one.
                included.setRedefPath(XSDSource.redefSubpathName(source.getUsage(), schemaLocation));
            }
            // Include and redefine pass this document's target namespace on as the chameleon
            // namespace; import passes none. A chameleon document hands on the namespace it took,
            // so chains keep it.
            load(included, isInclude || isRedefine ? sis.getTargetNamespace() : null, resolved, infosets, loaded, ws);
        }
    }

    /**
     * A schema location resolved against the location of the document naming it.
     */
    static String resolve(String base, String location)
    {
        try
        {
            // A relative location is resolved against the base: base "dir/main.xsd" with
            // "types.xsd" gives "dir/types.xsd". An absolute location, or one with no base, is
            // returned unchanged.
            URI loc = new URI(location);
            if (loc.isAbsolute() || base == null)
            {
                return location;
            }
            return new URI(base).resolve(loc).toString();
        }
        catch (Exception e)
        {
            // A location that is no valid URI, such as one with spaces, is returned unchanged.
            return location;
        }
    }
}
