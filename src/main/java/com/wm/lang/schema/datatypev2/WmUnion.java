/*
 * WmUnion models a union datatype: a value is accepted when at least one member datatype, held by
 * the InterDatatype parent and read through size() and getDataType(i), accepts it. setConstraints
 * parses enumeration and pattern constraints into the inherited _enum and _pattern fields.
 * getConstraints, getDisplayableConstraints, validate and edges read those fields back, so
 * setConstraints must run before they see any facets. validate applies the pattern, then the
 * member types, then the enumeration, and stops whenever the workspace reports it is completed.
 * getValues and getIData tag the serialized form with internalType "union".
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WmUnion extends InterDatatype {
	/**
	 * Returned as-is by getNumInValidKeys, while getNumValidKeys returns null.
	 */
	int[] _invalidFacetKeys = { 0, 1, 2, 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * Built on first call to getFacetsMetadata and reused on every later call.
	 */
	NSRecord _nsRecord = null;	

	public WmUnion(QName[] targetNames) {
		super(targetNames, 4);
	}

	public WmUnion(Datatype[] targetTypes) {
		super(targetTypes);
		// This constructor's super call takes no type code, so the code is assigned directly here.
		_internalType = 4;
	}
	
	public WmUnion() {
		this((QName[])null);
	}

	public int[] getNumValidKeys() {
		return null;
	}

	public int[] getNumInValidKeys() {
		return _invalidFacetKeys;
	}

	/**
	 * Both setFacets overloads do nothing, so facets reach a union only through setConstraints.
	 */
	public void setFacets(IData facets) {
	}

	public void setFacets(IData facets, Locale locale) throws NSException {
	}

	/**
	 * Every constraint is type-checked before any is parsed, so one bad facet type rejects the
	 * whole array. Parse errors are collected and thrown together. _pattern and _enum are replaced
	 * only when no error occurred, and a facet kind absent from cArray leaves its field null.
	 */
	public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
		FEnumeration[] enumvar = null;
		FPattern pattern = null;
		String s = null;
		ArrayList<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
		Datatype datatype = null;
		int len = this.size();
		boolean hasBase = true;
		// only enumeration (4) and pattern (3) facets are allowed on a union
		for (int j = 0; j < cArray.length; j++) {
			int type = cArray[j].getFacetType();
			if (type != 4
				&& type != 3)
				throw new NSException(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET,
					"");
		}
		
		for (int i = 0; i < cArray.length; i++) {
			int facetType = cArray[i].getFacetType();
			String[] temp = cArray[i].getValue();
			if (temp == null) // if there is no enumeration or pattern specified
				continue;
			Facet facet = null;

			switch (facetType) {
				case 4 :
						try {
							enumvar = new FEnumeration[temp.length];
							CanonicalValue cValue = null;
							for (int j = 0; j < temp.length; j++) {
								s = temp[j];
								cValue = null;
								for (int k = 0; k< len; k++) {
									datatype = (Datatype)getDataType(k);
									// A null member, or one without a base, ends the search for
									// this string with hasBase false, so a failed match is then
									// not reported as INVALID_ENUM.
									hasBase = (datatype == null || datatype.getBase() == null) ? false: true;
									if (!hasBase)
										break;
									if (datatype != null) {
										try {
											// A parse failure is swallowed and the next member is
											// tried. For example, with members int and string that
											// both have bases, "abc" fails for int and parses for
											// string, so the facet gets string's primitive type.
											cValue = CanonicalValue.createCanonicalValue(datatype.getPrimitiveType(), s);
										} catch (NSException ex1) {
										}
										if (cValue != null) {
											FEnumeration fe = (FEnumeration) Facet.create("enumeration");
											fe.setFacetValue(s, datatype.getPrimitiveType());
											enumvar[j]= fe;
											break;
										}
									}
								}
								// cValue is reset for each string, so a string that no member can
								// parse raises this error. enumvar[j] then stays null, and
								// getConstraints and validate skip null entries.
								if (cValue == null) {
									if (hasBase)
										errors.add(
											new LocalizedMessage(
											DatatypeMessageBundle.class,
											DatatypeMessageBundle.INVALID_ENUM,
											"",
											s));
								} 
								
							}
						} catch (NSException ex) {
							// Reached when Facet.create or setFacetValue throws, which abandons
							// the remaining strings of this enumeration.
							errors.add(
								new LocalizedMessage(
									DatatypeMessageBundle.class,
									DatatypeMessageBundle.INVALID_VALUE,
									""));
						};
					break;

				case 3 :
						try {
							pattern = (FPattern) Facet.create("pattern");

							pattern.setFacetValue(
								temp,-1);
						} catch (NSException ex2) {
							errors.add(
								new LocalizedMessage(
									DatatypeMessageBundle.class,
									DatatypeMessageBundle.INVALID_VALUE,
									""));
						}
					break;
			}
		}
		// With errors, throwNSException reports them and the previous _pattern and _enum stay in
		// place.
		if (errors.size() == 0) {
			_pattern = pattern;
			_enum = enumvar;
		} else {
			throwNSException(errors, locale);
		}
	}

	/**
	 * Turns the stored facets back into constraints, enumeration first and then pattern. A null
	 * facet, or one without a canonical value, leaves a null slot in the string array.
	 */
	public Constraint[] getConstraints() {
		ArrayList<Constraint> holder = new ArrayList<Constraint>();
		Constraint temp = null;
		String[] tArray = null;
		CanonicalValue cValue = null;
		if (_enum != null) {
			tArray = new String[_enum.length];
			for (int i = 0; i < _enum.length; i++) {
				if (_enum[i] != null) {
					cValue = _enum[i].getValue();
					if (cValue != null)
						tArray[i] = cValue.toString();
					else
						tArray[i] = null;
				}
			}

			temp = Constraint.create(4, tArray, false);
			holder.add(temp);
		} 
		if (_pattern != null) {
			tArray = _pattern.getStringPatterns();
			temp = Constraint.create(3, tArray, false);
			holder.add(temp);
		}
		
		Constraint[] cArray = new Constraint[holder.size()];
		for (int i = 0; i < cArray.length; i++)
			cArray[i] = holder.get(i);
		
		return cArray;
	}
	
	/**
	 * Same as getConstraints, followed by the constraints of every non-null member in member
	 * order, so callers see union and member facets in one array.
	 */
	public Constraint[] getDisplayableConstraints() {
		ArrayList<Constraint> holder = new ArrayList<Constraint>();
		Constraint temp = null;
		String[] tArray = null;
		CanonicalValue cValue = null;
		if (_enum != null) {
			tArray = new String[_enum.length];
			for (int i = 0; i < _enum.length; i++) {
				if (_enum[i] != null) {
					cValue = _enum[i].getValue();
					if (cValue != null)
						tArray[i] = cValue.toString();
					else
						tArray[i] = null;
				}
			}

			temp = Constraint.create(4, tArray, false);
			holder.add(temp);
		} 
		if (_pattern != null) {
			tArray = _pattern.getStringPatterns();
			temp = Constraint.create(3, tArray, false);
			holder.add(temp);
		}
		int len = this.size();
		for (int i = 0; i< len; i++) {
			Datatype datatype = (Datatype)this.getDataType(i);
			if (datatype != null) {
				holder.addAll(Arrays.asList(datatype.getConstraints()));
			}
		}
		Constraint[] cArray = new Constraint[holder.size()];
		for (int i = 0; i < cArray.length; i++)
			cArray[i] = holder.get(i);
		
		return cArray;
	}

	/**
	 * Describes the two facets a union accepts, enumeration and pattern.
	 */
	public NSRecord getFacetsMetadata() {
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

 	/**
 	 * A null workspace yields false. After a pattern mismatch an error is added but valid stays
 	 * true; the return value turns false only in the member or enumeration steps.
 	 */
 	public boolean validate(String s, Object context) {
		 boolean valid = true;

		ValidationWorkspace workspace = (ValidationWorkspace)context;
		if (workspace == null) 
			return false;

		if (workspace.isCompleted())
			return valid;

		if (_pattern != null) {		 
			 if (!_pattern.validate(s, null))
				 workspace.addError(
					 "DT-012",
					 new LocalizedMessage(
						 DatatypeMessageBundle.class,
						 DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG,
						 ""));
		 }

		 
		 if (workspace.isCompleted())
			return valid;

		// the value must be valid for at least one member type
		Datatype datatype = null;
		int len = this.size();
		boolean isValid = false;
		for (int i = 0; i < len; i++) {
			datatype = (Datatype)getDataType(i);			
			if (datatype != null) {
				// Each member gets a fresh dummyWorkSpace, so its own errors never reach the
				// caller's workspace; only the single DT-Union002 error does. For example, "12"
				// with members int and date stops the loop at int.
				ValidationWorkspace dContext = new dummyWorkSpace();
				isValid = datatype.validate(s, dContext);
				if (isValid) 
					break;
			}
		}
		if (!isValid) {
				valid = false;
			workspace.addError(
						 "DT-Union002",
						 new LocalizedMessage(
							 DatatypeMessageBundle.class,
							 DatatypeMessageBundle.INVALID_VALUE,
							 ""));
		}
		
	

		if (workspace.isCompleted())
			return valid;
			CanonicalValue cValue = null;
			CanonicalValue temp = null;
			boolean enumValid = false;
			int type = -1;
			// Each enumeration facet parses s in its own canonical type, and the first facet that
			// accepts returns true at once. If _enum exists but none accepts, including when the
			// array is empty, ERR001 is added.
			if (_enum != null) {
				for (int i = 0; i < _enum.length; i++) {
					FEnumeration f = _enum[i];
					if (f != null) {
						temp = f.getValue();
						if (temp != null) {
							type = temp.getType();
							try {
								cValue = CanonicalValue.createCanonicalValue(type, s);
							} catch (NSException ex) {
							}
						}
						if (cValue != null) {
							enumValid = f.validate(s, cValue);
						}
					}
					if (enumValid)
						return enumValid;
				}
				valid = false;
				workspace.addError(
				"ERR001",
								 new LocalizedMessage(
									 DatatypeMessageBundle.class,
									 DatatypeMessageBundle.NO_MATCH_CHOICE,
									 ""));
		}
		 return valid;
	}

	public Values getValues() {
		Object[][] o = { {"internalType", "union"}};
		// Adds internalType "union" to the parent's values; getIData below does the same for the
		// IData form.
		return super.getValues().copyFrom(new Values(o));
	}
	public IData getIData() {
		IData val = super.getIData();
		IDataCursor ic = val.getCursor();
		ic.insertAfter("internalType", "union");
		ic.destroy();		
		return val;
	}
	
	public void setIData(IData values) {
		super.setIData(values);
	}

	public String getName() {
		// Falls back to the source name when _ncName is null or empty.
		if (_ncName != null && _ncName.length() > 0)
			return _ncName;
		else
			return getSourceName();
	}
 
	public boolean isProxy() {
		return false;
	}

	public int getPrimitiveType() {
		// A union has no single primitive type; per-member types come from getPrimitiveNames and
		// getPrimitiveQNames.
		return -1;
	}

	/**
	 * Returns one entry per member slot, left null where the member is null, and returns null when
	 * there are no members.
	 */
	public String[] getPrimitiveNames() {
		Datatype datatype = null;
		int len = this.size();
		if (len == 0)
			return null;
		String[] pTypeNames = new String[len];
		for (int i = 0; i < len; i++) {
			datatype = (Datatype)getDataType(i);			
			if (datatype != null)
				pTypeNames[i] = datatype.getPrimitiveName();
		}
		return pTypeNames;
	}

	public QName[] getPrimitiveQNames() {
		Datatype datatype = null;
		int len = this.size();
		if (len == 0)
			return null;
		QName[] qNames = new QName[len];
		for (int i = 0; i < len; i++) {
			datatype = (Datatype)getDataType(i);			
			if (datatype != null)
				qNames[i] = datatype.getPrimitiveQName();
		}
		return qNames;
	}
	
	/**
	 * Unlike the two methods above, null members are copied through unchanged.
	 */
	public Datatype[] getMemberTypes() {
		Datatype datatype = null;
		int len = this.size();
		if (len == 0)
			return null;
		Datatype[] memberTypes = new Datatype[len];
		for (int i = 0; i < len; i++) {
			datatype = (Datatype)getDataType(i);			
			memberTypes[i] = datatype;
		}
		return memberTypes;
	}

	public boolean isUnionType() {
		return true;
	}
	
    /**
     * Outgoing graph edges: the base type when it exists and is not a proxy, then each non-null
     * member, then the union's own constraints from getConstraints.
     */
    public XSNode[] edges() {
        InterDatatype dt = this;
        List c = new ArrayList();

        Datatype baseType = dt.getBase();
        if (baseType != null && !baseType.isProxy()) {
            c.add(baseType);
        }
 
		int len = this.size();
		for (int j = 0; j < len; j++) {
			Datatype memberType = (Datatype)dt.getDataType(j);			
			if (memberType != null) {
					memberType.getQName();
						c.add(memberType);
			}
		}
 
         // add constraints as outgoing edges
        Constraint[] constraints = dt.getConstraints();
        for (int i=0; i<constraints.length; i++) {
            c.add(constraints[i]);
        }

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }
 
	 
    public String toFormattedString() {
    	return toFormattedString(0);
    }
    
	public String toFormattedString(int offset){
		// offset times WmTag.formatWidth must not exceed the length of the blank literal, or
		// substring throws.
		String pad = "                                                                                      ".substring(0,offset * WmTag.formatWidth);
		StringBuilder sb = new StringBuilder();
		sb.append(super.toFormattedString(offset));
		Datatype dts[] = getMemberTypes();
		if (dts != null && dts.length>0){
			sb.append(pad + "members =\n");
			for (Datatype dt : dts){
				if (dt == null)
					continue;
				sb.append(pad + WmTag.formatIndent() + dt.getClass().getName() + "\n");
				// Members print two levels deeper than this union's own fields.
				sb.append(dt.toFormattedString(offset +2) + "\n");
			}
		}
		return sb.toString();
	}}
