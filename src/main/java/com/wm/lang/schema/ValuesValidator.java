package com.wm.lang.schema;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.json.JsonDocValidator;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.JavaWrapperType;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.coder.IDataCodable;
import com.wm.util.pluggable.WmIDataList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * This is the "Validator" for an IS document, <code>Values</code>.
 * The document is checked against the fields described by its namespace record.
 */
public class ValuesValidator extends Validator {
    NSRecord _nsr;// holds a Namespace entry information for the top level object being validated
    // Note that _nsr might be dynamically created 
    // and might not be an existing Namespace entry.
    boolean _useDocNs;  // true if Use doc namespace assoc was set in doc

    IData _nsDecls;    // namespace declarations we need to save for validation in the nsDecls table

    // Namespace stack. The root context built from the namespace
    // declarations is pushed onto it before validation.
    public Stack<NamespaceContext> namespaceContextStack = new Stack<NamespaceContext>();

    // Type detection "status" flags
    // - note that we test them in branch statements, so the order of the
    //   detection checks are important (if tests are removed or moved)
    
    static final int 
        TYPE_UNKNOWN = 3,
        TYPE_NULL =   -1,
        TYPE_STRING =  1,
        TYPE_VALUES =  2;
    /**
     * Constant indicating a scalar field dimension
     * @suppress
     */
    static final int DIM_SCALAR = 0;
    /**
     * Constant indicating an array field dimension
     * @suppress
     */
    static final int DIM_ARRAY  = 1;
    /**
     * Constant indicating an array of arrays field dimension
     * @suppress
     */
    static final int DIM_TABLE  = 2;
    
    // Error codes reported by this validator
    private static final String
            CODE_MISSING_OBJECT      = "VV-001",
            CODE_ORPHAN_OBJECT       = "VV-002",
            CODE_DIMENSION_MISMATCH  = "VV-003",
            CODE_TYPE_MISMATCH       = "VV-004",
            CODE_TAG_IS_ABSENT       = "VV-005",
            CODE_VALUE_IS_NULL       = "VV-006",
            CODE_NIL_SHOULD_NOT_EXIST= "VV-007",
            CODE_FIELD_COUNT_MAXOCCURS = "VV-008",
            CODE_FIELD_COUNT_MINOCCURS = "VV-009";

    private static final String
            MESSAGE_MISSING_OBJECT = "Missing Object", // default messages, currently unused
            MESSAGE_ORPHAN_OBJECT = "Undefined Object found", // default messages, currently unused
            MESSAGE_DIMENSION_MISMATCH = "Dimension mismatch", // default messages, currently unused
            MESSAGE_TYPE_MISMATCH = "Type mismatch", // default messages, currently unused
            MESSAGE_TAG_IS_ABSENT = "Field is absent, field must exist", // default messages, currently unused
            MESSAGE_VALUE_IS_NULL = "Value cannot be null, allow null value=false"; // default messages, currently unused
  
    /**
     * Detailed messages have incomplete sentences - they are meant to be
     * glued after more generic text.
     */
    private static final String
            MESSAGE_ARRAY_EXPECTED = ", List expected",
            MESSAGE_SCALAR_EXPECTED = ", Single item expected",
            MESSAGE_TABLE_EXPECTED = ", Table expected",
            MESSAGE_STRING_EXPECTED = ", String expected",
            MESSAGE_VALUES_EXPECTED = ", Record expected",
            MESSAGE_OBJECT_EXPECTED = ", Object expected";
    
    
    private String attrPrefix = "@";        // prefix used for naming IData attributes
    
    String nilAttribute;
    String typeAttribute;
    String schemaLocationAttribute;
    String noNamespaceSchemaLocationAttribute;
    
    private static final String SKIP_MANDATORY =
        "watt.core.validation.skipMandatoryFields"; // skips mandatory test

    public static final String SKIP_ABSENT_STARBODY =
        "watt.core.validation.skipAbsentStarBody";   // absent star body will not
                                                // cause an error
    boolean skipMandatoryFields;
    boolean skipAbsentStarBody;
        
    // valid values for XSI:NIL values.  Based on Schema spec on nillable element
    // attributes (which is what this attribute is generating from).
    private static final String[] XSINIL_VALID_VALUES = new String[] {"true", "1", "false", "0"};
    
    private static final String OUT_STAR_BODY = "*body";
    
    /**
     * Creates a validator with the given <code>IData</code> object, based 
     * of the given namespace entry.
     * 
     * @param rtObject The <code>IData</code> object to validate.
     * @param nsr The namespace record information on the object.
     */
    public ValuesValidator(IData rtObject, NSRecord nsr) {
        super();
        
        _workspace = new ValuesWorkspace(rtObject);
        _nsr = nsr;
        // The skip flags are read from system properties when each validator is constructed. Any
        // value other than "true" (in any case) counts as false.
        skipMandatoryFields = new Boolean(System.getProperty(SKIP_MANDATORY,"false")).booleanValue();
        skipAbsentStarBody = new Boolean(System.getProperty(SKIP_ABSENT_STARBODY,"false")).booleanValue();
    }

    /**
     * Sets whether or not document prefixed namespace declarations should be 
     * ignored for namespace-aware validation.
     * 
     * @param useDocNs <code>true</code> if the this declaration should be ignored. 
     */
    public void setUseDocNs(boolean useDocNs) {
        this._useDocNs = useDocNs;
    }
    
    /**
     * Sets namespace declarations for validation of prefixed field names.
     * 
     * @param nsDecls namespace-prefix bindings 
     */
    public void setNsDecls(IData nsDecls) {
        this._nsDecls = nsDecls;
    }

    /**
     * Returns whether or not document namespace information should be ignored, for 
     * namespace-aware validation.
     * 
     * @return <code>true</code> if the doc ns declarations should be ignored...<code>false</code> otherwise 
     */
    public boolean isUseDocNs() {
        return _useDocNs;
    }
    
    /**
     * Gets namespace prefix-binding declarations for validation of prefixed field names. 
     * @return IData prefix-binding declarations 
     */
    public IData getNsDecls() {
        return _nsDecls;
    }

    /**
     * Returns whether or not namespace-aware validation is being performed.
     * @return flag determining usage of namespace-quall for field names.
     */
    public boolean isNsEnabled() {
        return _nsDecls!=null;
    }

    /**
     * Validates the constructed <code>IData</code> object and returns the
     * outcome of validation.
     * 
     * @see Validator
     * @return an <code>IData</code> object that represents the outcome of validation
     */
    @Override
    public IData validate() {

        if (this._nsDecls != null) {
            
            // add xsi to nsDecls
            IData orgNSdeclsList = IDataFactory.create();
            IDataUtil.copy(_nsDecls, orgNSdeclsList);
            IDataCursor idc = this._nsDecls.getCursor();
            idc.first();
            idc.insertBefore("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            idc.destroy();
            
            if(_nsDecls!=null && _nsDecls instanceof IData) {
                IDataCursor idc1 = this._nsDecls.getCursor();
                idc1.first();
                idc1.insertBefore("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                idc1.destroy();
            }    
            
            // The namespace context is built only when declarations were set, that is, only in
            // namespace-aware mode.
            IData uriDecls = makeURIList(this._nsDecls);
            createRootNamespaceContext(uriDecls);
        }
            
        // find prefix for fields (xml will have "@", json "")
        String[] keys = ValuesEmulator.getKeys(((ValuesWorkspace)_workspace).top);
        if(keys!=null) {
            for(int i=0;i<keys.length;i++) {
                // Each top-level key ending in "version" sets the attribute prefix to whatever
                // comes before it, and the last such key wins. For example, "@version" gives "@"
                // and a bare "version" gives "". If no key matches, the prefix keeps its "@"
                // default.
                if(keys[i].endsWith("version")) attrPrefix = keys[i].substring(0,keys[i].lastIndexOf("version"));  
            }
            if(attrPrefix==null) attrPrefix = "@";
        }
            
        // The xsi attribute names follow the detected prefix. For example, with "@" they become
        // "@xsi:nil" and "@xsi:type", and with "" they become "xsi:nil".
        String ignoreAttributePrefix = attrPrefix + "xsi:";  

        nilAttribute = ignoreAttributePrefix + "nil";
        typeAttribute = ignoreAttributePrefix + "type";
        schemaLocationAttribute = ignoreAttributePrefix + "schemaLocation";
        noNamespaceSchemaLocationAttribute = ignoreAttributePrefix + 
                                                "noNamespaceSchemaLocation";
        
        validate(((ValuesWorkspace)_workspace).top, _nsr, "");
       
        return createResult( _workspace.valid, 
                            _workspace.getErrors(), _workspace.maximumErrors,
                            null);
    }
    
    /** 
     * Validation method. 
     *
     * @param values the IData object to validate
     * @param record the corresponding NSRecord (aka values)
     * @param baseLocationPath	a "virtual path" of complement errors concerning an ancestor
     */
    private void validate(IData values, NSRecord record, String baseLocationPath) {

        // Every validate entry point returns at once after the workspace is marked completed, so
        // no further errors are collected.
        if (_workspace.completed)
            return;

        IDataCursor   idc;      // IDataCursor for navigating through "children"
        // - Note that this will recurse into the children
        // - when an enhanced record is encountered, enhanced validation
        //   occurs, and this method returns
        NSField[]     children; // all children at one "depth"
        boolean       closed;   // open/closed values, v.s. the supported children flag
        boolean       enhanced; // is this record enhanced?
        HashSet names = null;
        boolean tagPresent = false;

        idc = values.getCursor();

        String recordName = record.getName();

        // now get the supported children
        record = (NSRecord)lookupStarDocType(record, idc); // modify record if we want to support star doctype
        children = record.getFieldNodes();

        // we do not add anything to names if there are no children...
        // but we do need a non-null names

        closed = record.isClosed();

        // if not enhanced but marked a closed, build hash set
        int model = record.modelType();
        // A model type of 0 means plain validation. Any other model type is handed to
        // enhancedValidate, which does its own checks for extra children.
        enhanced = (model != 0);
        // The name set exists only for closed plain records. Every names.add below is guarded by
        // closed, because names is null otherwise.
        if (!enhanced && closed) {
            if (children.length > 0) {
                names = new HashSet(children.length); // optimization: collections
            } else {
                names = new HashSet(1);
            }
        }
        
        // -------------------------------------------------------------
        //  Determine whether xsi:nil="true" or "1"
        // Note I assume that this is of a String type, and I assume only
        // a single occurrence
        // -------------------------------------------------------------

        String nilAttrValue =
            (String)IDataUtil.get(idc, attrPrefix + "xsi:nil");
        // if we got an xsi:nil attribute on a record that is not nillable
        // -> complain.
        if (!record.isNillable() && nilAttrValue != null) {
            _workspace.addError(baseLocationPath, "xsi:nil", CODE_NIL_SHOULD_NOT_EXIST,
                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST,
                            null, recordName));
        }
        // and if we got an xsi:nil, verify xsi:nil attribute is valid value
        if (nilAttrValue != null) {
            checkNilAttrValue(record, recordName, baseLocationPath, nilAttrValue);
        }
        // Nil applies only to nillable records. On other records an xsi:nil value was already
        // reported above and does not suppress the missing-child errors.
        boolean isNilAttr = record.isNillable() &&
            ("true".equals(nilAttrValue) || "1".equals(nilAttrValue));

        // Here a nillable record whose "*body" key exists but holds null counts as nil even
        // without an xsi:nil attribute, because an empty XML element arrives as a null body.
        if(!isNilAttr) {// xml can be presented as "string" or <string/>
            // so we also need to handle that...
            isNilAttr =  record.isNillable() && idc.first("*body") && 
                              IDataUtil.getString(idc, "*body")==null; 
        }
        
        if (enhanced) {
                ((ValuesWorkspace)_workspace).isNilAttr = isNilAttr;
            // If enhanced, hand off validation.
            // For enhanced validation, we do not need to check for extraneous
            //  children, the fact that no max for a given item has been
            //  exceeded implies that there is no extra.
            enhancedValidate(values, record, baseLocationPath, idc);
            idc.destroy();
            return;
        }

        // -------------------------------------------------------------
        //   Iterate through the children of this "Values"
        // -------------------------------------------------------------

        for (int index = 0; index < children.length && !_workspace.completed; index++) {
            boolean missDupField = false;

            // for each field (which may recurse for children if the field
            // in Values style)
            NSField child = children[index];

            // Get a field name for comparing to the current IData docs
            String nodeName = child.getName();

            tagPresent = idc.first(nodeName);
            if (!tagPresent) {

                // tag counts do not need to be distinguished here,
                //  we are only testing for existence.
                
                if (!child.isOptional() && !skipMandatoryFields) {
                    // Attributes, that is names starting with the prefix, stay mandatory even on a
                    // nil record. Missing elements are excused when the record is nil.
                    if(nodeName.startsWith(this.attrPrefix)) {
                        _workspace.addError(baseLocationPath, child.getName(), 
                                CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, 
                                        ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                    } else if (!isNilAttr) {
                        _workspace.addError(baseLocationPath, child.getName(), 
                            CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, 
                                ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                    }
                }
                
                // in this case, there is no named child, but there may still
                // be a "*body"-style implied tag, whose content is validated
                // as empty.
                if (nodeName.equals(OUT_STAR_BODY) && child!=null && !skipAbsentStarBody) {
                    boolean isNil = false;
                    isNil =  "true".equalsIgnoreCase(nilAttrValue) || "1".equals(nilAttrValue);
                    
                    if (!record.isNillable() || record.isNillable() && !isNil) {
                        validateContent("", child, baseLocationPath, child.getName());
                    }
                }
            }

            // ---------------------------
            //   Value style naked elements
            // ---------------------------
            else { // tagPresent
                
                // A nil record may not carry element content. Attributes are allowed, and so is a
                // "*body" whose value is null.
                if (isNilAttr && !nodeName.startsWith(attrPrefix)) {   // if we have a child element & nil="true", complain
                    if (nodeName.equals(OUT_STAR_BODY) && idc.getValue()==null) {
                        // "" is ok but "something" not
                    } else {
                        _workspace.addError(baseLocationPath, child.getName(), 
                                CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, 
                                        ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, recordName));
                        // The name is recorded before continuing so the openness check does not
                        // report the same tag a second time as undefined.
                        if (closed) { names.add(nodeName); } // it is not nillable anyway
                        continue;
                    }
                }    

                // ----------------------
                // From here on, we know we have the tag we are looking for
                //  so, based on dimension ...
                //   ... and expectations for dimension...
                // ----------------------

                idc.home();
                int count = 0;
                // This counts how many children up to and including this one share its name, so
                // repeated definitions map to repeated tags in order. For example, with children
                // a, b, a, the child at index 2 gets count 2 and the cursor is moved to the second
                // "a" tag.
                for (int idx = 0; idx <= index; idx++) {
                    if (children[idx].getName().equals(nodeName))
                        count++;
                }

                String countString;
                // The occurrence number is added to error paths only when a name repeats. For
                // example, the second "a" is reported as "a(2)", while a unique name gets no
                // suffix.
                if (count > 1) {
                    countString = "(" + Integer.toString(count) + ")";
                } else {
                    countString = "";
                }

                // Starting from home, each next(nodeName) steps to the following tag with that
                // name, so the loop leaves the cursor on the count-th occurrence. If there are
                // fewer tags than definitions, the loop stops early.
                while (count > 0) {

                    if (idc.next(nodeName)) {
                        count--;

                    } else {
                        // in this case, the number of elements expected is
                        // larger than the number located.
                        if (!child.isOptional()) {
                            // if the child isn't optional, we need to be here,
                            // and we complain
                            _workspace.addError(baseLocationPath, child.getName(), 
                                    CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, 
                                            ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                            // A missing repeated occurrence of a required field skips every
                            // further check on this child. Otherwise the cursor would sit on an
                            // earlier occurrence and that tag would be validated twice.
                            missDupField = true;	// do not continue validation if tag is absent
                        }
                        break;
                    }
                }
                // The child is still not added to the closed name set here, so any tags with its
                // name are later reported by the openness check.
                if (missDupField)
                    continue;	// do not continue duplicated fields

                // at this point the point to which the cursor has been
                // advanced is where we will be working.
                Object unknown = idc.getValue();
                // Wrapped list, codable and portable values are unwrapped to IData or IData[]
                // first, so findType and findDim classify them as records.
                if(unknown instanceof WmIDataList) {
                    unknown = ((WmIDataList)unknown).getItems();    // convert to list of IData objects
                } else if(unknown instanceof IDataCodable) {
                    unknown = ((IDataCodable)unknown).getIData();   // convert to IData object
                } else if(unknown instanceof IDataPortable) {
                    unknown = ((IDataPortable)unknown).getAsData(); // convert to IData object
                }

                // determine what type of object we have here... this points
                // to a generic value
                int objectType = findType(unknown);
                // determine the dimensions of the object we have here... this
                // points to a generic value
                int objectDim = findDim(unknown);

                // For a single IData value, a "*doctype" entry may swap in the named record
                // definition before the checks below.
                if( objectType==TYPE_VALUES && objectDim==DIM_SCALAR ) {
                    // check for *doctype tag if IData
                    child = lookupStarDocType( child, ((IData)unknown).getCursor() );
                } 
                
                if (objectType != TYPE_NULL) {//can prepare for validation
                    
                    // For a JSON record, the whole parent values are handed to the JSON validator
                    // once and this method returns. The remaining children and the openness check
                    // are not run for this record.
                    if(JsonDocValidator.isJson(record)) {
                        if(child.getType() != 2 ||
                                child.getType() != 4) {
                            IData result = JsonDocValidator.validate(values,record);
                            IDataMap resultMap = new IDataMap(result);
                            boolean isValid=resultMap.getAsBoolean("isValid");
                            if(!isValid) {
                                IData[] errors = resultMap.getAsIDataArray("errors");
                                for(IData oneError:errors) {
                                    IDataMap oneErrorMap = new IDataMap(oneError);
                                    String errorCode = oneErrorMap.getAsString("error");
                                    String message = oneErrorMap.getAsString("message");
                                    _workspace.addError(baseLocationPath, child.getName(), errorCode, message);
                                }
                            }
                        }
                        return;
                    }
                    
                    // special case of enhanced XSI-NIL - we deal with it here
                    // (field types 2 and 4 are record types)
                    else if (child.getType() != 2 && 
                              child.getType() != 4) {
                        // A string field given as a record with xsi:nil "true" or "1" is accepted,
                        // as long as that record holds only attributes.
                        if (child.getType() == 1 && 
                            objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
                            IDataCursor childIdc =
                                ((IData)unknown).getCursor();
                            String nilValue = (String)IDataUtil.get(childIdc, attrPrefix + "xsi:nil");
                            if (child.isNillable() &&  
                                ("true".equals(nilValue) || "1".equals(nilValue))) {
                                checkDataExists(childIdc, baseLocationPath, child);
                                if (closed) { names.add(nodeName); }
                                continue; // it is legal to have xsi:nil=true and no value
                            }                        
                        } else if (child.getType() == 1 && 
                                   (child.getDimensions() == 1) &&
                                   (objectDim == DIM_ARRAY) && objectType == TYPE_VALUES){
                            validateIDataArrStringArr(unknown, child, baseLocationPath+"/"+nodeName+countString, countString);
                            if (closed) { names.add(nodeName); }
                            continue; // we support a case where array of strings may be presented as array of IData docs
                        }
                    }

                    // a "Values" style field.  

                    // in either the scalar or repeating case, these types
                    // have common processing.  
                    else if (child.getType() == 2 ||
                             child.getType() == 4) {                    
                        // A JSON child record is validated by the JSON validator, and its errors
                        // are copied in with the child's name. The generic type check at the end
                        // is skipped for it.
                        if (objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
                            if (JsonDocValidator.isJson(child)) {
                                IData result = JsonDocValidator.validate(((IData)unknown), child);
                                IDataMap resultMap = new IDataMap(result);
                                boolean isValid=resultMap.getAsBoolean("isValid");
                                if(!isValid) {
                                    IData[] errors = resultMap.getAsIDataArray("errors");
                                    for(IData oneError:errors) {
                                        IDataMap oneErrorMap = new IDataMap(oneError);
                                        String errorCode = oneErrorMap.getAsString("error");
                                        String message = oneErrorMap.getAsString("message");
                                        _workspace.addError(baseLocationPath, child.getName(), errorCode, message);
                                    }
                                }
                                if (closed) { names.add(nodeName); }
                                continue;
                            } else {
                                // Testing for appropriate tag at the next level of
                                // recursion should find any fields of interest
                                // regardless of SCALAR/ARRAY
                                validate((IData)unknown, (NSRecord)child,
                                         baseLocationPath+"/"+nodeName+countString);
                            }
                        } else if (objectType == TYPE_VALUES && objectDim == DIM_ARRAY) {
                            if (JsonDocValidator.isJson(child)) {
                                IData[] vArray = (IData[])unknown;
                                for (int arrayIndex = 0; arrayIndex < vArray.length &&
                                    !_workspace.completed; arrayIndex++) {
                                    if (vArray[arrayIndex]!=null) { 
                                        IData result = JsonDocValidator.validate(vArray[arrayIndex], child);
                                        IDataMap resultMap = new IDataMap(result);
                                        boolean isValid=resultMap.getAsBoolean("isValid");
                                        if(!isValid) {
                                            IData[] errors = resultMap.getAsIDataArray("errors");
                                            for(IData oneError:errors) {
                                                IDataMap oneErrorMap = new IDataMap(oneError);
                                                String errorCode = oneErrorMap.getAsString("error");
                                                String message = oneErrorMap.getAsString("message");
                                                _workspace.addError(baseLocationPath + 
                                                                        "[" + arrayIndex + "]", child.getName(),
                                                                        errorCode, message);
                                            }
                                        }
                                    }
                                }
                                if (closed) { names.add(nodeName); }
                                continue;
                            } else {
                                // Testing for appropriate tag at the next level of
                                // recursion should find any fields of interest
                                // regardless of SCALAR/ARRAY
                                validate((IData[])unknown, (NSRecord)child,
                                         baseLocationPath+"/"+nodeName+countString);
                            }
                        }
                    }
                }
                // All values that were not handled by a continue above, including nested records
                // after their recursion, get the generic null, dimension, type and content checks.
                validate(unknown, objectType, objectDim, child, baseLocationPath, countString);
            }

            // Add the named tag to list of tags to
            // use in closed test

            if (closed) { names.add(nodeName); }

        }

        idc.destroy();

        // NOTE: at this point, the closed test is isolated to the current
        // "depth" in the tree, and will find objects that are "orphaned"
        // at different depths (aka, wrong levels).

        if (closed && !_workspace.completed) {
            validateOpenness(values, names, baseLocationPath);
        }
    }

    /**
     * Validates the top node using the Enhanced Doc Type model. The model is
     * based on integer-style minOccurs and maxOccurs combined with a disjoint
     * flag, which indicates whether multiple individual elements can appear.
     *
     * @param values the IData object to validate
     * @param record the corresponding NSRecord (aka values)
     * @param baseLocationPath a "virtual path" of complement errors concerning an
     * ancestor
     * @param idc a cursor on values, to save a getCursor() op
     */
    private void enhancedValidate(IData values, NSRecord record, String baseLocationPath,
                                  IDataCursor idc) {

        record.isClosed();
        // The navigator tracks which definitions have already been matched. Its state drives the
        // duplicate, orphan and minimum-count checks below.
        EnhancedNavigator nav = new EnhancedNavigator(record, this);

        idc.home();

        while (idc.next()) {

            NSField child = null;
            String countString = "";

            // --------------------------------------------------------------    
            // first get the next item. If it is an attribute, do attr
            // navigation. If it is an element, get the element, then the value
            // --------------------------------------------------------------    
            String name = idc.getKey();

            // first deal with any attributes
            if (name.startsWith(attrPrefix)) {
                // verify that the attribute is known
                if ((values == ((ValuesWorkspace)_workspace).top && 
                      (name.endsWith("version") || name.endsWith("encoding") ||
                       name.endsWith("standalone"))) || 
                    name.equals(nilAttribute) ||
                    name.equals(typeAttribute) ||
                    name.equals(schemaLocationAttribute) ||
                    name.equals(noNamespaceSchemaLocationAttribute) ||
                    name.equals(attrPrefix + "xmlns") ||
                    name.startsWith(attrPrefix + "xmlns:")) {
                    continue;
                } else if (nav.alreadyHasAttribute(name)) {
                    _workspace.addError(baseLocationPath, name, CODE_FIELD_COUNT_MAXOCCURS,
                            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS,
                                    null));
                    return;
                } else if (!nav.hasAttributeDef(name)) {
                    _workspace.addError(baseLocationPath, name, CODE_ORPHAN_OBJECT,
                            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT,
                                    null));
                    return;
                } else {
                    child = record.getFieldByName(name);
                }
            } else {    // handle named elements - get the next def

                // "*doctype" is skipped only when the record declares it. "*body" keys are always
                // skipped here, because those values are covered elsewhere.
                if ((nav.hasStarDoctype() && name.equals("*doctype")) || name.startsWith("*body")) {
                    continue; // ignore these since they are already dealt with
                } 
                // When no definition matches, the element is undefined for this record, or it is
                // out of place in the model's order. Either case ends validation of this record.
                child = nav.matchElement(name);
                if (child == null) {
                    _workspace.addError(baseLocationPath, name, CODE_ORPHAN_OBJECT,
                            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT,
                                    null));
                    return;
                } else if (child.anyMode() != 0) {
                    // Wildcard matches are accepted as they are, with no type or content check.
                    continue; // wildcard fields are not validated further
                }
            }

            String nodeName = child.getName();
            
            Object unknown = idc.getValue();

            // see if its a string array or a object array

            if (unknown instanceof WmIDataList) {
                unknown =
                        ((WmIDataList)unknown).getItems(); // convert to list of IData objects
            } else if (unknown instanceof IDataCodable) {
                unknown =
                        ((IDataCodable)unknown).getIData(); // convert to IData object
            } else if (unknown instanceof IDataPortable) {
                unknown =
                        ((IDataPortable)unknown).getAsData(); // convert to IData object
            }

            int objectType = findType(unknown);     // what is the obj's type?
            int objectDim = findDim(unknown);       // what is the obj's dimension?

            if (objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
                child = lookupStarDocType( child, ((IData)unknown).getCursor() );
            }

            if (objectType != TYPE_NULL) {

                if (child.getType() != 2 &&
                      child.getType() != 4) {
                    // ------------------------------------------------------------    
                    // if it is an element, we must handle the value.
                    // we also handle "Values-style" IData docs, since they have
                    // different implications for getting to the value
                    // ------------------------------------------------------------    

                    if (child.getType() == 1 &&
                          objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
                        IDataCursor childIdc = ((IData)unknown).getCursor();
                        String nilValue =
                            (String)IDataUtil.get(childIdc, attrPrefix + "xsi:nil");
                        if (child.isNillable() &&
                            ("true".equals(nilValue) || "1".equals(nilValue))) {
                            checkDataExists(childIdc, baseLocationPath, child);
                            continue; // it is legal to have xsi:nil=true and no value
                        }
                    } else if (child.getType() == 1 &&
                                 (child.getDimensions() == 1) &&
                                 (objectDim == DIM_ARRAY) &&
                                 objectType == TYPE_VALUES) {
                        // we support a case where array of strings
                        // may be presented as array of IData docs
                        validateIDataArrStringArr(unknown, child,
                                                  baseLocationPath + "/" + nodeName +
                                                  countString,
                                                  countString);
                        continue;
                    }
                } else if (objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
                    // ------------------------------------------------------------    
                    // if it is intended to be a values object, what kind of
                    // object is it?
                    // ------------------------------------------------------------    


                    validate((IData)unknown,
                             (NSRecord)child, baseLocationPath + "/" + nodeName +
                             countString);

                } else if (objectType == TYPE_VALUES && objectDim == DIM_ARRAY) {

                    // check the number of occurrences against minOccurs/maxOccurs
                    if ((child != null) && child.isEnhanced()) {
                        Object[] objs = (Object[])unknown;

                        if (objs.length < child.getMin()) {
                            _workspace.addError(baseLocationPath, child.getName(), 
                                    CODE_FIELD_COUNT_MINOCCURS,
                                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS,
                                            null));
                            return;
                        } else if (objs.length > child.getMax() &&
                                     child.getMax() > 0) {
                            _workspace.addError(baseLocationPath, child.getName(), 
                                    CODE_FIELD_COUNT_MAXOCCURS,
                                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS,
                                            null));
                            return;
                        }
                    }

                    validate((IData[])unknown,
                             (NSRecord)child, baseLocationPath + "/" + nodeName +
                             countString);
                }
            }

            // In enhanced mode the occurrence number is not known, so errors are suffixed with
            // "?".
            validate(unknown, objectType, objectDim, child, baseLocationPath, "?");
        }

        // -----------------------------------------------------------
        //  Check for missing info & inadequate repetition
        // -----------------------------------------------------------
        String missingName = nav.checkLast();

        if (missingName!=null) {
                    _workspace.addError(baseLocationPath, missingName, CODE_FIELD_COUNT_MINOCCURS,
                        new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS,
                            null));
            return;
        }

        // report the first required element or attribute that was not seen
        checkRequired(nav, baseLocationPath);
    }

    // replaces the field by the record named in the "*doctype" value, if any
    private NSField lookupStarDocType(NSField field, IDataCursor idc) {
        
        if (field instanceof NSRecord &&
            ((NSRecord)field).getFieldByName("*doctype") != null) {

            // The cursor given here belongs to the value being validated, so "*doctype" is read
            // from the data, not from the definition.
            String docType = (String)IDataUtil.get(idc, "*doctype");
            if (docType != null) {
                Namespace ns = field.getNamespace();

                // does it exist in this namespace?
                NSNode derivedTypeNode = ns.getNode( NSName.create(docType) );
                if (derivedTypeNode != null &&
                    derivedTypeNode.getNodeTypeObj().equals(NSRecord.TYPE)) {

                    // The definition is cloned so that setClosed changes only this validation
                    // run's copy, not the node shared in the namespace.
                    NSRecord derivedTypeField =
                        (NSRecord)((NSRecord)derivedTypeNode).clone();

                    // if the top-level field was changed to closed, copy that value
                    // to the newly dynamic field record.

                    if (field instanceof NSRecord) {
                        derivedTypeField.setClosed(((NSRecord)field).isClosed());
                    }

                    // The derived record is used only if it also declares "*doctype". Otherwise
                    // the original field is kept.
                    if (derivedTypeField.getFieldByName("*doctype") != null) {
                        return derivedTypeField;
                    }
                }
            }
        }
        return field;
    }

    private void validateIDataArrStringArr(Object unknown, NSField child,
                                           String baseLocationPath,
                                           String countString) {

        // The caller guarantees that unknown is an IData[]. The synthetic record mirrors the
        // field's name and nillability and is closed, so any key other than "*body" or the xsi and
        // xmlns attributes is reported as undefined.
        IData[] dataArray = (IData[])unknown;
        NSRecord nsRecord = new NSRecord(child.getNamespace());
        nsRecord.setNillable(child.isNillable());
        nsRecord.setName(child.getName());
        nsRecord.setDimensions(0);
        nsRecord.setClosed(true);
        // The clone keeps the field's content constraints but is renamed to "*body" and made a
        // scalar, so each array entry's body is checked as one string. It is optional, so entries
        // without a body still pass.
        NSField bodyField = (NSField)child.clone();
        bodyField.setName(OUT_STAR_BODY);
        bodyField.setDimensions(0);
        bodyField.setOptional(true);
        nsRecord.addField(bodyField);
        validate(dataArray, nsRecord, baseLocationPath);
    }

    private void checkNilAttrValue(NSRecord record, String recordName, String baseLocationPath, String nilAttrValue) {
        if (record.isNillable()) {
            // the xsi:nil value must be one of the valid boolean literals
            for (int i=0; i < XSINIL_VALID_VALUES.length; i++) {
                if (XSINIL_VALID_VALUES[i].equals(nilAttrValue)) return;
            }
            _workspace.addError(baseLocationPath, "xsi:nil", 
                                 "NV-020",
                                 new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE,
                                                      null, recordName));
            
        }
    }

    private void checkDataExists(IDataCursor childIdc, String baseLocationPath, NSField child) {
        // we have an xsi:nil attr and nillable Values-style
        // element.  Make sure there is no value that exists
        childIdc.home();
        while (childIdc.next()) {
            String key = childIdc.getKey();
            if (key.startsWith(attrPrefix)) continue;
            _workspace.addError(baseLocationPath, child.getName(), 
                                 CODE_ORPHAN_OBJECT,
                                 new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD,
                                                      null, child.getName()));
        }
    }
    
    private void validate (IData[] vArray, NSRecord record, String baseLocationPath) {

        if (_workspace.completed)
            return;
        
        for (int index = 0; index < vArray.length &&
            !_workspace.completed; index++) {
            
            // A null entry means the item was not sent, so it is skipped. Its index still counts
            // in the paths of later entries.
            if (vArray[index]!=null) // null IData = not sent
                validate(vArray[index], record, baseLocationPath + "[" + index +"]");
        }
    }
    
    /**
     * Validates the node type against the current validator
     * settings (data type, dimension, array structure)
     */
    private void validate(Object unknown,
                int objectType, int objectDim, NSField child,
                String baseLocationPath, String countString) {

        if (_workspace.completed)
            return;

        child.isNillable();

        // a null object is reported as a null value unless the field is nillable
        
        if (objectType == TYPE_NULL) {
        
            if (!child.isNillable()) {
                _workspace.addError(baseLocationPath, child.getName() + countString, 
                        CODE_VALUE_IS_NULL,
                        new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL,
                                null));
            }
            // A null value is an error only for non-nillable fields. After it, no dimension or
            // type check runs.
            return;
        }
       
        int type = child.getType();
        int dimension = child.getDimensions();
        int wrapperType = child.getJavaWrapperType();

        // an object field (type 3) without a java wrapper type accepts any scalar
        if (type == 3 && dimension == 0 && wrapperType == 0) {
            return;
        }
        // an object list field without a java wrapper type accepts any array
        if (type == 3 && dimension == 1 && wrapperType == 0 &&
            objectDim >= 1) {
            return;
        }

        // A dimension mismatch is reported, but the type check still runs afterward, so one value
        // can produce two errors.
        if (dimension != objectDim) {
            if (dimension == DIM_SCALAR) {
                _workspace.addError(baseLocationPath, child.getName() + countString, 
                		CODE_DIMENSION_MISMATCH,
                		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_SCALAR_EXPECTED,
                				null));
            } else if (dimension == DIM_ARRAY) {
                _workspace.addError(baseLocationPath, child.getName() + countString, 
                		CODE_DIMENSION_MISMATCH,
                		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED,
                				null));
            }   else if (dimension == DIM_TABLE)   {
                _workspace.addError(baseLocationPath, child.getName() + countString, 
                		CODE_DIMENSION_MISMATCH,
                		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TABLE_EXPECTED,
                				null));
            } 
        }

        if (_workspace.completed)
            return;

        // record references (type 4) are checked like records (type 2)
        if (type == 4) {
            // A record reference is treated as a record from here on, so an IData value
            // (TYPE_VALUES = 2) passes the type comparison below.
            type = 2;
        }

        if (objectType != type) {
            
            if (type == 2 || type == 4) { // record
                _workspace.addError(baseLocationPath, child.getName() + countString, 
                		CODE_TYPE_MISMATCH,
                		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUES_EXPECTED,
                				null));
            }
            else if (type == 1) { // string
                    _workspace.addError(baseLocationPath, child.getName() + countString, 
                            CODE_TYPE_MISMATCH,
                            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_STRING_EXPECTED,
                                    null));                
                }
            else if(type == 3) { // object
                Class[] wrapperClasses = JavaWrapperType.getClasses();
                Class clazz = getObjectClass(unknown);
                // The wrapper type is an index into JavaWrapperType.getClasses(), and 0 means no
                // wrapper is required. The class must match exactly; a subclass is reported as a
                // mismatch.
                if (wrapperType != 0 &&
                    clazz != wrapperClasses[wrapperType]) {
                    _workspace.addError(baseLocationPath, child.getName() + countString, 
                                        CODE_TYPE_MISMATCH,
                                        new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED,
                                                             "", new Object[] {child.getJavaWrapperTypeString(), clazz.getName()}));
                }

            }
        } 
        // note that if we are dealing with an object, we need to check its wrapper type
        else {
            if (type == 3) {
                Class[] wrapperClasses = JavaWrapperType.getClasses();
                Class clazz = getObjectClass(unknown);
                if (wrapperType != 0 &&
                    clazz != wrapperClasses[wrapperType]) {
                    _workspace.addError(baseLocationPath, child.getName() + countString, 
                                        CODE_TYPE_MISMATCH,
                                        new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED,
                                                             "", new Object[] {child.getJavaWrapperTypeString(), clazz.getName()}));
                }

            }
        }

        if (_workspace.completed)
            return;

        // string content is validated against the field's constraints
        if (objectType == TYPE_STRING && !_workspace.ignoreContent) {
                requestContentValidation(unknown, objectDim, child, baseLocationPath);
        }
    }

    private void requestContentValidation(
            Object unknown,
            int objectDim, NSField child,
            String baseLocationPath) {

        if(objectDim==DIM_SCALAR) {// not an array
            validateContent((String)unknown, child, baseLocationPath,child.getName());
        }
        else if(objectDim==DIM_ARRAY) {// is it IData Values style array?

            // Enhanced string lists check their length against min and max (a max of 0 or less
            // means no limit) before their entries are checked.
            if ((child != null) && child.isEnhanced()) {
                Object[] objs = (Object[])unknown;
                if (objs.length < child.getMin()) {
                    _workspace.addError(baseLocationPath, child.getName(),
                                         CODE_FIELD_COUNT_MINOCCURS,
                                         new LocalizedMessage(ValidationMessageBundle.class,
                                                              ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS,
                                                              null));
                    return;
                } else if (objs.length > child.getMax() && child.getMax() > 0) {
                    _workspace.addError(baseLocationPath, child.getName(),
                                         CODE_FIELD_COUNT_MAXOCCURS,
                                         new LocalizedMessage(ValidationMessageBundle.class,
                                                              ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS,
                                                              null));
                    return;
                }
            }

            // When the type is string and the dimension is array, findType guarantees the value is
            // a String[].
            String[] list = (String[])unknown;

            String name = child.getName();
            for (int index = 0; index < list.length &&
                                !_workspace.completed; index++) {
                        validateContent(list[index],
                                        child,
                                        baseLocationPath,
                                        name + "[" + index + "]");
            }
        }
        else if(objectDim==DIM_TABLE) {// 2-dimensional array
            // Table cells are addressed as name[row][col], for example "f[1][0]".
            String[][] table = (String[][])unknown;
            String name = child.getName();
            for (int row = 0; row < table.length; row++)
                for (int col = 0; col < table[row].length; col++)
                    validateContent(table[row][col], 
                                    child,
                                    baseLocationPath,
                                    name+"["+row+"]"+"["+col+"]");
        }
    }

    /**
     * Requests validation on a particular field with the given
     * content. A null value is reported unless the field is nillable,
     * and is then still passed to the field's content validation.
     * 
     * @param data the <code>String</code> value to validate
     * @param child a NSField object used to dispatch all parsing
     * @param baseLocationPath
     * @param relativeLocationPath
     */
    private void validateContent(String data, NSField child,
                                 String baseLocationPath, String relativeLocationPath) {
        // A null value on a nillable field ends here. For a non-nillable field, the error is
        // recorded and the null value is still passed on to the field's own content validation.
        if (data == null) { 
            if(child.isNillable()) {
                return;
            } else {// can not be null
                _workspace.addError(baseLocationPath, relativeLocationPath, CODE_VALUE_IS_NULL,
                                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL,
                                                         null));
            }
        }
        // The field reads its error location from the workspace, so both paths must be set before
        // the call.
        _workspace.baseLocationPath     = baseLocationPath;
        _workspace.relativeLocationPath = relativeLocationPath;
        child.validateContent(data, _workspace);
    }

    private void validateOpenness(IData list, HashSet closedSet, String baseLocationPath) {
        IDataCursor idc = list.getCursor();
        while(idc.next() && !_workspace.completed) {
            String key = idc.getKey();
            // Every key that is neither a defined child nor an xsi, xmlns or "*doctype" key is
            // reported. The check covers this level only, so tags placed at the wrong depth show
            // up as undefined.
            if (!(closedSet.contains(key) ||
                key.equals(nilAttribute) ||
                key.equals(typeAttribute) ||
                key.equals(schemaLocationAttribute) ||
                key.equals(noNamespaceSchemaLocationAttribute) ||
                key.equals(attrPrefix + "xmlns") ||
                key.startsWith(attrPrefix + "xmlns:") ||
                key.equals("*doctype"))) {
                _workspace.addError(baseLocationPath, key, CODE_ORPHAN_OBJECT,
                                        new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT,
                                                             null));
            }
        }
        idc.destroy();
    }
    
    // reports the first missing required element (for model type 3) or attribute
    void checkRequired(EnhancedNavigator navigator, String path) {

        // Missing elements are reported only for model type 3, and only the first one. When an
        // element is missing, the method returns before attributes are checked, so at most one
        // absent-tag error comes from here.
        if (navigator._record.modelType() == 3) {

            HashSet missingRequiredElements = navigator.getMissingRequiredElements();
            if (missingRequiredElements != null) {
                for (Iterator iter = missingRequiredElements.iterator(); iter.hasNext(); ) {
                        String name = (String)iter.next();
                        _workspace.addError(path, name, CODE_TAG_IS_ABSENT,
                                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT,
                                                         null));
                        return;
                }
            }
        }
        
        HashSet missingRequiredAttributes = navigator.getMissingRequiredAttributes();
        if (missingRequiredAttributes !=null) {
            for (Iterator iter = missingRequiredAttributes.iterator(); iter.hasNext(); ) {
                String name = (String)iter.next();
                _workspace.addError(path, name,
                                    CODE_TAG_IS_ABSENT,
                                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT,
                                                         null));
                return;
            }
        }
    }

    // ========================================================================  
    //  UTILITIES
    // ========================================================================  


    private static int findType(Object unknown) {
        // The type codes line up with the field type numbers: string 1, record 2, object 3. That
        // lets the type check compare objectType with the field type directly, and it is why an
        // unrecognised object (TYPE_UNKNOWN = 3) matches an object field.
        if (unknown == null)
            return TYPE_NULL;
        else if ((unknown instanceof String) || (unknown instanceof String[]) ||
                 (unknown instanceof String[][]))
            return TYPE_STRING;
        else if ((unknown instanceof IData) || (unknown instanceof IData[]))
             return TYPE_VALUES;
        else
            return TYPE_UNKNOWN;
    }

    private static int findDim(Object unknown) {
        // The two-dimensional test must come first. A String[][] is also an Object[], so swapping
        // the tests would classify tables as arrays.
        if (unknown instanceof Object[][])
            return DIM_TABLE;
        else if (unknown instanceof Object[])
            return DIM_ARRAY;
        else
            return DIM_SCALAR;
    }

    private void createRootNamespaceContext( IData uriDecls )
    {
        IDataCursor idc = uriDecls.getCursor();
        // The root context has no parent. It is pushed onto the stack for validation to resolve
        // prefixes against.
        NamespaceContext currentNamespaceContext = new NamespaceContext(null, true);

        for( ; idc.next(); ) {
            // The value is the namespace URI and the key is the prefix. A null value would fail
            // here on toString.
            currentNamespaceContext.addNamespace(idc.getValue().toString(), idc.getKey());
        }

        this.namespaceContextStack.push(currentNamespaceContext);
    }
    
    // takes a nsDeclsList and creates a uriList with
    // prefixes and uri-s only
    private static IData makeURIList(IData nsdeclList) {
        // A null input gives a null result. Values are kept only when they are a Name or a String;
        // anything else is stored as null. Keys are wrapped as Name.
        IData uriList = null;
        if (nsdeclList != null) {
            uriList = IDataFactory.create(4);
            IDataCursor idc = nsdeclList.getCursor();
            IDataCursor uriListCursor = uriList.getCursor();

            while (idc.next()) {
                String nextKey = idc.getKey();
                Object val = idc.getValue();
                String value;

                if (val instanceof Name) {
                    value = ((Name)val).toString();
                } else if (val instanceof String) {
                    value = (String)val;
                } else {
                    // not a legal Name or String value
                    value = null;
                }
                uriListCursor.last();
                uriListCursor.insertAfter(value, Name.create(nextKey));
            }
            idc.destroy();
            uriListCursor.destroy();
        }
        return uriList;
    }


    /**
     * The prefix of attribute keys found in the document ("@" for XML, "" for JSON).
     */
    String attributePrefix() {
        return attrPrefix;
    }

    String getPrefixFromFieldName(String fieldName, String attrPrefix) {
       int colonPos = fieldName.indexOf(":");
        String prefix = null;
        if(colonPos!=-1) {
            prefix = fieldName.substring(0,colonPos);
            if(prefix.startsWith(attrPrefix)) prefix = prefix.substring(attrPrefix.length());
        }
        return prefix;
    }

}
