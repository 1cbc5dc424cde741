/*
 * Implements a union datatype, where a string value is valid if at least one member datatype
 * accepts it. setFacets checks the pattern and enumeration facets against the members, and stores
 * them only if no error was found. validate runs the inherited checks first, then tries each
 * member, then the patterns, then the stored enumeration. After each stage it returns as soon as
 * the caller's ValidationWorkspace reports completion. The getters and setters for Values, IData
 * and view copy the stored enumeration through the inherited maps, and edges exposes the base, the
 * built-in or anonymous members, and the facets as graph nodes.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Union type.
 *
 * A datatype that is a Union represents validation against a list of datatypes,
 * allowing for alternate forms.  Validation succeeds if one of datatypes in
 * the union type is matched.
 */

public class WmUnion extends InterDatatype {

	/**
	 * Enumeration facet accepted by the last successful setFacets or loaded by setValues/setIData;
	 * null means validate skips the enumeration stage.
	 */
	String[] _enum;
    /**
     * Facet metadata record, built lazily on the first getFacetsMetadata call and then reused by
     * this instance.
     */
    NSRecord _nsRecord = null;
	
	public WmUnion(QName[] targetNames) {
	    super(targetNames, 4);
	}

	/**
	 * Uses the same internal type code that the QName constructor passes to the superclass.
	 */
	public WmUnion(Datatype[] targetTypes) { 
	    super(targetTypes);
	    _internalType = 4; 
	}

	public WmUnion() {
	    this((QName[])null);
    }

	WmUnion(IData values) {
	    setIData(values);
        _internalType = 4;
    }
	
	WmUnion(Values values) {
	    setValues(values);
        _internalType = 4;
	}
    
    /**
     * Adds the stored enumeration to the inherited facets, so a later setFacets call can
     * round-trip it.
     */
    public IData getFacets() {
	    IData val = super.getFacets();
        IDataCursor ic = val.getCursor();
        ic.insertAfter("enumeration",_enum);
        ic.destroy();
        return val;
	}
	
     /**
      * Gathers every problem into one list and throws once, so a caller sees all bad patterns and
      * enumeration values together, and no field changes unless the whole facet set is valid.
      */
     public void setFacets(IData facets, Locale locale) throws NSException {
	
       	List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

        super.setFacets(facets, locale);
		
		IDataCursor ic = facets.getCursor();

        // Blank pattern strings are skipped, and the compiled patterns are used here only so a
        // malformed expression is reported as INVALID_REGEX.
        Pattern[] patterns = null;
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
		
		if (strPatterns != null) {
		
		    patterns = new Pattern[strPatterns.length];
		
		    for (int i=0; i<strPatterns.length; i++) {
		    
			    if (strPatterns[i].length() > 0) {
			
				    try {					
					    patterns[i] = Pattern.compile(strPatterns[i]);			
				    }
				    catch ( PatternSyntaxException pse ) {
					    addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
				    }
				
				}
			}
		}

        // check if enumerations match the union's status
		String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
		
		// Each enumeration value is tried against the members with a scratch workspace, so member
		// failures are not recorded anywhere.
		if (enumeration != null) {
			String s = null;
			boolean valid = false;
			dummyWorkSpace context = new dummyWorkSpace();
			Datatype datatype = null;
			int len = size();
            boolean hasBase = true;
			
			for (int j=0; j < enumeration.length; j++) {
				s = enumeration[j];
				for (int i=0; i < len; i++) {
					datatype = getDataType(i);
                    // If any member has no base, the enum check for that value stops and no error
                    // is raised for it. An empty member slot is skipped by the null test below.
                    hasBase = datatype==null || datatype.getBase()!=null;
                    if (!hasBase) {
                        break;
                    }
					if (datatype!=null) {
                        valid = datatype.validate(s, context);
						if (valid) break;
					}
				}
				// The value is reported only when no member accepted it and the search did not
				// stop at a member without a base.
				if (!valid&&hasBase) {
					addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
				}
			}
		}
		
		// Only the enumeration and pattern strings are stored; a failure leaves the previous
		// facets in place.
		if (errors.isEmpty())
		{
            _enum = enumeration;
            _strPatterns = strPatterns;
		}
		else
		{
			throwNSException(errors, locale);
		}
		ic.destroy();
	}//end public void setFacets
    
    public NSRecord getFacetsMetadata() {
        if (_nsRecord==null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null,"enumeration",1,1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"pattern",1,1);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }
    
	/**
	 * Stages in order: inherited checks, membership, patterns, enumeration; each can add an error
	 * and mark the result false.
	 */
	public boolean validate(String s, Object context) {
		boolean valid = true;

        valid = super.validate(s, context);
		
		if (!valid) return false;
		
        ValidationWorkspace workspace = (ValidationWorkspace) context;
		
		// A missing workspace counts as failure, because errors would have nowhere to be recorded.
		if (workspace==null) return false;

		if (workspace.isCompleted()) {
            return valid;
        }
		
		int len = size();
        boolean isValid = false;
		
		// Each member gets a fresh scratch workspace, so a rejecting member leaves no error
		// behind; the first member that accepts ends the search.
		for (int i=0; i < len; i++) {	
            Datatype datatype = getDataType(i);
			if (datatype!=null) {
				dummyWorkSpace dContext = new dummyWorkSpace();
				isValid = datatype.validate(s, dContext);
				if (isValid) break;
			}
		}

        if (!isValid)
		{
			valid = false;
            workspace.addError(
                "DT-Union002", 
                new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.INVALID_VALUE,""));
		}
        if (workspace.isCompleted()) {
            return valid;
        }
		
		// checkPattern records its own error in the caller's workspace.
		if (!checkPattern(s, workspace)) {
			valid = false;
		}

        if (workspace.isCompleted()) {
            return valid;
        }
		
		// With an enumeration, the value passes only if a member that accepts it also accepts an
		// entry, and that member's equals treats the two as the same value. Equality therefore
		// follows the member type's rules, not plain string comparison.
		if (_enum!=null)
		{
			for (int i=0; i < len; i++)
			{
				Datatype datatype = getDataType(i);
                if (datatype!=null)
                {
				    dummyWorkSpace dContext = new dummyWorkSpace();
				    if (datatype.validate(s, dContext))
				    {
                        for (int j = 0; j < _enum.length; j++) {
                            if (datatype.validate(_enum[j], dContext) && datatype.equals(s, _enum[j])) {
                                return valid;
                            }
                        }
				    }
                }
			}
            // No member and enumeration entry matched, which includes the case of no non-null
            // members.
            valid = false;
            workspace.addError(
                "DT-Union001", 
                new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.NO_MATCH_CHOICE,""));
            return valid;
		} 
		
		return valid;

	}

    /**
     * Adds an internalType marker of "union" alongside the enumeration, and setValues reads only
     * the enumeration back.
     */
    public com.wm.util.Values getValues() {
        Object[][] o = {
            {"enumeration", _enum },
            {"internalType","union"}
        };
        return (super.getValues().copyFrom(new Values(o)));
    }

    public void setValues(com.wm.util.Values values) {
        super.setValues(values);
    	_enum = (String[])values.get("enumeration");
    }
    
    public IData getIData() {
        IData val = super.getIData();
        IDataCursor ic = val.getCursor();
        ic.insertAfter("enumeration",_enum);
        ic.insertAfter("internalType","union");
        ic.destroy();
        return val;
    }

    public void setIData(IData values) {
        super.setIData(values);
        IDataCursor ic = values.getCursor();
        _enum = (String[])IDataUtil.get(ic, "enumeration");
        ic.destroy();
    }

    public Values getView() {
        Object[][] o = {
            {"enumeration", _enum }
        };
        return (super.getView().copyFrom(new Values(o)));
    }

    /**
     * Falls back to the source name when the local name is null or empty.
     */
    public String getName() {
		if (_ncName!=null&&_ncName.length()>0) {
			return _ncName;
		} else {
			return getSourceName();
		}
	}
    
    public boolean isProxy() {
        return false;
    }

 	public boolean isUnionType() {
		return true;
	}
    
    /**
     * Collects the nodes this type links to: the base unless it is a proxy, the members, then one
     * LegacyFacet per facet key.
     */
    public XSNode[] edges() {
        List c = new ArrayList();
        IData facets = getFacets();
        String[] keys = getFacetKeys();
        Datatype baseType = getBase();
        if (baseType!= null && !baseType.isProxy()) {
            c.add(baseType);
        }
        int len = size();
        for (int j=0; j<len; j++) {
            Datatype memberType = getDataType(j);
            // Built-in members and members without a QName are included, while named non-built-in
            // members are not added.
            if (memberType!= null) {
                QName memberTypeQName = memberType.getQName();
                if (memberTypeQName!=null&&BuiltInSimpleTypes.isBuiltIn(memberTypeQName)) {
                    c.add(memberType);
                }
                if (memberTypeQName==null) {
                    c.add(memberType);
                }
            }
        }
        IDataCursor fc = facets.getCursor();
        for (int i = 0; i<keys.length; i++) {
            String key = keys[i];
            Object value = IDataUtil.get(fc, keys[i]);
            c.add(new LegacyFacet(key,value));
        }
        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }
    
    public Constraint[] getDisplayableConstraints() {
        return getConstraints();
    }
}
