package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ContentParticleSet;
import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Static entry points for turning a DTD, given as text or as a URL, into schemas. Every overload
 * funnels into one private compile, which fills a fresh CompilerWorkspace, so calls share no state
 * except the lazily built expression table.
 */
public class DTDCompiler
{

  /**
   *  Compiles the DTD at the given URL into transient schemas.
   */
  public static final NSSchema[] compileIntoTransientSchemas (
    Namespace ns,
    String    urlString
  )
  throws WMDocumentException, IOException, Exception
  {
	// The URL variant always passes null package, qualified name and prefix and asks for
	// transient, returned schemas, so nothing is registered in the namespace.
	com.wm.util.Values results;
	DTD dtd = constructDTDUsingURL (urlString);
    // A document without a DTD gives null here; fail early instead of passing null into compile.
    if (dtd == null) {
	    throw new WMDocumentException(GenMessageBundle.class, GenMessageBundle.MESSAGE_DTD_NOTFOUND, "");
    }
	results = compile(ns, null, null, null, dtd, true, true);

	// On failure the whole result set is flattened into the exception text by format, so callers
	// get errors and warnings as one message.
	boolean successful = results.getBoolean("isSuccessful");

	if (successful) {
	  return (NSSchema [])results.get("schemaArray");
    }

    throw new Exception(format(results));
  }


  /**
   * Renders a result Values as text: the optional message, a SUCCESSFUL or FAILED banner, then
   * each error and warning entry as key/value lines. Key order follows the Values enumeration.
   */
  private static final String format (Values results) {
	  StringBuffer s = new StringBuffer();

	  String msg = results.getString("message");
	  if (msg != null) {
	   s.append(results.getString("message")).append('\n');
	  };

	  boolean result;
	  // isValid takes precedence over isSuccessful when both are present.
	  if (results.containsKey("isValid")) {
	    result = results.getBoolean("isValid");
	  } else {
	    result = results.getBoolean("isSuccessful");
	  }

	  if (result) {
		  s.append("SUCCESSFUL ------- \n");
	  } else {
	  	  s.append("FAILED --------- \n");
	  }

	  Values[] errors = results.getValuesArray("errors");
	  if (errors != null){
		  for (int i =0; i< errors.length; i++)
		  {
			  s.append("ERROR[" + i + "]\n");
			  Values err = errors[i];
			  for (Enumeration e = err.keys() ; e.hasMoreElements() ;) {
			     String key = (String)e.nextElement();
			     s.append("\t" +key + ": " + err.get(key) + "\n");
			  }
			  s.append('\n');
		  }

	  }

	  Values[] warnings = results.getValuesArray("warnings");
	  if (warnings != null){
		  for (int i =0; i< warnings.length; i++)
		  {
			  s.append("WARNINGS [" + i + "]\n");
			  Values err = warnings[i];
			  for (Enumeration e = err.keys() ; e.hasMoreElements() ;) {
			     String key = (String)e.nextElement();
			     s.append("\t" +key + ": " + err.get(key) + "\n");
			  }
			  s.append('\n');
		  }

	  }

	  return s.toString();
  }


  /**
   *  This method compiles a DTD into a schema.
   *
   *@param  p_ns            Namespace
   *@param  p_pkg           package of the schema
   *@param  p_b2BQName      qualified name of b2b
   *@param  p_nsPrefix      target namespace
   *@param  p_dtdString text of DTD to be compiled
   *@return                 Values object containing the schema and other
   *      information
   *
   *@throws  WMDocumentException
   *@throws  IOException
   */
  public static final Values compile (Namespace p_ns, NSPackage p_pkg, NSName p_b2BQName, String p_nsPrefix, String p_dtdString)
         throws IOException, WMDocumentException
  {
  // Defaults to the JVM default locale and no origin URI, so the schemas stay modifiable after
  // formalize.
  return compile(p_ns, p_pkg, p_b2BQName, p_nsPrefix, p_dtdString, Locale.getDefault(), null);
  }


  /**
   *  This method compiles a DTD into a schema.
   *
   *  @param p_ns Namespace
   *  @param p_pkg package of the schema
   *  @param p_b2BQName qualified name of b2b
   *  @param p_nsPrefix target namespace
   *  @param p_dtdString text of DTD to be compiled
   *  @param p_locale Locale
   *  @param p_originURI origin URI set on the generated schemas
   *  @return Values object containing the schema
   *  @throws IOException
   *  @throws WMDocumentException
   */
  public static final Values compile(Namespace p_ns, NSPackage p_pkg, NSName p_b2BQName, String p_nsPrefix, String p_dtdString, Locale p_locale, String p_originURI)
    throws IOException, WMDocumentException {
    // Non-transient and schemas not returned: the generated schemas are registered through
    // formalize.
    return compile(p_ns, p_pkg, p_b2BQName, p_nsPrefix, p_dtdString, false, false, p_locale, p_originURI);
  }


 /**
  *  This method compiles a DTD into a schema.
  *
  *@param  ns               Namespace
  *@param  pkg              package of the schema
  *@param  b2BQName         qualified name of b2b
  *@param  nsPrefix         target namespace
  *@param  p_dtdString text of DTD to be compiled
  *@param  isTransient    flag specifying whether to create or update schema
  *      or create transient schemas
  *@param  returnSchemas    whether the schemas are returned in the results
  *@return                  Values object containing the schema
  *@throws  WMDocumentException
  *@throws  IOException
  */
 public static final Values compile (Namespace ns, NSPackage pkg, NSName b2BQName, String nsPrefix, String p_dtdString, boolean isTransient, boolean returnSchemas)
         throws IOException, WMDocumentException
 {
   return compile(ns, pkg, b2BQName, nsPrefix, p_dtdString, isTransient, returnSchemas, Locale.getDefault(), null);
 }


 /**
  *  This method compiles a DTD into a schema.
  *
  *  @param ns Namespace
  *  @param pkg package of the schema
  *  @param b2BQName qualified name of b2b
  *  @param nsPrefix target namespace
  *  @param p_dtdString text of DTD to be compiled
  *  @param isTransient flag specifying whether to create or update schema or create transient schemas
  *  @param returnSchemas whether the schemas are returned in the results
  *  @param locale Locale
  *  @param p_originURI origin URI set on the generated schemas
  *  @return Values object containing the schema
  *  @throws WMDocumentException
  *  @throws IOException
  */
  public static final Values compile (Namespace ns, NSPackage pkg, NSName b2BQName, String nsPrefix, String p_dtdString, boolean isTransient, boolean returnSchemas, Locale locale, String p_originURI)
         throws IOException, WMDocumentException
 {
   DTD dtd = constructDTD(p_dtdString);
   if (dtd == null) {
     throw new WMDocumentException(GenMessageBundle.class, GenMessageBundle.MESSAGE_DTD_NOTFOUND, "");
   }
   return compile(ns, pkg, b2BQName, nsPrefix, dtd, isTransient, returnSchemas, locale, p_originURI);
 }

  /**
   *  This method compiles a DTD into a schema.
   *
   *@param  ns               Namespace
   *@param  pkg              package of the schema
   *@param  b2BQName         qualified name of b2b
   *@param  nsPrefix         target namespace
   *@param  url              URL of the DTD to be compiled
   *@return                  Values object containing the schema
   *@throws  WMDocumentException
   *@throws  IOException
   */
  public static final Values compileUsingURL (Namespace ns, NSPackage pkg, NSName b2BQName, String nsPrefix, String url)
          throws IOException, WMDocumentException
  {
  	return compileUsingURL(ns, pkg, b2BQName, nsPrefix, url, Locale.getDefault(), null);
  }


  /**
   *  This method compiles a DTD into a schema.
   *
   *@param p_ns                Namespace
   *@param p_pkg               package of the schema
   *@param p_b2BQName          qualified name of b2b
   *@param p_nsPrefix          target namespace
   *@param p_urlString         URL of the DTD to be compiled
   *@param p_locale            Locale
   *@param p_originURI         origin URI set on the generated schemas
   *@return                    Values object containing the schema
   *@throws  WMDocumentException
   *@throws  IOException
   */
  public static final Values compileUsingURL (Namespace p_ns,
                                              NSPackage p_pkg,
                                              NSName p_b2BQName,
                                              String p_nsPrefix,
                                              String p_urlString,
                                              Locale p_locale,
                                              String p_originURI) throws IOException, WMDocumentException
  {
    DTD dtd = constructDTDUsingURL(p_urlString);
    if (dtd == null) {
      throw new WMDocumentException(GenMessageBundle.class, GenMessageBundle.MESSAGE_DTD_NOTFOUND, "");
    }
    return compile(p_ns, p_pkg, p_b2BQName, p_nsPrefix, dtd, false, false, p_locale, p_originURI);
  }


  /**
   *  This method compiles a DTD into a schema.
   *
   *@param  ns               Namespace
   *@param  pkg              package of the schema
   *@param  b2BQName         qualified name of b2b
   *@param  nsPrefix         target namespace
   *@param  dtd              DTD to be compiled
   *@param  isTransient    flag specifying whether to create or update schema
   *      or create transient schemas
   *@param  returnSchemas    whether the schemas are returned in the results
   *@return                  Values object containing the schema
   *@throws  WMDocumentException
   *@throws  IOException
   */
  private static final Values compile (Namespace ns, NSPackage pkg, NSName b2BQName, String nsPrefix, DTD dtd, boolean isTransient, boolean returnSchemas)
         throws IOException, WMDocumentException
  {
	return compile(ns, pkg, b2BQName, nsPrefix, dtd, isTransient, returnSchemas, Locale.getDefault(), null);
  }

  /**
   *  This method compiles a DTD into a schema.
   *
   *@param  ns               Namespace
   *@param  pkg              package of the schema
   *@param  b2BQName         qualified name of b2b
   *@param  nsPrefix         target namespace
   *@param  dtd              DTD to be compiled
   *@param  isTransient    flag specifying whether to create or update schema
   *      or create transient schemas
   *@param  returnSchemas    whether the schemas are returned in the results
   *@param  locale                   locale used in error messages
   *@param  p_originURI      origin URI set on the generated schemas
   *@return                  Values object containing the schema
   *@throws  WMDocumentException
   *@throws  IOException
   */
   private static final Values compile (Namespace ns, NSPackage pkg, NSName b2BQName, String nsPrefix, DTD dtd, boolean isTransient, boolean returnSchemas, Locale locale, String p_originURI)
          throws IOException, WMDocumentException
  {
    // The order matters: namespace declarations from attributes must be collected before any
    // translation uses them, the schema array is built after all definitions are translated, and
    // pairs are cleaned up before formalize enumerates them.
    CompilerWorkspace workspace = new CompilerWorkspace();
    workspace.ns = ns;
    workspace.pkg = pkg;
    workspace.b2bQName = b2BQName;
    workspace.targetNS = nsPrefix;
    workspace.createTransientSchemas = isTransient;
    workspace.returnSchemas = returnSchemas;
    workspace.locale = locale;
    collectNSDecls(dtd, workspace);
    generateSchema(dtd, workspace);
    workspace.createSchemaArray();
    workspace.cleanupURISchemaPairs();
    // Transient schemas are never registered in the namespace or the schema registry.
    if(!workspace.createTransientSchemas)
    {
        formalize(ns, workspace.uriSchemaPairs.elements(), p_originURI);
    }
    return workspace.packageResults();
  }

  /**
   *@param  url              URL of the document that contains the DTD.
   *@return                  the constructed DTD object
   *@throws  IOException
   *@throws  WMDocumentException
   */
  static final DTD constructDTDUsingURL (String url)
          throws IOException, WMDocumentException
  {
    Document dtdDoc = XmlUtil.urlToDocument(url);
    return dtdDoc.getDTD();
  }

  /**
  *@param  p_dtdString        text that contains the DTD.
  *@return                  the constructed DTD object
  *@throws  IOException
  *@throws  WMDocumentException
  */
  static final DTD constructDTD (String p_dtdString)
          throws IOException, WMDocumentException
  {
    Document v_dtdDoc = new Document(p_dtdString, null, null, true, true);
    return v_dtdDoc.getDTD();
  }

  /**
   *  Collects any namespace declarations that will need to be included in the
   *  model group of the complex type.
   *
   *@param  dtd  DTD object
   */
  static final void collectNSDecls (DTD dtd, CompilerWorkspace workspace)
  {
    // This is a first pass over the attributes only, so declarations are known even for elements
    // defined later in the DTD.
    Enumeration eDefs = dtd.getElementDefs();
    if (eDefs == null) {
      return;
    }
    while (eDefs.hasMoreElements()) {
      ElementDef elementDef = (ElementDef) eDefs.nextElement();
      if (elementDef == null) {
        continue;
      }
      Enumeration aDefs = elementDef.getAttributeDefs();
      if (aDefs == null) {
        continue;
      }
      while (aDefs.hasMoreElements()) {
        AttributeDef attributeDef = (AttributeDef) aDefs.nextElement();
        if (attributeDef == null) {
          continue;
        }
        getExpression(getDefinitionType(attributeDef)).collectNSDecls(attributeDef, workspace);
      }
    }
  }

  /**
   *  Generates a schema. For each element definition it translates its
   *  attribute definitions, its content particle and the element itself,
   *  then checks for elements that were referenced but not defined.
   *
   *@param  dtd  DTD object
   *@throws  IOException
   */
  static final void generateSchema (DTD dtd, CompilerWorkspace workspace)
          throws IOException, WMDocumentException {
    // A DTD without element definitions is reported as error DTDC-001 rather than thrown; the
    // result still gets packaged.
    Enumeration eDefs = dtd.getElementDefs();
    if (eDefs == null) {
      workspace.addError(null, "DTDC-001", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_EMPTY_DTD, ""));
      return;
    }

    while (eDefs.hasMoreElements()) {
      Object def = eDefs.nextElement();
      if (def == null) {
        continue;
      }
      // Per element, the order is attributes, then content model, then the element itself, so the
      // element translation can pick up the model left in workspace.model.
      Enumeration aDefs = ((ElementDef)def).getAttributeDefs();
      if (aDefs != null) {
        while (aDefs.hasMoreElements()) {
          Object defAttr = (AttributeDef) aDefs.nextElement();
          if (defAttr == null) {
            continue;
          }
          Expression exp = getExpression(getDefinitionType(defAttr));
          exp.translate(defAttr, workspace);
        }
      }
      ContentParticle cp = ((ElementDef)def).getContentParticle();
      processContentParticle(cp, workspace);
      Expression exp = getExpression(getDefinitionType(def));
      exp.translate(def, workspace);
    }
    checkForMissingDefinitions(workspace);
  }

  /**
   *  Processes a content particle
   *
   *@param  cp  Content particle.
   */
  static final void processContentParticle (ContentParticle cp, CompilerWorkspace workspace)
  {
    // An absent content particle leaves a null model, which the element translation then sees.
    if (cp == null) {
      workspace.model = null;
      return;
    }
    Vector models = null;
    int dType = cp.getType();
    // any type other than 0 is a particle set whose children are translated first
    if (dType != 0) {
      models = new Vector();
      Enumeration children = ((ContentParticleSet)cp).getChildren().elements();
      if (children != null) {
        while (children.hasMoreElements()){
          processContentParticle((ContentParticle) children.nextElement(), workspace);
          models.addElement(workspace.model);
        }
      }
    }
    Expression exp = getExpression(getDefinitionType(cp));
    // This overwrites workspace.model with the set's own ComplexModel; the child models gathered
    // above are then attached to it in document order.
    exp.translate(cp, workspace);
    if (dType != 0) {
      ComplexModel cModel = (ComplexModel)workspace.model;
      int size = models.size();
      for (int i = 0; i < size; i++) {
        cModel.addModel((Model)models.elementAt(i));
      }
      models.removeAllElements();
      models = null;
    }
  }

  /**
   *  Adds a warning for each referenced element that has no namespace or is
   *  not defined in its target namespace.
   *
   *@param  workspace  compiler workspace
   */
  static final void checkForMissingDefinitions (CompilerWorkspace workspace)
  {
    if (workspace.elementsToBeDefined.size() == 0) {
      return;
    }
    // An element is warned about (DTDC-004) when its name has no namespace, or when the target
    // namespace does not define it as looked up with kind 1 in the workspace's schema domain.
    Iterator iterator = workspace.elementsToBeDefined.iterator();
    QName elementQName = null;
    String namespace = null;
    while (iterator.hasNext()) {
      elementQName = (QName) iterator.next();
      namespace = elementQName.getNamespace();
      if (namespace == null
          ||
          (namespace != null && !NSSchema.containsInTargetNamespace(workspace.ns, namespace, elementQName.getNCName(), 1, workspace.getSchemaDomain()))) {
        workspace.addWarningWithNS(elementQName, "DTDC-004", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_EMPTY_DTD, ""));
      }
    }
  }

  /**
   *  Sets the origin URI on each schema, marks it not modifiable when an
   *  origin URI is given, and registers it.
   *
   * @param p_ns  package namespace to update
   * @param p_schemas  schemas to register
   * @param p_originURI  origin URI of the schemas
   */
  static final void formalize(Namespace p_ns, Enumeration p_schemas, String p_originURI)
  {
    // A registration conflict reported as NSException is swallowed, and the schema is still put
    // into SchemaRegistry.
    NSSchema aSchema;
	while(p_schemas.hasMoreElements()) {
      aSchema = (NSSchema) p_schemas.nextElement();
      aSchema.setOriginURI(p_originURI);
      // A null origin URI keeps the schema editable; any origin URI locks it.
      if (p_originURI != null){
        aSchema.setModifiable(false);
      }
      try {
        p_ns.registerSchema(aSchema);

      }
      catch (NSException ignore) {}
      SchemaRegistry.register(aSchema);
    }

  }

  /**
   * Built lazily on first use and indexed by the codes from getDefinitionType. The initialization
   * is unsynchronized, so concurrent first calls may each build the table.
   */
  static Expression [] _expressions;

  /**
   *@return    The expressions value
   */

  static final Expression [] getExpressions ()
  {
    if (_expressions == null) {
      _expressions = Expression.createExpressions();
    }
    return _expressions;
  }

  /**
   *@param  dType   definition type used as index into the expressions
   *@return         The expression value
   */
  static final Expression getExpression (int dType)
  {
    Expression[] expressions = getExpressions();
    // Out-of-range codes yield null, and callers dereference the result without checking.
    if (dType >= 0 && dType < expressions.length) {
      return expressions[dType];
    }
    return null;
  }

  /**
   *@param  definition  dom definition
   *@return             The definitionType value
   */
  static final int getDefinitionType (Object definition)
  {
    if (definition == null) {
      return 5;
    }
    if (definition instanceof AttributeDef) {
      AttributeDef attrDef = (AttributeDef) definition;
      Name prefix = attrDef.getNSPrefix();
      Name localName = attrDef.getLocalName();
      // Either an xmlns prefix (xmlns:p) or a bare xmlns local name marks a namespace declaration.
      if ((prefix != null
           && prefix.equals(Expression.KEY_XMLNS))
          ||
          (localName != null
           && localName.equals(Expression.KEY_XMLNS))) {
        return 3;
      }
      return 2;
    }
    else if (definition instanceof ContentParticle) {
      // ContentParticleName is checked first because it is also a ContentParticle.
      if (definition instanceof ContentParticleName) {
        return 4;
      }
      return 0;
    }
    else if (definition instanceof ElementDef) {
      return 1;
    }
    return 5;
  }

}
