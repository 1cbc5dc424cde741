package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataGroupTag;

import java.util.Enumeration;
import java.util.Vector;

public class QueryDocument implements ValuesCodable
{
	/** Journal log message code for an unexpected fields value */
    public static final int CORSVC0016 = 16;
	/** Journal log message code for an unexpected namespace declaration value */
    public static final int CORSVC0017 = 17;
    
    Vector fields;
    Values nsDecls;

   /**
    * IData field name for the tag type of the child fields.
    * The possible values are none, element and attribute.
    */
    public static final String TAG_TYPE = "childTags";

	/** IData field name of QueryField onnull handling */
    private static final String ONNULL = "onnull";
	/** IData field name of the default namespace */
    public static final String DEFAULT_NS = "defaultNamespace";

	/** IData field name of QueryField tag */
    private static final String NAME = "name";
	/** IData field name of QueryField tag */
    private static final String NCNAME = "ncName";
	/** IData field name of QueryField tag */
    private static final String NAMESPACE = "namespace";
	/** IData field name of QueryField tag */
    private static final String PARTICLEID = "particleId";
	/** IData field name of QueryField tag */
    private static final String QUERY_TYPE = "queryType";
	/** IData field name of QueryField tag */
    private static final String RESULT_TYPE = "resultType";

	/** serialized element tag value */
    private static final String ELEMENT_TAG = "element";
	/** serialized attribute tag value */
    private static final String ATTRIBUTE_TAG = "attribute";
	/** serialized tag value for no tag type */
    private static final String NO_TAG = "none";

	/** IData field name of QueryDocument */
    public static final String FIELDS = "fields";
	/** IData field name of QueryField tag */
    private static final String QUERY = "query";
	/** IData field name of QueryDocument */
    public static final String NSDECLS = "nsDecls";

   /**
     * Private constructor prevents instantiation.
     * QueryDocument objects are created with the appropriate
     * <CODE>create()</CODE> method.
     * @param val An IData object containing the deliverable specification.
     */
    private QueryDocument(IData val)
    {
        setIData(val);
    }

   /**
     * Create a new QueryDocument from a Values object.
     * @param val A Values object containing the deliverable specification.
     * @return a new QueryDocument instance, or null if val is null.
     */
    public static QueryDocument create(Values val)
    {
        if(val == null) return null;
        return new QueryDocument(val);
    }

   /**
     * Create a new QueryDocument from an IData object.
     * @param val An IData object containing the deliverable specification.
     * @return a new QueryDocument instance, or null if val is null.
     */
    public static QueryDocument create(IData val)
    {
        if(val == null) return null;
        return new QueryDocument(val);
    }

   /**
    * Obtain the document as a Values object.
    * @return A Values object containing the QueryDocument data.
    */
    public Values getValues()
    {
        Object [][] o = {
            {FIELDS, fields},
            {NSDECLS, nsDecls},
        };
        return new Values(o);
    }

   /**
    * Set the document from the provided Values object.
    * @param val A Values containing the Document data.
    */
    public void setValues(Values val)
    {
        if(val == null) return;
        fields = createFields(val.get(FIELDS));
        nsDecls = createNsDecls(val.get(NSDECLS), "queryXMLNode");
    }

   /**
    * Set the document from the provided IData object.
    * @param val An IData containing the Document data.
    */
    public void setIData(IData val)
    {
        if(val == null) return;
        IDataCursor id = val.getCursor();
        fields = null;
        if(id.first(FIELDS))
            fields = createFields(id.getValue());
        nsDecls = null;
        if(id.first(NSDECLS))
            nsDecls = createNsDecls(id.getValue(), "queryXMLNode");
        id.destroy();
    }

    // Create a Vector of QueryBindField objects from a Vector of Values or an IData array
    static Vector createFields(Object o)
    {
        // Vector input is converted in place: each Values element is replaced by its
        // QueryBindField, so the caller's Vector is changed and the same Vector is returned.
        Vector fields = null;
        if(o instanceof Vector)
        {
            fields = (Vector)o;
            // NOTE: The Vector received is still of type Values
            int fSize = fields.size();
            for(int i=0;i<fSize;i++)
            {
                fields.setElementAt(
                    QueryBindField.create(
                    (Values)fields.elementAt(i)), i);
            }
        }
        else if(o instanceof IData[])
        {
            // An IData array is not changed; a new Vector holds the created fields in the same
            // order.
            IData []v = (IData [])o;
            fields = new Vector();
            for(int i=0;i<v.length;i++)
            {
                fields.addElement(QueryBindField.create(v[i]));
            }
        }
        else if(o != null)
        {
            // Any other non-null type is logged and ignored; the result stays null, as it does for
            // null input.
            JournalLogger.logDebug(CORSVC0016, 62,
            o.toString());
        }
        return fields;
    }

    // Create a Values object mapping prefixes to Name objects
    public static Values createNsDecls(Object o, String caller)
    {
        // Always returns a Values, empty when o is null or of an unhandled type, so callers never
        // get null.
        Values nsDecls = new Values();
        if (o instanceof Vector)
        {
            Vector vec = (Vector)o;
            Values val;
            int vSize = vec.size();
            for (int i=0; i<vSize; i++)
            {
                val = (Values)vec.elementAt(i);
                // A later entry with the same prefix replaces an earlier one.
                nsDecls.put((String)val.get("prefix"), Name.create((String)val.get("uri")));
            }
        }
        else if (o instanceof Values)
        {
            Values nsdeclList = (Values)o;
            Enumeration keys = nsdeclList.keys();
            while (keys.hasMoreElements())
            {
                Name nextval;
                String nextkey = (String)keys.nextElement();
                Object value = nsdeclList.get(nextkey);
                // Name values are kept as they are and String values are wrapped with Name.create;
                // any other value is logged and its prefix skipped.
                if (value instanceof Name)
                {
                    nextval = (Name)nsdeclList.get(nextkey);
                }
                else
                {
                    if (value instanceof String)
                        nextval = Name.create((String)nsdeclList.get(nextkey));
                    else
                    {
                        JournalLogger.logDebug(CORSVC0017, 62,
                                caller, "" + nsdeclList.get(nextkey));
                        continue;
                    }
                }
                nsDecls.put(nextkey, nextval);
            }
        }
        else if (o instanceof Values[])
        {
            Values[] v = (Values[])o;
            for (int i=0; i<v.length; i++)
            {
                nsDecls.put((String)v[i].get("prefix"), Name.create((String)v[i].get("uri")));
            }
        }
        else if (o instanceof String[][])
        {
            String [][]sa = (String[][])o;
            for(int i=0;i<sa.length;i++)
            {
                // Rows shorter than two entries, or with a null prefix or uri, are skipped rather
                // than rejected.
                if(sa[i].length > 1 && sa[i][0] != null && sa[i][1] != null)
                    nsDecls.put(sa[i][0], Name.create(sa[i][1]));
            }
        }
        else if (o instanceof IData)
        {
            IData nsdeclList = (IData)o;
            IDataCursor idc = nsdeclList.getCursor();
            while (idc.next())
            {
                Name nextval;
                // Same Name/String handling as the Values branch, but walks the IData with a
                // cursor.
                String nextkey = idc.getKey();
                Object value = idc.getValue();
                if (value instanceof Name)
                {
                    nextval = (Name)idc.getValue();
                }
                else
                {
                    if (value instanceof String)
                        nextval = Name.create((String)idc.getValue());
                    else
                    {
                        JournalLogger.logDebug(CORSVC0017, 62,
                                caller, "" + idc.getValue());
                        continue;
                    }
                }
                nsDecls.put(nextkey, nextval);
            }
        }
        else if (o instanceof IData[])
        {
            IData[] v = (IData[])o;
            for (int i=0; i<v.length; i++)
            {
                nsDecls.put((String)ValuesEmulator.get(v[i], "prefix"),
                                Name.create((String)ValuesEmulator.get(v[i], "uri")));
            }
        }
        else if (o instanceof String[][])
        {
            String [][]sa = (String[][])o;
            for(int i=0; i<sa.length; i++)
            {
                if(sa[i].length > 1 && sa[i][0] != null && sa[i][1] != null)
                    nsDecls.put(sa[i][0], Name.create(sa[i][1]));
            }
        }
        else if(o != null)
        {
            JournalLogger.logDebug(CORSVC0017, 62,
                    caller, o.toString());
        }
        return nsDecls;
    }

    public void bindFieldsFromPipe(Values pipe) throws Exception
    {
        bindFieldsFromPipe((IData) pipe);
    }

    public void bindFieldsFromPipe(IData pipe) throws Exception
    {
        // A null pipe is rejected before any field is bound.
        if(pipe == null)
            throw new ClientException(ClientExceptionBundle.class,
                ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1,"");
        if(fields != null)
        {
            int fSize = fields.size();
            QueryBindField f;
            Object result;
            // Each bound result is written back into the same pipe under its field name, so a
            // field name that is already present is overwritten.
            IDataCursor id = pipe.getCursor();
            for(int i=0;i<fSize;i++)
            {
                f = (QueryBindField)fields.elementAt(i);
                // A null entry or a field without a name stops binding with an error; fields bound
                // before it remain in the pipe.
                if(f == null)
                {
                    Object []args = {new Integer(i), new Integer(fields.size())};
                    throw new ClientException(ClientExceptionBundle.class,
                        ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2,"", args);
                }
                if(f.fieldName == null)
                {
                    throw new ClientException(ClientExceptionBundle.class,
                        ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3,"", i);
                }
                result = bindFieldFromPipe(pipe, f, nsDecls);
                IDataUtil.put(id, f.fieldName, result);
            }
            id.destroy();
        }
    }

    // Rewrite the field definitions in the pipeline so that each field
    // name becomes a full XmlData tag, resolving namespaces from nsDecls.
    // Returns the original fields array so it can be restored with
    // recoverQuery(), or null if there was nothing to reformat.
    public static IData[] reformatXmlDataQuery(IData pipeline) throws Exception
    {
        IDataCursor idc = pipeline.getCursor();
        String def = null;
        if(idc.first(DEFAULT_NS))
            def = (String)idc.getValue();
        IData nsDecls =  null;
        if(idc.first(NSDECLS))
        {
            Object o = idc.getValue();
            if(o instanceof IData)
                nsDecls = (IData)o;
        }
        // The top level starts with tag type "none"; copyFields replaces it if the pipeline has
        // its own childTags.
        String childTags = "none";
        Object saveFields = null;
        if(idc.first(FIELDS))
            saveFields = idc.getValue();
        // The pipeline's fields entry is replaced with new copies, and the original array is
        // returned for recoverQuery; nothing changes unless fields is an IData array.
        if(saveFields instanceof IData[])
        {
            copyFields(pipeline, childTags, def, nsDecls, 0);
        }
        else
        {
            saveFields = null;
        }
        idc.destroy();
        return (IData [])saveFields;
    }

	/** 
	 * Called by reformatXmlDataQuery() above to replace the fields
	 * of the current level with reformatted copies, recursing into
	 * the nested levels.
	 * @param content Input IData to work on  
	 * @param tagType Element or Attribute tag type of the child fields
	 * @param defaultNs Default namespace for elements
	 * @param nsDecls Namespace declarations
	 * @param nestLevel  Current nesting level
	 */
    private static void copyFields(IData content, String tagType, String defaultNs, IData nsDecls, int nestLevel)
    	throws Exception
    {
        // The level goes up before copying children, so top-level fields are copied at level 1,
        // which is where copyField rejects ncName.
        nestLevel++;
        IDataCursor idc = content.getCursor();
        // A childTags value at this level overrides the inherited tag type for its direct
        // children.
        if(idc.first(TAG_TYPE))
            tagType = (String)idc.getValue();
        boolean hasFields = idc.first(FIELDS);
        if(hasFields)
        {
            // Assumes the fields value is an IData array; any other type makes this cast throw.
            IData []fields = (IData [])idc.getValue();
            IData []newFields = new IData [fields.length];
            for(int i=0;i<fields.length;i++)
            {
            	IData idCopy = 
            		copyField(fields[i], tagType, defaultNs, nsDecls, nestLevel);
                newFields[i] = idCopy;
            }
            idc.setValue(newFields);
        }
        idc.destroy();
    }

	/** 
	 * Called by copyFields() above to copy a single field definition,
	 * turning its name into a full XmlData tag with the resolved namespace.
	 * @param content Input IData to work on  
	 * @param tagType Element or Attribute tag type of the field
	 * @param defaultNs Default namespace for elements
	 * @param nsDecls Namespace declarations
	 * @param nestLevel  Current nesting level
     * @return Copy of the field definition with the tag name set
	 */	
    private static IData copyField(IData content, String tagType, String defaultNs, IData nsDecls, int nestLevel)
    	throws Exception
    {
        IData newDef = IDataFactory.create();
        IDataCursor oldC = content.getCursor();
        IDataCursor newC = newDef.getCursor();   
        // Retrieve tag pieces.  The tag type is inferred from
        // context if NCNAME is not defined.
        boolean hasNcName = oldC.first(NCNAME);
        String ncName = null;
        if(hasNcName)
        {
        	// ncName is not allowed at the top level
            ncName = (String)oldC.getValue();
            // A top-level field must give a plain name and may not carry ncName.
            if(nestLevel == 1)
            {
            	throw new ClientException(ClientExceptionBundle.class,
            			ClientExceptionBundle.XMLDATA_TAG_PROHIBITED_IN_PIPELINE,"");
            }
            // An explicit ncName with no inherited tag type is treated as an element.
            if(tagType.equals(NO_TAG))
            	tagType = ELEMENT_TAG;
        }
        boolean hasName = oldC.first(NAME);
        String name = null;
        if(hasName)
            name = (String)oldC.getValue();
        String ns = null;
        boolean hasNs = oldC.first(NAMESPACE);
        {
        	if(!hasNs)
        	{       		
        		// The default namespace applies only to elements that give no namespace;
        		// attributes never get it.
        		if(defaultNs != null && tagType.equals(ELEMENT_TAG))
	                ns = defaultNs;
	        }
        	else
        	{
               ns = (String)oldC.getValue();
	           // An empty namespace string is the same as having no namespace.
	           if(ns.isEmpty()) ns = null;
        	}
        }

        if(hasName && !hasNcName)
        {
            // *group and *attributes are always handled as elements, whatever childTags says.
            if(name.equals("*group") || name.equals("*attributes"))
        		tagType = ELEMENT_TAG;
            if(tagType.equals(ELEMENT_TAG))
            {
            	// Split a prefixed name into prefix and local name
                int px = name.indexOf(":");
                // For "p:local" with prefix p declared, ns becomes p's uri; if p is not declared,
                // the whole "p:local" stays the local name and ns is null.
                if(px >= 0 && nsDecls != null)
                {
                    String prefix = name.substring(0,px);
                    ncName = name.substring(px+1);
                    ns = ValuesEmulator.getString(nsDecls, prefix);
                    if(ns == null)
                    	ncName = name;
                }
                else
                {
                    // A name without a prefix keeps the default or explicit namespace set above;
                    // a prefixed name with no declarations stays the local name with no ns.
                    ncName = name;
                    if(px >= 0)
                        ns = null;
                }
                hasNcName = true;
            }
            else if (tagType.equals(ATTRIBUTE_TAG)) 
            {
            	// Split a prefixed name into prefix and local name
                int px = name.indexOf(":");
                if(px >= 0 && nsDecls != null)
                {
                    String prefix = name.substring(0,px);
                    ncName = name.substring(px+1);
                    ns = ValuesEmulator.getString(nsDecls, prefix);
                    if(ns == null)
                    	ncName = name;
                }
                else
                {
                    ncName = name;
                    ns = null;
                }
                hasNcName = true;
            } 
            else
            {
	            // With tag type "none" the name is copied as it is; tag still ends up as name
	            // below.
	            hasNcName = true;
	            ncName = name;
            }
        }
        boolean hasPId = oldC.first(PARTICLEID);
        String particleId = null;
        if(hasPId)
        	particleId = (String)oldC.getValue();

        // A field with neither name nor ncName produces an empty definition, with no name and no
        // child fields.
        if(hasNcName)
        {
            String tag = "";
	        // Construct the tag
            if(tagType.equals(ATTRIBUTE_TAG))
            {
            	tag = new XmlDataAttributeTag
                    (ncName, ns).getFullName();
            }
            else if(tagType.equals(ELEMENT_TAG))
            {
            	int intPid = -1; // -1 means no particle id
                if(particleId != null)
                {
                	// particleId must parse as an integer; otherwise NumberFormatException is
                	// thrown.
                	intPid = Integer.parseInt(particleId);
                }
                if(ncName.equals("*group")) 
                {
                	tag = new XmlDataGroupTag(intPid).getFullName();
                } 
                else if (ncName.equals("*attributes")) 
                {
                	tag = ncName;
                	// Children of *attributes are then treated as attributes when the recursion
                	// below runs.
                	tagType = ATTRIBUTE_TAG;
                } 
                else if (ncName.equals("*simple")) 
                {
                	tag = ncName;
                } 
                else
                {
	                tag = 
	                    new XmlDataElementTag(ncName, ns, intPid).getFullName();
                }
            }
            else
            	tag = name;
            // Now just copy the rest
            newC.insertAfter(NAME, tag);
            // Only these keys are carried to the copy, so any other key in the old definition is
            // dropped.
            if(oldC.first(QUERY))
                newC.insertAfter(QUERY, oldC.getValue());
            if(oldC.first(QUERY_TYPE))
                newC.insertAfter(QUERY_TYPE, oldC.getValue());
            if(oldC.first(RESULT_TYPE))
            {
                String rt = (String)oldC.getValue();
                // Object results are not allowed on XmlData element or attribute tags.
                if((tagType.equals(ATTRIBUTE_TAG) || 
                	tagType.equals(ELEMENT_TAG)) && 
                    (rt.equals("Object") || rt.equals("Object[]")))
                {
                    throw new ClientException(ClientExceptionBundle.class,
                        ClientExceptionBundle.OBJECT_PROHIBITED_IN_XMLDATA,"");
                }
                newC.insertAfter(RESULT_TYPE, oldC.getValue());
            }
            if(oldC.first(FIELDS))
            	newC.insertAfter(FIELDS, oldC.getValue());
            if(oldC.first(TAG_TYPE))
                newC.insertAfter(TAG_TYPE, oldC.getValue());            
            if (oldC.first(ONNULL))
                newC.insertAfter(ONNULL, oldC.getValue());

            // Recurse into the child fields
            copyFields(newDef, tagType, defaultNs, nsDecls, nestLevel);
        }
        newC.destroy();
        oldC.destroy();
        return newDef;
    }

    // Restore the fields saved by reformatXmlDataQuery()
    public static void recoverQuery(IData pipeline, IData []savedFields)
    {
        // A null saved array means reformatXmlDataQuery changed nothing, so there is nothing to
        // restore.
        if(savedFields == null) return;
        IDataCursor idc = pipeline.getCursor();
        if(idc.first(FIELDS))
            idc.setValue(savedFields);
        idc.destroy();
    }

    private static Object bindFieldFromPipe(IData pipe, QueryBindField field, 
                                            Values nsDecls)
        throws Exception
    {
        // Check permanent parameters
        Object pipeVal = ValuesEmulator.get(pipe, "node");
        // The input for every field is the pipe's "node" value, which must be a Node or an IData.
        if(pipeVal==null) throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.NODE_PARAM_NULL,"", field.fieldName);
        else if(!(pipeVal instanceof Node) && !(pipeVal instanceof IData))
            throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.NODE_PARAM_WRONG_TYPE,"");
        // Bind the first field
        Object node = pipeVal;
        // At the top level the node itself serves as the parent result, so a field without a query
        // runs its children on the node.
        Object result = node;
        return bindField(node, field, nsDecls, result);
    }
    
    /**
     * Bind a node to a possible array of fields
     * @param node The node sent to the queries to operate on.
     * @param field The current field delivered to the Queryfield definition.
     * @param nsDecls namespace declarations
     * @param parentResult The current result of a previous query or the node passed in
     * @return the result of this field
     */
    private static Object bindField(Object node, 
                                    QueryBindField field, 
                                    Values nsDecls,
                                    Object parentResult) 
        throws Exception 
    {
        if (field.fieldType == null)
        {
                throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.RESULT_FIELD_NULL,
                    "", field.fieldName);
        }
        if (field.queryType == null) 
        {
                throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.QUERY_FIELD_NULL,
                    "", field.fieldName);
        }
        if (field.query != null && field.query.length() != 0) 
        {
            TreeExpression query = TreeExpression.create(field.queryType, field.query, nsDecls);
            Object result;
            int dim = 0;
            // "[][]" is checked first because it also contains "[]"; a name starting with the
            // brackets, such as "[]x", counts as scalar.
            if(field.fieldType.indexOf("[][]")>0) dim = 2;
            else if(field.fieldType.indexOf("[]")>0) dim = 1;
            if (field.fieldType.startsWith("Record"))  //Record[]
            {
                switch(dim)
                {
                case 0:
                    if(node instanceof Node)
                        result = query.getNode(node);
                    else result = query.getIData(node);
                    break;
                case 1:
                    if(node instanceof Node)
                        result = query.getNodeArray(node);
                    else result = query.getIDataArray(node);
                    break;
                default:
                    // Two-dimensional Record results always use getNodeTable, even when the node
                    // is an IData.
                    result = query.getNodeTable(node);
                }
                if(result != null && field.fields != null)
                {
                    result = executeChildren(field.fields, nsDecls, result);
                }
            } 
            else if (field.fieldType.startsWith("Object"))
            {  
                switch(dim) 
                {
                    case 0:
                        result = query.getNode(node);
                        break;
                    default:
                        result = query.getNodeArray(node);
                }
            } 
            else 
            {
                // various simple field types
                switch(dim) 
                {
                case 0:
                    result = query.getString(node);
                    break;
                case 1:
                    result = query.getStringArray(node);
                    break;
                default:
                    result = query.getStringTable(node);
                }
            }
            // onnull -1 means a null result is an error and onnull 1 means a non-null result is an
            // error; any other value allows both.
            if (field.onnull == -1 && result == null)
            {
                throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.CREATE_REGION_BIND_REGION_8,
                              "", field.fieldName);
            }
            else if (field.onnull == 1 && result != null)
            {
                throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.CREATE_REGION_BIND_REGION_9,
                              "", field.fieldName);
            }
            return result;
        } 
        else if(field.fields != null) 
        {
            // A field with no query but with children binds those children against the parent's
            // result.
            Object result = executeChildren(field.fields, nsDecls, parentResult);
            return result;
        }
        else
        {
            throw new ClientException(ClientExceptionBundle.class,ClientExceptionBundle.QUERY_FIELD_NULL,
                "", field.fieldName);
        }
    }

    private static Object executeChildren(IData []children, Values nsDecls, Object result)
    	throws Exception
    {
        Vector v = createFields(children);
        // Each result element becomes an IData keyed by child field name. Null elements stay as
        // empty IData, so the array length always matches the result.
        if(result instanceof Node[]) 
        {
            Node []n = (Node [])result;
            IData []newres = new IData [n.length];
            for(int j=0;j<newres.length;j++)
            {
                newres[j] = IDataFactory.create();
                if(n[j] == null)
                {
                    continue;
                }
                int vSize = v.size();
                for(int i=0;i<vSize;i++)
                {
                    QueryBindField qb = (QueryBindField)v.elementAt(i);
                    ValuesEmulator.put(newres[j], qb.fieldName,
                                       bindField(n[j], qb, nsDecls, result));
                }
            }
            result = newres;
        } 
        else if(result instanceof Node) 
        {
            IData newres = IDataFactory.create();
            int vSize = v.size();
            for(int i=0;i<vSize;i++)
            {
                QueryBindField qb = (QueryBindField)v.elementAt(i);
                ValuesEmulator.put(newres, qb.fieldName,
                                   bindField((Node)result, qb, nsDecls, result));
            }
            result = newres;
        } 
        else if(result instanceof IData[])
        {
            IData []id = (IData [])result;
            IData []newres = new IData [id.length];
            for(int j=0;j<newres.length;j++)
            {
                newres[j] = IDataFactory.create();
                if(id[j] == null)
                {
                    continue;
                }
                int vSize = v.size();
                for(int i=0;i<vSize;i++)
                {
                    QueryBindField qb = (QueryBindField)v.elementAt(i);
                    ValuesEmulator.put(newres[j], qb.fieldName,
                                       bindField(id[j], qb, nsDecls, result));
                }
            }
            result = newres;
        }
        else if(result instanceof IData)
        {
            IData newres = IDataFactory.create();
            int vSize = v.size();
            for(int i=0;i<vSize;i++)
            {
                QueryBindField qb = (QueryBindField)v.elementAt(i);
                ValuesEmulator.put(newres, qb.fieldName,
                                   bindField(result, qb, nsDecls, result));
            }
            result = newres;
        }
        // A result of any other type, such as a String, is returned unchanged and the children are
        // ignored.
        return result;
    }
    
    private static void dumpResult(QueryBindField qbf, Object node, Object result)
    {
        System.out.println("QueryDocument field:'"+(qbf.fieldName == null ? "null" : qbf.fieldName) +
            "' query:'"+(qbf.query == null ? "null" : qbf.query)+
            "' node:'"+(node == null ? "null" : node)+"'");
        if (result instanceof String)
            System.out.println("  QueryDocument String result:'"+((String)result)+"'");
        else if (result instanceof String[])
        {
            String [] strArray = (String [])result;
            for (int iCtr = 0; iCtr < strArray.length; iCtr++)
            {
                System.out.println("  QueryDocument String[] result["+iCtr+"]:'"+strArray[iCtr]+"'");
            }
        }
        else if (result instanceof Node)
        {
            Node nodeResult = (Node)result;
            System.out.println("  QueryDocument Node result:"+nodeResult.getPosition());
        }
        else if (result instanceof Node[])
        {
            Node[] nodeArray = (Node[])result;
            for (int jCtr = 0; jCtr < nodeArray.length; jCtr++)
            {
                System.out.println("  QueryDocument Node[] result:"+nodeArray[jCtr].getPosition());
            }

        }
        else if (result == null)
        {
            System.out.println("  QueryDocument result: null");
        }
        else System.out.println("  QueryDocument other type result:'"+result+"'");
    }
}
