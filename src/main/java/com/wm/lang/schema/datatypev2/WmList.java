/*
 * Models a list simple type whose value is a whitespace-separated sequence of items, each checked
 * against an item datatype obtained from getDatatype(). setConstraints turns Constraint objects
 * into the length, minLength, maxLength and enumeration facets held in inherited fields, and
 * getConstraints turns those fields back into Constraint objects. validate checks each item first,
 * then the whole string against the length facets and finally against the enumeration, reporting
 * errors into a ValidationWorkspace and stopping as soon as the workspace is completed. edges
 * exposes the base type, a qualifying item type and the constraints as graph nodes.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class WmList extends InterDatatype implements Datatype2Keys, XSNonTerminal{

    /**
     * Facet type codes that setConstraints rejects outright with SHOULD_NOT_HAVE_THIS_FACET;
     * getNumInValidKeys returns this same array, so callers see and share the live instance.
     */
    int[] _invalidFacetKeys = {5, 6, 7, 8, 9, 10};
                                
    /**
     * Facet type codes reported as valid by getNumValidKeys; in setConstraints, 0, 1 and 2 are
     * handled as length, minLength and maxLength.
     */
    int[] _nFacetKeys = {0, 1, 2}; 

    /**
     * Per-instance cache filled on the first call to getFacetsMetadata and reused afterwards.
     */
    NSRecord _nsRecord = null;
    

    public WmList(QName targetName) {
        super(targetName, 3);
    }
    
    /**
     * Builds from an existing datatype and then sets the internal type code to 3, the same code
     * the QName constructor passes to its superclass.
     */
    public WmList(Datatype targetType) {
        super(targetType);
        _internalType = 3;
    }
    
    public WmList() {
        // The cast is needed because null would otherwise match both the QName and the Datatype
        // constructors.
        this((QName) null);
    }
    
    public WmList(String targetNS, String ncName) {
        // Builds the qualified name from namespace and local name and delegates to the QName
        // constructor.
        this(QName.create(targetNS, ncName));
    }
    
    public int[] getNumValidKeys() {
       return _nFacetKeys;
    }
    
    public int[] getNumInValidKeys() {
       return _invalidFacetKeys;
    }
    
    /**
     * Ignores its argument; in this class facets change only through setConstraints.
     */
    public void setFacets(IData facets) {
    }
    
    /**
     * Ignores its argument, like the IData overload.
     */
    public void setFacets(Values facets) {
    }
    
    /**
     * Builds one Constraint per facet that is set, in the order enumeration (type 4), length (0),
     * minLength (1), maxLength (2). Enumeration entries whose value is null become null strings,
     * and the enumeration constraint is always created as not fixed. A length-type facet whose
     * value is null produces no constraint, so the result can be shorter than the number of set
     * fields and is empty when nothing is set.
     */
    public Constraint[] getConstraints() {
        
        ArrayList holder = new ArrayList();
        
        Constraint temp = null;
        
        String[] tArray = null;
        CanonicalValue cValue = null;

        if (_enum != null) {
            tArray = new String[_enum.length];
            for (int i=0; i<_enum.length; i++)
            {
                cValue = _enum[i].getValue();
                if (cValue != null) {
                    tArray[i] = cValue.toString();
                }
                else
                {
                    tArray[i] = null;
                }
            }
            
            temp = Constraint.create(4, tArray, false);
            holder.add(temp);
        }
        if (_length != null) {
            tArray = new String[1];
            cValue = _length.getValue();
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(0, tArray, _length.isFixed());
                holder.add(temp);
            }
        }
        if (_minLength != null) {
            tArray = new String[1];
            cValue = _minLength.getValue();
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(1, tArray, _minLength.isFixed());
                holder.add(temp);
            }
        }
        if (_maxLength != null) {
            tArray = new String[1];
            cValue = _maxLength.getValue();
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(2, tArray, _maxLength.isFixed());
                holder.add(temp);
            }
        }
        
        
        // Copies the raw ArrayList into a typed array, one cast per element.
        Constraint[] cArray = new Constraint[holder.size()];
        for (int i=0; i<cArray.length; i++)
        {
            cArray[i] = (Constraint) holder.get(i);
        }
                
        return cArray;
    }
    
    /** 
     * Sets the constraints of this list datatype.
     * <br>A constraint whose type is in _invalidFacetKeys is rejected.
     * <br>A length, minLength or maxLength constraint is rejected if the same facet
     * is fixed in the base datatype, or if it is out of the base datatype's boundary.
     * <br>Each value of an enumeration constraint is checked against the given
     * length facets, and each of its tokens is converted to the item type.
     *
     * @param cArray a array of Constraints
     * @param locale the default locale for rendering LocalizedMessage
     * @exception NSException if an error occurs
     */
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException{
        
        FLength length = null;
        FMinLength minLength = null;
        FMaxLength maxLength = null;
        FEnumeration[] enumvar = null;
        
        boolean foundLength = false;
        boolean foundMaxLength = false;
        boolean foundMinLength = false;
        
        VDecimal len = null;
        VDecimal minLen = null;
        VDecimal maxLen = null;
        
        String s = null;
        
        ArrayList errors = new ArrayList();
        
        int pType = getPrimitiveType();
        
        int type;
        
        Datatype baseType;

        // Runs before any value is parsed, so a forbidden facet type throws at once and no other
        // constraint is examined or recorded in errors.
        for (int i=0; i<_invalidFacetKeys.length; i++)
        {
            for (int j=0; j<cArray.length; j++)
            {
                type = cArray[j].getFacetType();
                if (type == _invalidFacetKeys[i]) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
                }
            }
        }
        
        baseType = getBase();
        
        // Constraints are processed in array order, and the enumeration case uses length values
        // parsed by earlier iterations only, so an enumeration listed before its length
        // constraints is not checked against them.
        for (int i=0; i<cArray.length; i++)
        {
            int facetType = cArray[i].getFacetType();
            String[] temp = cArray[i].getValue();
            ElementNode eNode = cArray[i].getElementNode();
            
            // A constraint with no value array is skipped, which leaves the matching facet null
            // once the fields are assigned at the end.
            if (temp == null) {
                continue;
            } 
            
            Facet facet = null;
            
            switch (facetType) {
                case 0:
                    foundLength = true;
                    try {
                        // The value is parsed as a decimal first, so a non-numeric length lands in
                        // the catch as INVALID_VALUE before any base-type check. len keeps the
                        // parsed value even when the facet itself is rejected below, and the
                        // enumeration case still compares against it.
                        len = new VDecimal();        
                        len.setCanonicalValue(temp[0]);
                        // With no base type, any parsed length is accepted. With a base type, a
                        // fixed base length always wins, and otherwise checkLengthBoundary must
                        // accept the new value.
                        if (baseType == null) {
                            length = (FLength)Facet.create("length");
                            length.setFacetValue(temp[0], pType);
                        }
                        else if (baseType._length != null && baseType._length.isFixed()) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_BASE_IS_FIXED, ""));
                        }
                        else if (checkLengthBoundary(baseType, len)) {
                            length = (FLength)Facet.create("length");
                            length.setFacetValue(temp[0], pType);
                        }       
                        else {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, ""));
                        }
                    }
                    catch (Exception e) {
                        errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }
                    break;
                // Same sequence as the length case, with the minLength facet and its own fixed and
                // boundary messages.
                case 1:    
                    foundMinLength = true;
                    try {
                        minLen = new VDecimal();    
                        minLen.setCanonicalValue(temp[0]);
                        if (baseType == null) {
                            minLength = (FMinLength)Facet.create("minLength");
                            minLength.setFacetValue(temp[0], pType);    
                        }
                        else if (baseType._minLength != null && baseType._minLength.isFixed()) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED, ""));
                        }
                        else if (checkLengthBoundary(baseType, minLen)) {
                            minLength = (FMinLength)Facet.create("minLength");
                            minLength.setFacetValue(temp[0], pType);
                        }
                        else {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, ""));
                        }
                    }
                    catch (Exception e) {
                        errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }
                    break;
                // Same sequence as the length case, with the maxLength facet and its own fixed and
                // boundary messages.
                case 2:
                    foundMaxLength = true;
                    try {
                        maxLen = new VDecimal();                    
                        maxLen.setCanonicalValue(temp[0]);
                        if (baseType == null) {
                            maxLength = (FMaxLength)Facet.create("maxLength");
                            maxLength.setFacetValue(temp[0], pType);    
                        }
                        else if (baseType._maxLength != null && baseType._maxLength.isFixed()) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED, ""));
                        }
                        else if (checkLengthBoundary(baseType, maxLen)) {
                            maxLength = (FMaxLength)Facet.create("maxLength");
                            maxLength.setFacetValue(temp[0], pType);
                        }
                        else {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, ""));
                        }
                    }
                    catch (Exception e) {
                        errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }
                    break;
                // Each enumeration value is itself a list: its whitespace-separated token count
                // must equal len and lie within minLen..maxLen when these were parsed. Example:
                // length 3 with values "a b c" and "a b" passes the first value and, on the
                // second, 2 != 3 adds LIST_ENUM_NOT_EQUAL_LENGTH.
                case 4:
                    try {
                        enumvar = new FEnumeration[temp.length];
                        int itemType = getPrimitiveType();
                        for (int j=0; j<temp.length; j++) {
                            StringTokenizer st = new StringTokenizer(temp[j]);
                            int elen = st.countTokens();   
                            
                            if (len != null) {
                                if (len.getIntValue() != elen) {
                                    errors.add(
                                        new LocalizedMessage(
                                            DatatypeMessageBundle.class, 
                                            DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH, 
                                            ""
                                    ));
                                }
                            }    
                            
                            if (minLen != null) {
                                if (minLen.getIntValue() > elen) {
                                    errors.add(
                                        new LocalizedMessage(
                                            DatatypeMessageBundle.class, 
                                            DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH, 
                                            ""
                                    ));
                                }    
                            }
                            
                            if (maxLen != null) {
                                if (maxLen.getIntValue() < elen) {
                                    errors.add(
                                        new LocalizedMessage(
                                            DatatypeMessageBundle.class, 
                                            DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH, 
                                            ""
                                    ));
                                }    
                            }  
                            
                            // The check covers every error collected so far, including ones from
                            // earlier constraints, so any earlier failure stops enumeration
                            // processing at this value and leaves the remaining slots of enumvar
                            // null.
                            if (errors.size() != 0) {
                                break;
                            }
                            
                            // without a known item type, treat every item as a string
                            if (itemType == -1) {
                                // 0 is the primitive type code that WmString.getPrimitiveType
                                // reports.
                                itemType = 0;
                            }
                            
                            // Converting each token only checks that it parses as the item type;
                            // the result is discarded. An NSException raised here is caught below
                            // and recorded as INVALID_VALUE.
                            while (st.hasMoreTokens()) {
                                s = st.nextToken();
                                CanonicalValue.createCanonicalValue(itemType, s, eNode);
                            }
                            
                            FEnumeration fe = (FEnumeration)Facet.create("enumeration");
                            // The enumeration facet keeps the whole list string, not its
                            // individual tokens.
                            fe.setFacetValue(temp[j], itemType, eNode, null, true);
                            
                            enumvar[j] = fe;
                        }
                    }
                    catch (NoSuchElementException e) {
                        // Rethrown at once rather than collected, so this ends the call without
                        // running the error reporting at the end.
                        throw new NSException(e.toString());
                    }
                    catch (NSException e) {
                        errors.add(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }
                    break;
                default:
                    break;
            }
        }
              
        // All or nothing: the four facet fields are replaced only when no errors were collected.
        // Any facet absent from cArray is then cleared to null, so callers must pass the complete
        // set each time. Otherwise every collected message goes to throwNSException with the given
        // locale.
        if (errors.size() == 0) {
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _enum = enumvar;
        }
        else {
            throwNSException(errors, locale);
        }
    }  
    
    /**
     * Lazily builds a record describing the four facets a list accepts, caching it in _nsRecord so
     * later calls return the same object.
     */
    public NSRecord getFacetsMetadata()
    {
        getDatatype();        
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "length", 1, 0);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);    
        }
        return _nsRecord;
    }

    /**
     * Returns false when the context is null. Because valid is overwritten by each item check and
     * then by each facet check, the result reflects the latest check rather than an AND of all of
     * them; errors stay in the workspace. Example: items "1 x" against an integer item type make
     * valid false after "x", but a later passing length check sets it back to true.
     */
    public boolean validate(String inValue, Object context) {
        VList cValue = null;
        
        String s = inValue;
        // Whitespace is normalised before tokenising, so length facets and enumeration matching
        // see the normalised string.
        s = DTUtil.handleWhiteSpace(s, 1);
        boolean valid = true;
        ValidationWorkspace workspace = (ValidationWorkspace)context;
        if (workspace == null) {
            return false;
        }
        if (workspace.isCompleted()) {
            return valid;
        }
        
        StringTokenizer st = new StringTokenizer(s);

        st.countTokens();
        
        // validate each inner item
        Datatype datatype = (Datatype)getDatatype();
        
        // A missing item type is reported as DT-List004.
        if(datatype == null)
        {
            valid = false;
            workspace.addError("DT-List004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG,""));
        }
        
        if (workspace.isCompleted()) {
            return valid;
        }
        
        // Returns at once once the workspace reports completion, so later items, length facets and
        // the enumeration are then not checked.
        while (st.hasMoreTokens())    {
            String ss = st.nextToken();
            valid = datatype.validate(ss, workspace);
                            
            if (workspace.isCompleted()) {
                return valid;
            }   
        }
        
        // to simplify, we will always return the last constraint check result 
        //
        try {
            // cValue is created before parsing, so it is never null below even when parsing fails
            // and the NSException is dropped.
            cValue = new VList();
            cValue.setCanonicalValue(s, datatype.getPrimitiveType());
        }
        catch(NSException e){             
        }
        
        if (workspace.isCompleted()) {
            return valid;
        }           
                
        // When a length facet exists, minLength and maxLength are not checked at all.
        if (_length != null) {
            if (!_length.validate(s, cValue))
            {
                valid = false;
                workspace.addError("DT-List005", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_EQUAL_LENGTH,""));
            }
        }
        else
        {
            if (_minLength != null) {
                if (!_minLength.validate(s, cValue))
                {
                    valid = false;
                    workspace.addError("DT-List002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.SHORTER_THAN_LENGTH,""));    
                }
            }
            
            if (workspace.isCompleted()) {
                return valid;
            }     
            
            if (_maxLength != null) {
                if (!_maxLength.validate(s, cValue))
                {
                    valid = false;
                    workspace.addError("DT-List003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LONGER_THAN_LENGTH,""));        
                }                        
            }
        }

        if (workspace.isCompleted()) {
            return valid;
        }     
        
        // the value is valid as soon as one of the enumeration values matches
        if (_enum != null) {
            // Stops at the first matching enumeration value and returns true without recording an
            // error; after a full pass with no match, ERR001 is recorded.
            for (int i=0; i<_enum.length; i++) {
                FEnumeration f = _enum[i];
                
                if (f != null && f.getValue() != null) {
                    VList vlist = (VList)f.getValue();    
                    CanonicalValue[] cArray = vlist.getValueArray();
                    
                    if (cArray != null && cArray.length != 0) {
                        // rebuild the enumeration with the item type's primitive type if they differ
                        int type = cArray[0].getType();
                        int pType = datatype.getPrimitiveType();
                        // Compares the primitive type of the first stored item with the current
                        // item type's, which can differ after the item type has changed since
                        // setConstraints ran.
                        if (type != pType) {
                            String svalue = f.getValue().toString();
                            ElementNode eNode = f.getValue().getElementNode();
                            try {
                                f = (FEnumeration)Facet.create("enumeration");
                                f.setFacetValue(svalue, pType, eNode, null, true);
                            }
                            catch (Exception e) {
                                // An enumeration value that cannot be rebuilt for the current item
                                // type is skipped as a non-match rather than failing validation.
                                valid = false;
                                continue;
                            }
                        }
                    }
                }
                
                if (f!= null) {
                   valid = f.validate(s, cValue );
                }
                
                if (valid) {
                    return valid;
                }
            }

            workspace.addError("ERR001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE,""));

            return valid;
        }
                
        if (workspace.isCompleted()) {
            return valid;
        }     
        
        return valid;
    }
    
    /**
     * Falls back to getSourceName when the local name is null or empty.
     */
    public String getName() {
        if (_ncName != null && _ncName.length() > 0)
        {
            return _ncName;
        }
        else
            return getSourceName();
    }

    /**
     * A list type is never a proxy here, which matters to edges methods that skip proxy types.
     */
    public boolean isProxy() {
        return false;
    }

    /**
     * Returns -1 when no item datatype is resolved; setConstraints treats -1 as a string item
     * type.
     */
    public int getPrimitiveType() {
        
        Datatype datatype = (Datatype)getDatatype();
        if(datatype != null)
        {
            return datatype.getPrimitiveType();
        }
        else
            return -1;
    }

    /**
     * Returns null when no item datatype is resolved.
     */
    public QName getItemTypeName(){
        
        Datatype datatype = (Datatype)getDatatype();
        if(datatype != null)
        {            
            return datatype.getQName();
        }
        else
            return null;
        
    }

    public boolean isListType() {
        return true;
    }

    /**
     * Lists the nodes this type links to: the base type when it is not a proxy, then the item type
     * only when there is no base type, then every constraint from getConstraints. An unnamed item
     * type is always added. A named one is added only when it is not a built-in simple type and
     * haveItemType is false. The two item-type conditions cannot both hold, so the item type is
     * added at most once.
     */
    public XSNode[] edges() {
        List c = new ArrayList();
        
        Datatype baseType = getBase();        
        
        if (baseType != null && baseType.isProxy() == false) {
            c.add(baseType);
        }
        
        Datatype itemType = (Datatype)getDatatype();        
        
        if (baseType == null && itemType != null && itemType.isProxy() == false) {
            QName qname = itemType.getQName();
            if (qname != null && BuiltInSimpleTypes.isBuiltIn(qname) == false && haveItemType() == false) {
                c.add(itemType);
            }
            if (qname == null) {
                c.add(itemType);
            }
        }
        
        Constraint[] constraints = getConstraints();
        for (int i=0; i<constraints.length; i++)
        {
            c.add(constraints[i]);
        }

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        
        return edges;        
        
    }

    /**
     * Same object as getDatatype, cast to Datatype.
     */
    public Datatype getItemType() {
        return (Datatype)getDatatype();    
    }

	/**
	 * True exactly when _useAnonyType is false.
	 */
	public boolean haveItemType() {
		return !_useAnonyType;
	}
}
