/*
 * Datatype is the shared base of the simple types: it holds one optional facet object per facet
 * kind and checks string values against them. getConstraints turns the facets into Constraint
 * records, and setConstraints builds replacements, checks them against each other and against the
 * base type in _base, and stores them only if none fails. validate normalizes whitespace, applies
 * the pattern, parses a canonical value, then runs the base type and the remaining facets in a
 * fixed order. The create factories resolve a type name or stored class name through two parallel
 * tables and instantiate the class by reflection. getValues/setValues and getIData/setIData save
 * and load the full state, and deepClone copies an instance by passing through them.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.CodableSymbol;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.facet.FAssertion;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FExplicitTimezone;
import com.wm.lang.schema.datatypev2.facet.FFractionDigits;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.FTotalDigits;
import com.wm.lang.schema.datatypev2.facet.FWhiteSpace;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.HashSetUnsync;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.util.xform.StringDT;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Abstract base for the simple types. Subclasses supply the primitive type code, the allowed and
 * forbidden facet kinds, the facet metadata and string equality. Facets whose field is null are
 * not set. _base, when present, is a further type that every value must also satisfy.
 */
public abstract class Datatype implements SimpleType, Errors, Keys, Datatype2Keys, Entry, Destroyable, XSNonTerminal, WmFormattable {

	@Override
	public String getVersion() {
		// Same constant as _version, which getValues and getIData write under "dataTypeVersion".
		return "dtVersion2";
	}

	/**
	 * Length, digit and whitespace facets. Null means the facet is not set: getConstraints skips
	 * it and validate does not check it. setConstraints replaces all of these fields together or
	 * none of them.
	 */
	FLength _length = null;
	FMinLength _minLength = null;
	FMaxLength _maxLength = null;
	FTotalDigits _totalDigits = null;
	FFractionDigits _fractionDigits = null;
	FWhiteSpace _whiteSpace = null;
	
	/**
	 * Range bounds. setConstraints reports an error if one side has both an inclusive and an
	 * exclusive bound, and checks the values against the base type's bounds.
	 */
	FMinInclusive _minI = null;
	FMinExclusive _minE = null;
	FMaxInclusive _maxI = null;
	FMaxExclusive _maxE = null;
	
	/**
	 * Enumeration values in the order given. setValues and setIData can leave null slots, and
	 * validate skips them.
	 */
	public FEnumeration _enum[] = null;
	/**
	 * XSD 1.1 assertion facets. validate checks each one through validateAssertion.
	 */
	public FAssertion _assertions[] = null;
	/**
	 * A single pattern facet object holds every pattern string; getConstraints reads them back
	 * through getStringPatterns.
	 */
	public FPattern _pattern = null;
	
	FExplicitTimezone _explicitTimezone = null;
	
	/**
	 * Base type that restricts this one. validate checks the input against it first.
	 * setConstraints compares new facets with its facets and bounds. getFixedFacets and
	 * getBaseConstraints create it as a clone when it is missing.
	 */
	Datatype _base;
	/**
	 * Set by Handler while validateAssertion parses. validateAssertion clears both at the start of
	 * each call, so they only hold the errors from the latest call.
	 */
	Exception saxException = null;
	Exception saxFatalException = null;
	
	
	/**
	 * Written under "dataTypeVersion" by getValues and getIData; nothing in this class reads it
	 * back.
	 */
	String _version = "dtVersion2";
	/**
	 * Saved and loaded under KEY_DT_IS_EXPANDED; setExpanded and isExpanded are the only other
	 * users.
	 */
	boolean _isExpanded;
	
	/**
	 * Type names that create(String) accepts. Entry i pairs with entry i of _classNames, and
	 * _typeIndex holds that shared index, so a new type must go into both arrays at the same
	 * position. "urSimpleType" and "anySimpleType" are built with the same class as "string".
	 */
	private static String[] _typeNames = {
		"string",
		"boolean",
		"decimal",
		"float",
		"double",
		"duration",
		"dateTime",
		"time",
		"date",
		"gYearMonth",
		"gMonth",
		"gYear",
		"gMonthDay",
		"gDay",
		"hexBinary",
		"base64Binary",
		"QName",
		"NOTATION",
		"anyURI",
		
		"urSimpleType",
		"anySimpleType",
		"list",
		"union",
		
		//odata data types
		"EdmNull",
		"EdmBinary",
		"EdmBoolean",
		"EdmByte",
		"EdmDateTime",
		"EdmDecimal",
		"EdmDouble",
		"EdmSingle",
		"EdmGuid",
		"EdmInt16",
		"EdmInt32",
		"EdmInt64",
		"EdmSByte",
		"EdmString",
		"EdmTime",
		"EdmDateTimeOffset",
		
		//New Types in XSD 1.1
		"yearMonthDuration",
		"dayTimeDuration",
		"anyAtomicType"
		
		
	};

	/**
	 * Class for each entry of _typeNames. createDatatype and deepClone search this table and take
	 * the first match. Because the string class appears at indexes 0, 19 and 20, an instance of
	 * that class always resolves to index 0 and reports "string" as its source name after a reload
	 * or clone.
	 */
	private static String[] _classNames = {
		"com.wm.lang.schema.datatypev2.WmString",
		"com.wm.lang.schema.datatypev2.WmBoolean",
		"com.wm.lang.schema.datatypev2.WmDecimal",
		"com.wm.lang.schema.datatypev2.WmFloat",
		"com.wm.lang.schema.datatypev2.WmDouble",
		"com.wm.lang.schema.datatypev2.gcType.WmDuration",
		"com.wm.lang.schema.datatypev2.gcType.WmDateTime",
		"com.wm.lang.schema.datatypev2.gcType.WmTime",
		"com.wm.lang.schema.datatypev2.gcType.WmDate",
		"com.wm.lang.schema.datatypev2.gcType.WmgYearMonth",
		"com.wm.lang.schema.datatypev2.gcType.WmgMonth",
		"com.wm.lang.schema.datatypev2.gcType.WmgYear",
		"com.wm.lang.schema.datatypev2.gcType.WmgMonthDay",
		"com.wm.lang.schema.datatypev2.gcType.WmgDay",
		"com.wm.lang.schema.datatypev2.WmHexBinary",
		"com.wm.lang.schema.datatypev2.WmBase64Binary",
		"com.wm.lang.schema.datatypev2.WmQName",
		"com.wm.lang.schema.datatypev2.WmNotation",
		"com.wm.lang.schema.datatypev2.WmAnyUri",
		
		"com.wm.lang.schema.datatypev2.WmString",
		"com.wm.lang.schema.datatypev2.WmString",
		"com.wm.lang.schema.datatypev2.WmList",
		"com.wm.lang.schema.datatypev2.WmUnion",
		
		//odata data types
		"com.zallador.is.odata.datatype.WmEdmNull",
		"com.zallador.is.odata.datatype.WmEdmBinary",
		"com.zallador.is.odata.datatype.WmEdmBoolean",
		"com.zallador.is.odata.datatype.WmEdmByte",
		"com.zallador.is.odata.datatype.WmEdmDateTime",
		"com.zallador.is.odata.datatype.WmEdmDecimal",
		"com.zallador.is.odata.datatype.WmEdmDouble",
		"com.zallador.is.odata.datatype.WmEdmSingle",
		"com.zallador.is.odata.datatype.WmEdmGuid",
		"com.zallador.is.odata.datatype.WmEdmInt16",
		"com.zallador.is.odata.datatype.WmEdmInt32",
		"com.zallador.is.odata.datatype.WmEdmInt64",
		"com.zallador.is.odata.datatype.WmEdmSByte",
		"com.zallador.is.odata.datatype.WmEdmString",
		"com.zallador.is.odata.datatype.WmEdmTime",
		"com.zallador.is.odata.datatype.WmEdmDateTimeOffset",
		
		//New Types in XSD 1.1
		"com.wm.lang.schema.datatypev2.gcType.WmYearMonthDuration",
		"com.wm.lang.schema.datatypev2.gcType.WmDayTimeDuration",
		"com.wm.lang.schema.datatypev2.WmAnyAtomicType"
		
	};
	
 
	/**
	 * Index into _typeNames and _classNames, set by create(String) and createDatatype. It stays 0
	 * in any instance built another way, so getSourceName then reports "string".
	 */
	private int _typeIndex;
	/**
	 * Local name. An empty or null value makes getName fall back to the source type name, and
	 * getQName returns null.
	 */
	String _ncName;
	/**
	 * One of the DATATYPE_* codes. It is stored as text through internalTypeEnum, and
	 * create(IData) uses it to choose which kind of object to build.
	 */
	int _internalType;
	/**
	 * Owning schema. getQName takes its target namespace from it, getNamespace falls back to it,
	 * and deepClone copies the reference.
	 */
	Schema _owner;
	
	/**
	 * Internal kind codes. A missing or unknown name read from stored data maps to
	 * DATATYPE_UNKNOWN.
	 */
	static final int DATATYPE_INSTANCE = 1;
	static final int DATATYPE_REFERENCE = 2;
	static final int DATATYPE_LIST = 3;
	static final int DATATYPE_UNION = 4;
	static final int DATATYPE_UNKNOWN = 10;
	
	/**
	 * Two-way map between the internal kind codes and their names. The static block below fills it
	 * once, when the class loads.
	 */
	static final IntEnum internalTypeEnum = new IntEnum(0);
	
	public static final String KEY_DT_CLASS = "ct_class";
	public static final String KEY_DT_INTERNALTYPE = "internalType";
	public static final String KEY_DT_CONTENTTYPE = "contentType";
	public static final String KEY_DT_IS_EXPANDED = "isExpanded";
	
	static {
		internalTypeEnum.addInt("instance",DATATYPE_INSTANCE);
		internalTypeEnum.addInt("reference",DATATYPE_REFERENCE);
		internalTypeEnum.addInt("list",DATATYPE_LIST);
		internalTypeEnum.addInt("union",DATATYPE_UNION);
		internalTypeEnum.addInt("unknown",DATATYPE_UNKNOWN);
	} 
	
	/**
	 * Returns "not-set" when _internalType matches no registered code, for example 0 in an
	 * instance that no factory has set up.
	 */
	public String getInternalTypeName() {
		return internalTypeEnum.getString(_internalType,"not-set");
	}
	
	public String getNCName() {
		return _ncName;
	}
	
	/**
	 * True only for DATATYPE_INSTANCE; list, union and unknown instances return false here.
	 */
	public boolean isInstance() {
		return _internalType == Datatype.DATATYPE_INSTANCE;
	}
	
	public boolean isRef() {
		return _internalType == Datatype.DATATYPE_REFERENCE;
	}
	
	/**
	 * In this class these do nothing and getFacets returns null. getFixedFacets therefore returns
	 * null unless the base's class overrides getFacets.
	 */
	public void setFacets(IData facets) throws NSException {}
	public void setFacets(IData facets, Locale locale) throws NSException {}
	public IData getFacets() {
		return null;
	}
	
	/**
	 * Builds one Constraint per facet that is set, always in the order enumeration, pattern,
	 * assertion, length, minLength, maxLength, totalDigits, fractionDigits, minInclusive,
	 * minExclusive, maxInclusive, maxExclusive, whiteSpace, explicitTimezone. The numeric facet
	 * type codes match the cases in setConstraints, so the result can be passed back there.
	 * Enumeration, pattern and assertion carry several strings and are never marked fixed; the
	 * others carry a single string and keep their fixed flag. It returns an empty array when no
	 * facet is set.
	 */
	@Override
    public Constraint[] getConstraints() {
    	ArrayList<Constraint> holder = new ArrayList<Constraint>();
    	boolean hasQNameType = false;
    	
        // All enumeration values go into one constraint of type 4. An entry whose canonical value
        // is null gives a null slot, so the slots stay aligned with _enum.
        if (_enum != null) {
            String[] tArray = new String[_enum.length];
            QName [] qnArray = new QName[_enum.length];
            for (int i = 0; i < _enum.length; i++) {
            	CanonicalValue cValue = _enum[i].getValue();
            	if(cValue !=null) {
            		tArray[i] = cValue.toString();
            		// QName (17) and NOTATION (18) enumerations also carry their QName
            		if(cValue.getType() == 17 || cValue.getType() == 18) {
                		qnArray[i] = cValue.getQName();
                		hasQNameType =true;
            		}
            	}else {
            		tArray[i] = null;
            	}
            }
            Constraint temp;
            // The QName array is added only when at least one value carried a QName. Otherwise the
            // plain three-argument form is used and the QName slots are dropped.
            if(hasQNameType) {
            	 temp= Constraint.create(4, tArray, false, qnArray);
            }else {
            	 temp= Constraint.create(4, tArray, false);
            }
            holder.add(temp);
        }

        if (_pattern != null) {
            // Every pattern string of the one pattern facet goes into a single constraint of type
            // 3.
            String[] tArray = _pattern.getStringPatterns();
            Constraint temp= Constraint.create(3, tArray, false);
            holder.add(temp);
        }
        
        // Each assertion becomes its XPath test. If a default namespace is set, " {ns}" is
        // appended, and setConstraints splits it off again. For example, test "a > 0" with
        // namespace "urn:x" is written as "a > 0 {urn:x}".
        if(_assertions != null) {
            String[] tArray = new String[_assertions.length];
            for (int i = 0; i < _assertions.length; i++) {
            	FAssertion fa = _assertions[i];
            	String test = fa.getTest();
            	String defaultNS = fa.getXpathDefultNS();
            	if(defaultNS !=null) {
            		test = test +" {"+defaultNS+"}";
            	}
            	tArray[i] =test;
            }
            Constraint temp= Constraint.create(12, tArray, false);
            holder.add(temp);
        }
        
        // The single-value facets all follow this shape. A facet whose canonical value is null is
        // left out entirely rather than written as a null string.
        if (_length != null) {
        	 String[] tArray = new String[1];
        	 CanonicalValue cValue = _length.getValue();
        	 if(cValue !=null) {
        		 tArray[0] = cValue.toString();
                 Constraint temp = Constraint.create(0, tArray, _length.isFixed());
                 holder.add(temp);
        	 }
        }

        if (_minLength != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _minLength.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
       	 		Constraint temp = Constraint.create(1, tArray, _minLength.isFixed());
       	 		holder.add(temp);
       	 	}
        }

        if (_maxLength != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _maxLength.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(2, tArray, _maxLength.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_totalDigits != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _totalDigits.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(9, tArray, _totalDigits.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_fractionDigits != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _fractionDigits.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(10, tArray, _fractionDigits.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_minI != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _minI.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(5, tArray, _minI.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_minE != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _minE.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(6, tArray, _minE.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_maxI != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _maxI.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(7, tArray, _maxI.isFixed());
	            holder.add(temp);
       	 	}
        }

        if (_maxE != null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _maxE.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(8, tArray, _maxE.isFixed());
	            holder.add(temp);
       	 	}
        }
        // Whitespace is stored as a numeric code, so the string produced here is "1", "2" or "3",
        // not a keyword. setConstraints accepts both forms.
        if(_whiteSpace !=null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _whiteSpace.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(11, tArray, _whiteSpace.isFixed());
	            holder.add(temp);
       	 	}
        }
        
        // The explicit timezone is likewise written as its numeric code; setConstraints maps the
        // keywords to 1, 2 and 3.
        if(_explicitTimezone !=null) {
            String[] tArray = new String[1];
        	CanonicalValue cValue = _explicitTimezone.getValue();
       	 	if(cValue !=null) {
       	 		tArray[0] = cValue.toString();
	            Constraint temp = Constraint.create(13, tArray, _explicitTimezone.isFixed());
	            holder.add(temp);
       	 	}
        }
        // Copies into a typed array. The result has exactly as many entries as facets were
        // emitted.
        Constraint[] cArray = new Constraint[holder.size()];
        for (int i = 0; i < cArray.length; i++) {
        	cArray[i] = holder.get(i);
        }
        
        return cArray;
    }
    
    /**
     * Shows the same facets as getConstraints; nothing is filtered here.
     */
    public Constraint[] getDisplayableConstraints() {
    	return getConstraints();
    }
    
    @Override
    public void setConstraints(Constraint[] constraints) throws NSException {
    	// Uses the JVM default locale for the text of any error thrown.
    	setConstraints(constraints, Locale.getDefault());
    }
    
    /**
     * Replaces every facet from the given constraints. New facet objects are built in locals while
     * error messages are collected. The fields are assigned only when no error was found;
     * otherwise one NSException is thrown carrying all the messages and the current facets stay as
     * they were. On success, any facet kind missing from cArray is cleared to null, so an empty
     * array removes every facet. A null array returns at once and changes nothing.
     */
    @Override
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
    	if(cArray == null) {
    		return;
    	}
    	
    	FLength length = null;
    	FMinLength minLength = null;
    	FMaxLength maxLength = null;
    	FTotalDigits totalDigits = null;
    	FFractionDigits fractionDigits = null;
    	FWhiteSpace whiteSpace = null;
    	
    	FMinInclusive minI = null;
    	FMinExclusive minE = null;
    	FMaxInclusive maxI = null;
    	FMaxExclusive maxE = null;
    	
    	FEnumeration[] enumvar = null;
    	FPattern pattern = null;
    	FAssertion[] assertions = null;
    	FExplicitTimezone explicitTimezone = null;
    	
    	
    	// Bounds of the new constraints, parsed with the base type's primitive type. They are set
    	// only when _base exists, so the range cross-checks further down only run for derived
    	// types.
    	CanonicalValue vMinI = null;
    	CanonicalValue vMinE = null;
    	CanonicalValue vMaxI = null;
    	CanonicalValue vMaxE = null;
    
    	// Bounds of the base type, filled after the main loop and used to confirm each new bound
    	// lies inside the base's range.
    	CanonicalValue pvminI = null;
    	CanonicalValue pvminE = null;
    	CanonicalValue pvmaxI = null;
    	CanonicalValue pvmaxE = null;
    	
    	// Numeric forms of the length and digit facets, used for the checks that compare pairs of
    	// facets after the loop.
    	VDecimal minLen = null;
    	VDecimal maxLen = null;
    	VDecimal td = null;
    	VDecimal fd = null;
    	
    	// These flags record that a kind was present even when its value was rejected, so rules
    	// about which facets can be used together still apply.
    	boolean foundLen = false;
    	boolean foundMinLen = false;
    	boolean foundMaxLen = false;
    	boolean foundMinI = false;
    	boolean foundMinE = false;
    	boolean foundMaxI = false;
    	boolean foundMaxE = false;
    	
    	ArrayList<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
    	// Primitive type code of this datatype. The new facet values are parsed against it.
    	int pType = getPrimitiveType();
    	
    	String[] enumArray = null;
    	String[] assertionDefs = null;
    	QName[]	enumQNameArray =null;
    	ElementNode enumEnode =null;
    	
    	
        // Any facet kind this subclass forbids causes an immediate throw, before other messages
        // are collected and before any facet is built.
        int[] inValidKeys = getNumInValidKeys();
    	if(inValidKeys !=null) {
    		for (int inValidKey : inValidKeys) {
    			for (Constraint constraint : cArray) {
				    {
    				     int type = constraint.getFacetType();
					     if(type == inValidKey) {
    					     throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
					     }
				     }
			    }
    		}
    	}
    	
    	// Each constraint is handled by its facet type code. A constraint with a null value array
    	// is skipped entirely. A later constraint of the same kind replaces the local built for an
    	// earlier one.
    	for (Constraint constraint : cArray) {
			int facetType = constraint.getFacetType();
			String[] temp = constraint.getValue();
			
			ElementNode eNode = constraint.getElementNode();
			QName[] tempQNarray =constraint.getQNameArray();
			boolean fixed = constraint.getFixed();
			if(temp !=null) {
				switch (facetType) {
				// length. A value that is not a non-negative integer adds an error but processing
				// continues. If parsing then throws a RuntimeException, a second INVALID_LENGTH is
				// added. With a base, the length must lie within the base's minLength and
				// maxLength. For example, with base bounds 2 and 10, a length of 12 is rejected as
				// out of boundary.
				case 0:
					foundLen = true;
					try {
						if(!DTUtil.isNonNegInteger(temp[0])) {
							errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
						}
						VDecimal len = new VDecimal();
						len.setCanonicalValue(temp[0]);
						if(_base == null) {
							length = (FLength)Facet.create("length");
							length.setFacetValue(temp[0], pType);
							length.setFixed(fixed);
						}else {
							if(checkLengthBoundary(_base,len)) { 
								length = (FLength)Facet.create("length");
								length.setFacetValue(temp[0], pType);
								length.setFixed(fixed);
							}else {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
							}
						}
					}catch(RuntimeException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// minLength. With a base, it is an error if the base has a length facet, or if the
				// base's minLength is fixed and differs from this value. It must also fit within
				// the base's length range.
				case 1:
					foundMinLen = true;
					try {
						if(!DTUtil.isNonNegInteger(temp[0])) {
							errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MIN_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
						}
						minLen = new VDecimal();
						minLen.setCanonicalValue(temp[0]);
						if(_base == null) {
							minLength = (FMinLength)Facet.create("minLength");
							minLength.setFacetValue(temp[0], pType);
							minLength.setFixed(fixed);
						}else {
							if(_base._length !=null) {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LEN_BASE_MIN_CANNOT_CO_EXIST, DatatypeMessageBundle.class.getClassLoader()));
							}
							if((_base._minLength != null) && (_base._minLength.isFixed())){
								if(!minLen.equals(_base._minLength.getValue())) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
								}
							}
							if(checkLengthBoundary(_base,minLen)) {
								minLength = (FMinLength)Facet.create("minLength");
								minLength.setFacetValue(temp[0], pType);
								minLength.setFixed(fixed);
							}else {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
							}
						}
					}catch(RuntimeException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MIN_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// maxLength. The same checks as minLength apply, against the base's length facet
				// and its fixed maxLength.
				case 2:
					foundMaxLen = true;
					try {
						if(!DTUtil.isNonNegInteger(temp[0])) {
							errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MAX_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
						}
						maxLen = new VDecimal();
						maxLen.setCanonicalValue(temp[0]);
						if(_base == null) {
							maxLength = (FMaxLength)Facet.create("maxLength");
							maxLength.setFacetValue(temp[0], pType);
							maxLength.setFixed(fixed);
						}else {
							if(_base._length !=null) {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LEN_BASE_MAX_CANNOT_CO_EXIST, DatatypeMessageBundle.class.getClassLoader()));
							}
							if((_base._maxLength != null)&& (_base._maxLength.isFixed())){
								if(!maxLen.equals(_base._maxLength.getValue())) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
								}
							}
							if(checkLengthBoundary(_base,maxLen)) {
								maxLength = (FMaxLength)Facet.create("maxLength");
								maxLength.setFacetValue(temp[0], pType);
								maxLength.setFixed(fixed);
							}else {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
							}
						}
					}catch(RuntimeException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MAX_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// pattern. All strings are handed to one facet object. Only NSException is caught
				// here, and it becomes INVALID_VALUE.
				case 3:
					try {
						pattern = (FPattern)Facet.create("pattern");
						pattern.setFacetValue(temp, pType);
					}catch(NSException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;

				// Enumeration values are only stored here. They are checked after the loop,
				// against the facets built in this same call.
				case 4:
					enumArray =temp;
					enumEnode = eNode;
					enumQNameArray =tempQNarray;
					break;
					
				// minInclusive. Without a base, the facet is built directly. With a base, the
				// value is first parsed with the base's primitive type. If the base's minInclusive
				// is fixed, a different value is rejected and no facet is built.
				case 5:
					foundMinI = true;
					try {
						if(_base == null) {
							minI = (FMinInclusive)Facet.create("minInclusive");
							minI.setFacetValue(temp[0], pType, eNode);
							minI.setFixed(fixed);
						}else {
							vMinI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(),temp[0],eNode);
							if((_base._minI != null)){
								if(_base._minI.isFixed()) {
									if(!vMinI.equals(_base._minI.getValue())) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MINI_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										minI = (FMinInclusive)Facet.create("minInclusive");
										minI.setFacetValue(temp[0], pType, eNode);
										minI.setFixed(fixed);
									}
								}else {
									minI = (FMinInclusive)Facet.create("minInclusive");
									minI.setFacetValue(temp[0], pType, eNode);
									minI.setFixed(fixed);
								}
							}else {
								minI = (FMinInclusive)Facet.create("minInclusive");
								minI.setFacetValue(temp[0], pType, eNode);
								minI.setFixed(fixed);
							}
						}
					}catch(NSException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// minExclusive. It follows the same rule as minInclusive, against the base's
				// minExclusive.
				case 6:
					foundMinE = true;
					try {
						if(_base == null) {
							minE = (FMinExclusive)Facet.create("minExclusive");
							minE.setFacetValue(temp[0], pType, eNode);
							minE.setFixed(fixed);
						}else {
							vMinE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(),temp[0], eNode);
							if((_base._minE != null)){
								if(_base._minE.isFixed()) {
									if(!vMinE.equals(_base._minE.getValue())) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MINE_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										minE = (FMinExclusive)Facet.create("minExclusive");
										minE.setFacetValue(temp[0], pType, eNode);
										minE.setFixed(fixed);
									}
								}else {
									minE = (FMinExclusive)Facet.create("minExclusive");
									minE.setFacetValue(temp[0], pType, eNode);
									minE.setFixed(fixed);
								}
							}else {
								minE = (FMinExclusive)Facet.create("minExclusive");
								minE.setFacetValue(temp[0], pType, eNode);
								minE.setFixed(fixed);
							}
						}
					}catch(NSException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// maxInclusive. It follows the same rule against the base's maxInclusive. Here the
				// base value is parsed without the element node.
				case 7:
					foundMaxI = true;
					try {
						if(_base == null) {
							maxI = (FMaxInclusive)Facet.create("maxInclusive");
							maxI.setFacetValue(temp[0], pType, eNode);
							maxI.setFixed(fixed);
						}else {
							vMaxI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(),temp[0]);
							if((_base._maxI != null)){
								if(_base._maxI.isFixed()) {
									if(!vMaxI.equals(_base._maxI.getValue())) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXI_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										maxI = (FMaxInclusive)Facet.create("maxInclusive");
										maxI.setFacetValue(temp[0], pType, eNode);
										maxI.setFixed(fixed);
									}
								}else {
									maxI = (FMaxInclusive)Facet.create("maxInclusive");
									maxI.setFacetValue(temp[0], pType, eNode);
									maxI.setFixed(fixed);
								}
							}else {
								maxI = (FMaxInclusive)Facet.create("maxInclusive");
								maxI.setFacetValue(temp[0], pType, eNode);
								maxI.setFixed(fixed);
							}
						}
					}catch(NSException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// maxExclusive. It follows the same rule against the base's maxExclusive.
				case 8:
					foundMaxE = true;
					try {
						if(_base == null) {
							maxE = (FMaxExclusive)Facet.create("maxExclusive");
							maxE.setFacetValue(temp[0], pType, eNode);
							maxE.setFixed(fixed);
						}else {
							vMaxE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(),temp[0]);
							if((_base._maxE != null)){
								if(_base._maxE.isFixed()) {
									if(!vMaxE.equals(_base._maxE.getValue())) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXE_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										maxE = (FMaxExclusive)Facet.create("maxExclusive");
										maxE.setFacetValue(temp[0], pType, eNode);
										maxE.setFixed(fixed);
									}
								}else {
									maxE = (FMaxExclusive)Facet.create("maxExclusive");
									maxE.setFacetValue(temp[0], pType, eNode);
									maxE.setFixed(fixed);
								}
							}else {
								maxE = (FMaxExclusive)Facet.create("maxExclusive");
								maxE.setFacetValue(temp[0], pType, eNode);
								maxE.setFixed(fixed);
							}
						}
					}catch(NSException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// totalDigits must be a positive integer. With a base, a fixed base value must
				// match exactly, and any base value caps this one. For example, with a base of 5,
				// a value of 7 is out of boundary and a value of 3 is accepted.
				case 9:
					try {
						if(!DTUtil.isPosInteger(temp[0])) {
							errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_TOTAL_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
						}
						td = new VDecimal();
						td.setCanonicalValue(temp[0]);
						if(_base == null) {
							totalDigits = (FTotalDigits)Facet.create("totalDigits");
							totalDigits.setFacetValue(temp[0], pType);
							totalDigits.setFixed(fixed);
						}else {
							if((_base._totalDigits != null)){
								if(_base._totalDigits.isFixed() && !td.equals(_base._totalDigits.getValue())) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.TOTAL_DIGIT_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
								}else {
									VDecimal btd = (VDecimal)_base._totalDigits.getValue();
									if((btd != null) && (td.greaterThan(btd))) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.TOTAL_DIGIT_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										totalDigits = (FTotalDigits)Facet.create("totalDigits");
										totalDigits.setFacetValue(temp[0], pType);
										totalDigits.setFixed(fixed);
									}
									
								}
							} else {
								totalDigits = (FTotalDigits)Facet.create("totalDigits");
								totalDigits.setFacetValue(temp[0], pType);
								totalDigits.setFixed(fixed);
							}
						}
					}catch(RuntimeException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_TOTAL_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				// fractionDigits must be a non-negative integer. It follows the same fixed and cap
				// rules against the base's fractionDigits; for example, with a base of 2, a value
				// of 4 is rejected.
				case 10:
					try {
						if(!DTUtil.isNonNegInteger(temp[0])) {
							errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_FRACTION_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
						}
						
						fd = new VDecimal();
						fd.setCanonicalValue(temp[0]);
						if(_base == null) {
							fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
							fractionDigits.setFacetValue(temp[0], pType);
							fractionDigits.setFixed(fixed);
						}else {
							if((_base._fractionDigits != null)){
								if(_base._fractionDigits.isFixed() && !fd.equals(_base._fractionDigits.getValue())) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.FRACTION_DIGIT_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
								}else {
									VDecimal bfd = (VDecimal)_base._fractionDigits.getValue();
									if((bfd != null) && (fd.greaterThan(bfd))) {
										errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.FRACTION_DIGIT_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
									}else {
										fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
										fractionDigits.setFacetValue(temp[0], pType);
										fractionDigits.setFixed(fixed);
									}
								}
							}else {
								fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
								fractionDigits.setFacetValue(temp[0], pType);
								fractionDigits.setFixed(fixed);
							}
						}
					}catch(RuntimeException e) {
						errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_FRACTION_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
					}
					break;
				
				// whiteSpace keywords are mapped to codes, and any other text is passed through as
				// given. With a base, the new code may not be greater than the base's. For
				// example, a base of collapse (1) rejects preserve (3), while a base of preserve
				// (3) accepts collapse (1).
				case 11:
					VDecimal ws = new VDecimal();
					String wsValue;
					// collapse = 1, replace = 2, preserve = 3
					if(temp[0].equals("collapse")) {
						wsValue = Integer.toString(1);
					}else if(temp[0].equals("replace")) {
						wsValue = Integer.toString(2);
					}else if(temp[0].equals("preserve")) {
						wsValue = Integer.toString(3);
					}else {
						wsValue =temp[0];
					}
					
					ws.setCanonicalValue(wsValue);
					if(_base == null) {
						whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
						whiteSpace.setFacetValue(wsValue, pType);
						whiteSpace.setFixed(fixed);
					}else {
						if((_base._whiteSpace != null)) {
							VDecimal bws = (VDecimal)_base._whiteSpace.getValue();
							if(_base._whiteSpace.isFixed() && !ws.equals(bws)) {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.WHITE_SPACE_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
							}else {
								if((bws != null) && (ws.greaterThan(bws))) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.WHITE_SPACE_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
								}else {
									whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
									whiteSpace.setFacetValue(wsValue, pType);
									whiteSpace.setFixed(fixed);
								}
							}
						}else {
							whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
							whiteSpace.setFacetValue(wsValue, pType);
							whiteSpace.setFixed(fixed);
						}
					}
					break;
				// Assertion definitions are kept as raw strings and turned into facets after all
				// other checks.
				case 12:
					assertionDefs = temp;
					
					break;
					
					
				// explicitTimezone keywords are mapped to codes. With a base, a fixed base value
				// must match, and the new code may not be greater than the base's. For example, a
				// base of required (1) rejects optional (3).
				case 13:
					VDecimal et = new VDecimal();
					String etValue;
					// required = 1, prohibited = 2, optional = 3
					if(temp[0].equals("required")) {
						etValue = Integer.toString(1);
					}else if(temp[0].equals("optional")) {
						etValue = Integer.toString(3);
					}else if(temp[0].equals("prohibited")) {
						etValue = Integer.toString(2);
					}else {
						etValue =temp[0];
					}
					et.setCanonicalValue(etValue);
					if(_base == null) {
						explicitTimezone = (FExplicitTimezone)Facet.create("explicitTimezone");
						explicitTimezone.setFacetValue(etValue, pType);
						explicitTimezone.setFixed(fixed);
					}else {
						if((_base._explicitTimezone != null)) {
							VDecimal bet = (VDecimal)_base._explicitTimezone.getValue();
							if(_base._explicitTimezone.isFixed() && !et.equals(bet)) {
								errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.EXPLICIT_TIMEZONE_BASE_IS_FIXED, DatatypeMessageBundle.class.getClassLoader()));
							}else {
								if((bet != null) && (et.greaterThan(bet))) {
									errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.EXPLICIT_TIMEZONE_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
								}else {
									explicitTimezone = (FExplicitTimezone)Facet.create("explicitTimezone");
									explicitTimezone.setFacetValue(etValue, pType);
									explicitTimezone.setFixed(fixed);
								}
							}
						}else {
							explicitTimezone = (FExplicitTimezone)Facet.create("explicitTimezone");
							explicitTimezone.setFacetValue(etValue, pType);
							explicitTimezone.setFixed(fixed);
						}
					}
					break;
					
					
				// An unknown facet type code is collected as an error rather than thrown.
				default:
					errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_FACET_TYPE, DatatypeMessageBundle.class.getClassLoader()));
					break;
				}
			}
		}
    	
    	// length cannot appear together with minLength or maxLength in the same constraint set.
    	if(foundLen) {
    		if( foundMinLen || foundMaxLen) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LEN_CANNOT_CO_EXIST, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    
    	// The inclusive and exclusive lower bounds exclude each other; the facet names are passed
    	// as message arguments.
    	if(foundMinI) {
    		if(foundMinE) {
    			String sa[] = {"minInclusive","minExclusive"};
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.CANNOT_CO_EXIST, sa, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}

    	if(foundMaxI) {
    		if(foundMaxE) {
    			String sa[] = {"maxInclusive","maxExclusive"};
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.CANNOT_CO_EXIST, sa, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}

    	// For example, minLength 5 with maxLength 3 is rejected. Equal values are allowed.
    	if((minLen !=null) && (maxLen !=null)){
    		if(maxLen.lessThan(minLen)) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    	
    	// For example, totalDigits 2 with fractionDigits 3 is rejected.
    	if((td !=null) && (fd !=null)){
    		if(td.lessThan(fd)) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.TOTAL_D_LESS_THAN_FRACTION_D, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    	
    	
    	
    	// Only the direct base's bounds are read here; bounds further up the chain are not read
    	// here.
    	if(_base!=null) {
    		if(_base._minI !=null) {
    			pvminI = _base._minI.getValue();
    		}
    		if(_base._minE !=null) {
    			pvminE = _base._minE.getValue();
    		}
    		if(_base._maxI !=null) {
    			pvmaxI = _base._maxI.getValue();
    		}
    		if(_base._maxE !=null) {
    			pvmaxE = _base._maxE.getValue();
    		}
    	}
    	
    	
    	// New minInclusive against the new upper bounds and the base range. For example, with base
    	// minInclusive 10 and maxExclusive 100, a value of 5 fails because it is below 10, and a
    	// value of 100 fails because it is not below the exclusive maximum.
    	if(vMinI !=null) {
    		if((vMaxI !=null) && (vMaxI.lessThan(vMinI))){
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXI_LESS_THAN_MINI, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if((vMaxE !=null) && (vMaxE.lessThan(vMinI))){
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXE_LESS_THAN_MINI, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if(	((pvminI !=null) && (vMinI.lessThan(pvminI))) ||
    			((pvmaxI !=null) && (vMinI.greaterThan(pvmaxI))) ||
    			((pvminE !=null) && (vMinI.lessThanOrEqualTo(pvminE))) ||
    			((pvmaxE !=null) && (vMinI.greaterThanOrEqualTo(pvmaxE))) ) {
				errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
			}
    		
    		// The bound must itself satisfy the new digit facets. For example, totalDigits 2 with
    		// minInclusive 100 is rejected, since 100 has three digits.
    		if(	((totalDigits != null) && !totalDigits.validate(null, vMinI)) ||
    				((fractionDigits != null) && !fractionDigits.validate(null, vMinI))) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MIN_I, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    	
    	// New minExclusive may equal the base's minExclusive, because only lessThan is tested
    	// there. It must still be below the base's maxExclusive.
    	if(vMinE !=null) {
    		if((vMaxI !=null) && (vMaxI.lessThan(vMinE))){
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXI_LESS_THAN_MINE, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if((vMaxE !=null) && (vMaxE.lessThan(vMinE))){
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXE_LESS_THAN_MINE, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if(	((pvminI !=null) && (vMinE.lessThan(pvminI))) ||
        		((pvmaxI !=null) && (vMinE.greaterThan(pvmaxI))) ||
        		((pvminE !=null) && (vMinE.lessThan(pvminE))) ||
        		((pvmaxE !=null) && (vMinE.greaterThanOrEqualTo(pvmaxE))) ) {
				errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if(	((totalDigits != null) && !totalDigits.validate(null, vMinE)) ||
    				((fractionDigits != null) && !fractionDigits.validate(null, vMinE))) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MIN_E, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    	
    	// New maxInclusive must lie inside the base range. It must be strictly inside any
    	// exclusive base bound.
    	if(vMaxI !=null) {
    		if(	((pvminI !=null) && (vMaxI.lessThan(pvminI))) ||
    			((pvmaxI !=null) && (vMaxI.greaterThan(pvmaxI))) ||
    			((pvminE !=null) && (vMaxI.lessThanOrEqualTo(pvminE))) ||
    			((pvmaxE !=null) && (vMaxI.greaterThanOrEqualTo(pvmaxE))) ) {
					errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if(	((totalDigits != null) && !totalDigits.validate(null, vMaxI)) ||
    				((fractionDigits != null) && !fractionDigits.validate(null, vMaxI))) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MAX_I, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    	
    	// New maxExclusive may equal the base's maxInclusive or maxExclusive; for example, base
    	// maxInclusive 10 accepts maxExclusive 10. It must be above any base lower bound.
    	if(vMaxE !=null) {
    		if(	((pvminI !=null) && (vMaxE.lessThanOrEqualTo(pvminI))) ||
    			((pvmaxI !=null) && (vMaxE.greaterThan(pvmaxI))) ||
    			((pvminE !=null) && (vMaxE.lessThanOrEqualTo(pvminE))) ||
    			((pvmaxE !=null) && (vMaxE.greaterThan(pvmaxE))) ) {
					errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, DatatypeMessageBundle.class.getClassLoader()));
    		}
    		if(	((totalDigits != null) && !totalDigits.validate(null, vMaxE)) ||
    				((fractionDigits != null) && !fractionDigits.validate(null, vMaxE))) {
    			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_MAX_E, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}
    		
    
    	
		// Each enumeration value is parsed for this primitive type, then checked against the
		// facets built in this call in a fixed order: length, minLength, maxLength, digits,
		// bounds, pattern. The first failing value adds one error and ends the loop, so values
		// after it are not examined.
		if(enumArray !=null) {
    		try {
    			
        		enumvar = new FEnumeration[enumArray.length];
        		for (int j = 0; j < enumArray.length; j++) {
        			
        			String tempS = enumArray[j];
        			// The QName at the same index, if any, goes with the string. This is how
        			// getConstraints keeps QName and NOTATION values paired.
        			QName tempQ = (enumQNameArray !=null ? enumQNameArray[j]:null);
        			CanonicalValue cValue = CanonicalValue.createCanonicalValue(pType, tempS, enumEnode, tempQ);
        			  if(cValue ==null) {
        				errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_ENUM, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
                        break;
        			}else {
       		    	   	if((length !=null) && (length.validate(enumArray[j], cValue) ==  false)) {
       		    	   		errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
       		    	   		break;
       		    	   	}
       		    	   	if((minLength !=null) && (minLength.validate(enumArray[j], cValue) ==  false)) {
       		    	   		errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
       		    	   		break;
       		    	   	}
       		    	   	if((maxLength !=null) && (maxLength.validate(enumArray[j], cValue) ==  false)) {
       		    	   		errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
       		    	   		break;
       		    	   	}
       		    	   	if((totalDigits != null) && (totalDigits.validate(enumArray[j], cValue) ==  false)) {
    	    	   			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.ENUM_INVALID_TOTAL_DIGIT, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
    	    	   			break;
       		    	   	}
       		    	   	if((fractionDigits != null) && (fractionDigits.validate(enumArray[j], cValue) ==  false)) {
    	    	   			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.ENUM_INVALID_FRACTION_DIGIT, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
    	    	   			break;
       		    	   	}
       		    	   	if((minI !=null) && (minI.validate(enumArray[j], cValue) ==  false)) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
                            break;
       		    	   	}
       		    	   	if((minE !=null) && (minE.validate(enumArray[j], cValue) ==  false)) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
                            break;
       		    	   	}
       		    	   	if((maxI !=null) && (maxI.validate(enumArray[j], cValue) ==  false)) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
                            break;
       		    	   	}
       		    	   	if((maxE !=null) && (maxE.validate(enumArray[j], cValue) ==  false)) {
                            errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
                            break;
    		    	   	}
       		    	   
       		    	   if((pattern !=null) && (pattern.validate(enumArray[j],cValue) == false)) {
       		    		   errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(), DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,enumArray[j], DatatypeMessageBundle.class.getClassLoader()));
       		    		   break;
       		    	   }

       		    	   // A value that passes is stored at index j, so enumvar keeps the order of
       		    	   // the input strings.
       		    	   if(_base == null) {
                			FEnumeration fe = (FEnumeration)Facet.create("enumeration");
                			fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
                			enumvar[j] = fe;
       		    	   }else {
       		    		    // the value must also be valid for the base primitive type
       		    		    CanonicalValue.createCanonicalValue(_base.getPrimitiveType(),enumArray[j], enumEnode, tempQ);

       		    	   		FEnumeration fe = (FEnumeration)Facet.create("enumeration");
       		    	   		fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
       		    	   		enumvar[j] = fe;
       		    	   }
       		    	   
        		}
        	}
        }
        catch(NSException e) {
			// An NSException from parsing or facet creation also ends the loop. It is recorded
			// once as INVALID_VALUE.
			errors.add(new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
		}
		}
		
		
		// Assertion definitions are split into the XPath test and an optional default namespace. A
		// null definition becomes an empty test.
		if(assertionDefs !=null) {
			System.out.println(this.toFormattedString());
			assertions = new FAssertion[assertionDefs.length];
			int ix = 0;
			for (String ad : assertionDefs) {
				if(ad == null) {
					ad = "";
				}
				String xpathDefault = null;
				String test;
				// a trailing " {ns}" carries the XPath default namespace
				if(ad.endsWith("}")) {
					
					int i = ad.lastIndexOf("{");
					// Text that ends in "}" but has no "{" is used whole as the test.
					if(i < 0) {
						test = ad;
					}else {
						// Drops the space written before the brace by getConstraints. For example,
						// "a > 0 {urn:x}" gives the test "a > 0" and the namespace "urn:x".
						test = ad.substring(0,i-1);
						xpathDefault = ad.substring(i+1, ad.length()-1);
					}
				}else {
					test = ad;
				}
				
				FAssertion fa = (FAssertion)Facet.create("assertion");
				fa.setTest(test);
				fa.setXPathDefaultNS(xpathDefault);
				assertions[ix++] = fa;
			}
		}
		
		// All fields are assigned together only when no message was collected, so a failed call
		// never leaves a mix of old and new facets.
		if(errors.size() ==0) {
			_length = length;
			_minLength = minLength; 
			_maxLength = maxLength; 
			_totalDigits = totalDigits;
			_fractionDigits = fractionDigits; 
			_whiteSpace = whiteSpace; 
			_minI = minI; 
			_minE = minE; 
			_maxI = maxI;
			_maxE = maxE;
			_enum = enumvar;
			_pattern = pattern;
			_assertions = assertions;
			_explicitTimezone = explicitTimezone;
		}else {
			// Always throws, with the collected messages in the caller's locale.
			throwNSException(errors, locale);
		}

    }
    
    
    /**
     * Creating the base has a side effect: the first call clones this type into _base, with the
     * type hierarchy cleared. From then on validate checks that base, and setConstraints compares
     * new facets against it. The returned data comes from the base's getFacets.
     */
    public IData getFixedFacets() {
    	if(_base == null) {
    		_base = (Datatype)deepClone();
    		_base._typeHeirarchy = null;
    	}
    	return _base.getFacets();
    }
    
    
    /**
     * Does nothing until a base exists, for example after getFixedFacets or getBaseConstraints.
     */
    public void setFixedFacets(IData facets) throws NSException {
    	if(_base != null) {
    		_base.setFacets(facets);
    	}
    }
    
    /**
     * Creates the base on first use in the same way as getFixedFacets, then returns the base's
     * constraints.
     */
    public Constraint[] getBaseConstraints() {
    	if(_base == null) {
    		_base = (Datatype)deepClone();
    		_base._typeHeirarchy = null;
    	}
    	return _base.getConstraints();
    }
    
    
    /**
     * Goes through the base's own setConstraints, so the base's own base limits the new values and
     * an error throws before anything changes.
     */
    public void setBaseConstraints(Constraint[] constraints) throws NSException {
    	if(_base != null) {
    		_base.setConstraints(constraints);
    	}
    }
    
    /**
     * Builds a derived type from a clone. The clone's own facets and its base's facets are merged
     * into one set, which becomes the clone's base constraints, and the clone's own facets are
     * then cleared. A child facet wins over a base facet of the same or a conflicting kind. For
     * example, child minExclusive 5 with base minInclusive 0 and maxInclusive 100 gives
     * minExclusive 5 and maxInclusive 100. Patterns are combined instead.
     */
    public static SimpleType deriveFrom(SimpleType datatype) throws NSException {
    	Datatype customizedObject = (Datatype)datatype.deepClone();
    	Constraint[] baseFacets = customizedObject.getBaseConstraints();
    	Constraint[] facets = customizedObject.getConstraints();
    	
    	Constraint childPattern = null;
    	
    	boolean foundLen = false;
    	boolean foundMinLen = false;
    	boolean foundMaxLen = false;
    	boolean foundMinI = false;
    	boolean foundMinE = false;
    	boolean foundMaxI = false;
    	boolean foundMaxE = false;
    	
    	
    	boolean foundTD = false;
    	boolean foundFD = false;
    	
    	boolean foundEnum = false;
    	boolean foundPattern = false;
    	boolean foundBasePattern =false;
    	boolean foundWS =false;
    	
    	ArrayList<Constraint> bholder = new ArrayList<Constraint>();
    	
    	
    	// With no own facets, the clone is returned without any merging.
    	if(facets == null) {
    		return customizedObject;
    	}
    	
    	
    	
    	// First pass: every child facet except the pattern goes straight into the merged set, and
    	// its kind is recorded. The child's pattern is held back so it can be joined with the
    	// base's.
    	for (Constraint facet: facets) {
    		if(facet !=null) {
    			int type = facet.getFacetType();
    			if(type == 3) {
    				foundPattern = true;
    				childPattern = facet;
    			} else {
    				bholder.add(facet);
    				switch (type) {
       			    case 0:
       			    	foundLen =true;
        			    break;

       			    case 1:
       			    	foundMinLen=true;
        			    break;
       			   
       			    case 2:
       			   	    foundMaxLen =true;
       			        break;

       			    case 4:
                        foundEnum=true;
                        break;
       			    	
       			    case 5:
       			    	foundMinI=true;
       			    	break;
       			    
       			    case 6:
       			    	foundMinE=true;
       			    	break;
       			    
       			    case 7:
       			    	foundMaxI=true;
       			    	break;
       			    
       			    case 8:
       			    	foundMaxE=true;
       			    	break;

       			    case 9:
       			    	foundTD=true;
       			    	break;

       			    case 10:
       			    	foundFD=true;
       			    	break;
       			    	
       			    case 11:
       			    	foundWS=true;
       			    	break;
    				}
    			}
    		}
    	}
    	
    	// Second pass: a base facet is kept only when no child facet of the same or a conflicting
    	// kind was seen.
    	if(baseFacets !=null) {
        	for (Constraint baseFacet : baseFacets) {
        		if(baseFacet !=null) {
        			int type = baseFacet.getFacetType();
        			if(type == 3) {
        				foundBasePattern = true;


        				// Child pattern strings come first, followed by the base's, in one
        				// constraint. For example, child {"a+"} and base {"b+"} give {"a+", "b+"}.
        				String[] childValue = (foundPattern ? childPattern.getValue():null);
        				String[] baseValue = baseFacet.getValue();
        				Constraint finalPattern;
        				
        				if(childValue !=null) {
        					if(baseValue ==null) {
        						finalPattern = childPattern;
        					}else {
        						int alen = childValue.length+baseValue.length;
        						String[] tArray = new String[alen];
        						System.arraycopy(childValue, 0, tArray, 0, childValue.length);
        						System.arraycopy(baseValue, 0, tArray, childValue.length,baseValue.length);
        			            finalPattern = Constraint.create(3, tArray, false);
        					}
        				}else {
        					finalPattern = baseFacet;
        				}
        				bholder.add(finalPattern);
        				
        			} else {
        				switch (type) {
        				case 0:
        					// A base length is dropped if the child sets any of the three length
        					// facets. A base minLength or maxLength is dropped only by its own
        					// kind or by length.
        					if(!foundLen && !foundMinLen && !foundMaxLen) {
        						bholder.add(baseFacet);
        					}
        					break;

        				case 1:
        					if(!foundMinLen && !foundLen) {
        						bholder.add(baseFacet);
        					}
        					break;

        				case 2:
        					if(!foundLen && !foundMaxLen) {
        						bholder.add(baseFacet);
        					}
        					break;

        				case 4:
                            if(!foundEnum) {
        				    	bholder.add(baseFacet);
        				    }
                            break;

        				case 5:
        					// Lower bounds replace each other as a pair: a child minInclusive also
        					// removes a base minExclusive. The upper bounds below follow the same
        					// rule.
        					if(!foundMinI && !foundMinE) {
        						bholder.add(baseFacet);
        					}
        					break;
        					
        					

        				case 6:
        					if(!foundMinE && !foundMinI) {
        						bholder.add(baseFacet);
        					}
        					break;
        					
        				case 7:
        					if(!foundMaxI && !foundMaxE) {
        						bholder.add(baseFacet);
        					}
        					break;
        					
        				case 8:
        					if(!foundMaxE && !foundMaxI) {
        						bholder.add(baseFacet);
        					}
        					break;

        				case 9:
        					if(!foundTD) {
        						bholder.add(baseFacet);
        					}
        					break;

        				case 10:
        					if(!foundFD) {
        						bholder.add(baseFacet);
        					}
        					break;
        					
        				case 11:
        					if(!foundWS) {
        						bholder.add(baseFacet);
        					}
        					break;
        				}
        			}
        		}
        	}
        	// A child pattern with no base pattern to merge into is added on its own.
        	if(foundPattern && !foundBasePattern) {
        		bholder.add(childPattern);
        	}
    	}
    	 
    	
    	Constraint[] cumtomizedFacets = new Constraint[bholder.size()];
    	Constraint[] emptyFacets = new Constraint[0];
    	
    	for (int i = 0; i < bholder.size() ; i++) {
    		cumtomizedFacets[i] = bholder.get(i);
    	}
    	// The base must be set before the clone's own facets are cleared. The base's
    	// setConstraints may throw, and in that case the clone is not returned.
    	customizedObject.setBaseConstraints(cumtomizedFacets);
    	customizedObject.setConstraints(emptyFacets);
    	return customizedObject;
    }
    
    public abstract int[] getNumValidKeys();
	/**
	 * Facet type codes this subtype does not allow. setConstraints throws if any of them is
	 * present; null disables the check.
	 */
	public abstract int[] getNumInValidKeys();
	@Override
    public abstract NSRecord getFacetsMetadata();
	

	
	@Override
	public String getSourceName() {
		// Built-in name at _typeIndex, for example "gYear" for index 11.
		return _typeNames[_typeIndex];
	}
	@Override
	public String getTypeName() {
		// Always null here.
		return null;
	}
	
	@Override
	public String getName() {
		// Falls back to the built-in name, so an unnamed decimal type reports "decimal".
		if(_ncName == null || _ncName.length() <=0) {
			return getSourceName();
		}
		return _ncName;
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	
	/**
	 * Returns the base or null; unlike getBaseConstraints, it never creates one.
	 */
	public Datatype getBase() {
		return _base;
	}
	
    @Override
    public boolean isProxy() {
        return false;
    }

    @Override
    public Schema getOwner() {
        return _owner;
    }


    @Override
    public void setName(String ncName) {
        _ncName =ncName;
    }

    @Override
    public void setOwner(Schema owner) {
        _owner = owner;
    }
	
    
    
    /**
     * Checks a string against this type and records failures in the ValidationWorkspace passed as
     * context. A null context returns false. Order: the base type, whitespace, pattern, canonical
     * parse, then enumeration (which ends the check), assertions, length facets, digits, bounds
     * and timezone. Between steps, a workspace that reports isCompleted stops the check and
     * returns the current result.
     */
    public boolean validate(String inString, Object context) {
    	ValidationWorkspace workspace = (ValidationWorkspace)context;
    	
    	/* edge case check -Start */
    	if(workspace == null) {
    		return false;
    	}
    	/* edge case check -End */
    	
    	int pType = getPrimitiveType();
    	// QName (17) and NOTATION (18) are only checked in node workspaces
    	if(((pType == 17) || (pType == 18)) &&
    			((workspace.getWorkspaceType() == 1) || (workspace.getWorkspaceType() == 3))) {
    		return true;
    	}
    	
    	// The base receives the raw input, not the normalized one, and a base failure returns
    	// false at once.
    	if(_base !=null) {
    		if(!_base.validate(inString, context)) {
    			return false;
    		}
    	}
    
    	String value = inString;

    	//do white space normalization and apply patterns
    	int ws;
    	// -1 means no normalization. This type's own whitespace facet wins; otherwise only the
    	// direct base's facet is read.
    	ws=-1;
    	if(_whiteSpace != null) {
    		try {
    			VDecimal vd = (VDecimal)_whiteSpace.getValue();
    			if(vd !=null) {
    				ws= vd.getIntValue();
    			}
    		}catch(RuntimeException e) {
    			// A stored code that cannot be read is reported as DT-013. ws stays -1, so the
    			// default below still applies.
    			workspace.addError("DT-013",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_WHITE_SPACE_VALUE, DatatypeMessageBundle.class.getClassLoader()));
    		}
    	}else if((_base != null) && (_base._whiteSpace !=null)) {
			VDecimal vd = (VDecimal)_base._whiteSpace.getValue();
			if(vd !=null) {
				ws= vd.getIntValue();
			}
    	}
    	
    	// Primitive code 0 is "string" in primitiveTypeNames. Every other primitive type defaults
    	// to code 1, collapse.
    	if((ws == -1) && (pType != 0)) {
    		ws = 1;
    	}
    	
    	if(ws != -1) {
    		value = DTUtil.handleWhiteSpace(value, ws);
    	}
    	
    	boolean valid = true;
    	
		// The pattern sees the normalized value. A mismatch marks the result invalid but does not
		// stop the later checks.
		if(_pattern !=null) {
        	if(!_pattern.validate(value, null)) {
        		workspace.addError("DT-012",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, DatatypeMessageBundle.class.getClassLoader()));
        		valid = false;
        	}
		}
		
		if(workspace.isCompleted()) {
			return valid;
		}
    	
    	ElementNodeBase eNode =null;

    	
    	// For QName and NOTATION in a workspace of type 2, the workspace's current node is passed
    	// to the parser along with the value.
    	if( ((pType == 17) || (pType == 18)) &&
    			(workspace.getWorkspaceType() == 2)) {
    		eNode = ((NodeWorkspace)workspace).getCurrentNode();
    	}

    	CanonicalValue cValue;
		// A parse failure, whether an exception or a null result, is reported as DT-001 and ends
		// the check with false.
		try {
			cValue = CanonicalValue.createCanonicalValue(pType, value, eNode, _ncName);
		} catch (NSException nsEx) {
    		workspace.addError("DT-001",nsEx.getLocalizedMessage());
			return false;
		}catch(RuntimeException e) {
    		workspace.addError("DT-001",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
			return false;
		}
    	if(cValue == null) {
    		workspace.addError("DT-001",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.INVALID_VALUE, DatatypeMessageBundle.class.getClassLoader()));
    		return false;
    	}
    		
    	
		// The result is true at the first entry that accepts the value. If none accepts it, DT-002
		// is reported. Either way validation ends here, so the facets after enumeration are not
		// checked for enumerated types.
		if(_enum != null) {
			for (FEnumeration f : _enum) {
				if(f !=null) {
					valid = f.validate(value, cValue);
				}
				if(valid) {
					return valid;
				}
			}
			workspace.addError("DT-002",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.NO_MATCH_CHOICE, DatatypeMessageBundle.class.getClassLoader()));
			return valid;
		}
		
		// Every assertion runs even after one fails, unless the workspace reports completion. Each
		// failure is reported as DT-002.
		if(_assertions !=null) {
			for (FAssertion fa : _assertions) {
				if(fa !=null) {
					System.out.println(">>> Assertion: "+inString+" : "+fa.getTest()+" : "+fa.getXpathDefultNS()+" <<<");
					valid = validateAssertion(cValue,fa);
					if(valid ==false) {
				    	workspace.addError("DT-002",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.NO_MATCH_CHOICE, DatatypeMessageBundle.class.getClassLoader()));
					}
					if(workspace.isCompleted()) {
						return valid;
					}
				}
			}
		}
		
		
		// Each remaining facet overwrites valid with its own result and reports its code: DT-003
		// through DT-011 in field order.
		if(_length != null) {
			valid = _length.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-003",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.NOT_EQUAL_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
			}
		}
		
		if(workspace.isCompleted()) {
			return valid;
		}
		
		
		if(_minLength != null) {
			valid = _minLength.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-004",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.SHORTER_THAN_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
			}
		}

		if(workspace.isCompleted()) {
			return valid;
		}
		if(_maxLength != null) {
			valid = _maxLength.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-005",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LONGER_THAN_LENGTH, DatatypeMessageBundle.class.getClassLoader()));
			}
		}
		
		if(workspace.isCompleted()) {
			return valid;
		}

		
		if(_totalDigits != null) {
			valid = _totalDigits.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-006",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.EXCEEDS_TOTAL_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
			}
		}	
		if(workspace.isCompleted()) {
			return valid;
		}
	
		if(_fractionDigits != null) {
			valid = _fractionDigits.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-007",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.EXCEEDS_FRACTION_DIGIT, DatatypeMessageBundle.class.getClassLoader()));
			}
		}
		
		
		if(workspace.isCompleted()) {
			return valid;
		}
		
		
		if(_minI != null) {
			valid = _minI.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-008",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LESS_THAN_MIN_I, DatatypeMessageBundle.class.getClassLoader()));
			}
		}

		if(workspace.isCompleted()) {
			return valid;
		}
		
		if(_minE != null) {
			valid = _minE.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-009",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.LESS_THAN_MIN_E, DatatypeMessageBundle.class.getClassLoader()));
			}
		}

		if(workspace.isCompleted()) {
			return valid;
		}
		
		
		if(_maxI != null) {
			valid = _maxI.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-010",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.GREATER_THAN_MAX_I, DatatypeMessageBundle.class.getClassLoader()));
			}
		}
		
		if(workspace.isCompleted()) {
			return valid;
		}
		
		
		if(_maxE != null) {
			valid = _maxE.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-011",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.GREATER_THAN_MAX_E, DatatypeMessageBundle.class.getClassLoader()));
			}
			
		}
		
		if(workspace.isCompleted()) {
			return valid;
		}
		
		// The timezone check reports under DT-011, the same code as maxExclusive.
		if(_explicitTimezone != null) {
			valid = _explicitTimezone.validate(value, cValue);
			if(!valid) {
				workspace.addError("DT-011",new LocalizedMessage(DatatypeMessageBundle.class.getName(),DatatypeMessageBundle.EXPLICIT_TIMEZONE_USAGE, DatatypeMessageBundle.class.getClassLoader()));
			}
			
		}
		return valid;
    }
    
    
    /**
     * The name lookup is exact and case-sensitive, and an unknown name throws. The class is loaded
     * by name and built with its no-argument constructor. For example, create("gYear") finds index
     * 11 and instantiates the gYear class. "list" and "union" get their own internal kind; every
     * other name becomes an instance.
     */
    public static Datatype create(String type) throws NSException {
    	int size = _typeNames.length;
    	int index;
    	for ( index = 0; index < size; index++) {
			if(type.equals(_typeNames[index])) {
				break;
			}
		}
    	
    	if(index == size) {
    		throw new NSException("Unknown content type: "+type);
    	}
    	
    	Datatype ret;
    	try {
			Class clazz = Class.forName(_classNames[index]);
			ret = (Datatype)clazz.newInstance();
		} catch (ClassNotFoundException |SecurityException|InstantiationException|IllegalAccessException e) {
			throw new NSException(e.toString());
		}
		
		ret._typeIndex = index;
		 
		if(type.equalsIgnoreCase("list")) {
			ret._internalType = DATATYPE_LIST;
		}else if(type.equalsIgnoreCase("union")) {
			ret._internalType = DATATYPE_UNION;
		} else {
			ret._internalType = DATATYPE_INSTANCE;
		}
		return ret;
    }
    
    /**
     * Values is treated as IData and handed to the IData overload.
     */
    public static Datatype createDatatype(Values val) throws NSException {
    	 return createDatatype((IData)val);
    }
    
    /**
     * Rebuilds an instance from stored data. It returns null when no class name is stored, and
     * throws when the name is not in _classNames. The first matching index becomes _typeIndex, and
     * setIData then loads the facets and the internal kind.
     */
    public static Datatype createDatatype(IData val) throws NSException {
    	IDataCursor cursor = val.getCursor();
    	
    	String clazzName = IDataUtil.getString(cursor, KEY_DT_CLASS);
    	if(clazzName  ==null) {
    		return null;
    	}
    	int size = _classNames.length;
    	int index;
    	for ( index = 0; index < size; index++) {
			if(clazzName.equals(_classNames[index])) {
				break;
			}
		}
		if(index == size) {
			throw new NSException("Unknown content type class: "+clazzName);
		}
			
		Datatype ret;
		try {
			final Class clazz = Class.forName(clazzName);
			ret = (Datatype)clazz.newInstance();
		} catch (ClassNotFoundException | SecurityException | IllegalAccessException |InstantiationException e) {
			throw new NSException(e.toString());
		}

		ret._typeIndex = index;
		ret.setIData(val);
		cursor.destroy();
		return ret;
    }

   
    /**
     * Values is treated as IData and handed to the IData overload.
     */
    public static Datatype create(Values values) throws NSException {
    	return create((IData)values);
    }
    
    /**
     * Chooses what to build from the stored internal kind name. Instance goes to createDatatype,
     * reference builds a DatatypeRef, and list or union build the matching class and load it. A
     * missing or unknown kind returns null.
     */
    public static Datatype create(IData values) throws NSException {
    	
    	IDataCursor cursor = values.getCursor();
    	
    	int internalType = internalTypeEnum.getInt(IDataUtil.getString(cursor, KEY_DT_INTERNALTYPE),DATATYPE_UNKNOWN);

    	
    	cursor.destroy();
    	if(internalType == DATATYPE_INSTANCE) {
    		return createDatatype(values);
    	}
    	
    	switch (internalType) {
		case DATATYPE_REFERENCE: {
			return new DatatypeRef(values);
		}
		case DATATYPE_LIST: {
			WmList wl = new WmList();
			wl.setIData(values);
			return wl;
		}
		case DATATYPE_UNION: {
			WmUnion wu = new WmUnion();
			wu.setIData(values);
			return wu;
		}
		default:
			break;
		}
    	return null;
    }
    
    
    /**
     * Loads state from Values. A facet key that is missing leaves the current field untouched; it
     * is not cleared. Name, internal kind, base, hierarchy, abstract flag and expanded flag are
     * always reassigned.
     */
    public void setValues(Values val) {
    	Values temp;
    	temp = (Values)val.get("length");
    	if(temp != null) {
        	_length = new FLength();
        	_length.setValues(temp);
    	}
    	
    	temp = (Values)val.get("minLength");
    	if(temp != null) {
        	_minLength = new FMinLength();
        	_minLength.setValues(temp);
    	}
    	
    	temp = (Values)val.get("maxLength");
    	if(temp != null) {
        	_maxLength = new FMaxLength();
        	_maxLength.setValues(temp);
    	}
    	
    	temp = (Values)val.get("totalDigits");
    	if(temp != null) {
        	_totalDigits = new FTotalDigits();
        	_totalDigits.setValues(temp);
    	}
    	
    	temp = (Values)val.get("fractionDigits");
    	if(temp != null) {
        	_fractionDigits = new FFractionDigits();
        	_fractionDigits.setValues(temp);
    	}
    	
    	temp = (Values)val.get("whiteSpace");
    	if(temp != null) {
    	   	_whiteSpace = new FWhiteSpace();
        	_whiteSpace.setValues(temp);
    	}

    	temp = (Values)val.get("minInclusive");
    	if(temp != null) {
        	_minI = new FMinInclusive();
        	_minI.setValues(temp);
    	}
    	
    	temp = (Values)val.get("minExclusive");
    	if(temp != null) {
        	_minE = new FMinExclusive();
        	_minE.setValues(temp);
    	}
    	
    	temp = (Values)val.get("maxInclusive");
    	if(temp != null) {
        	_maxI = new FMaxInclusive();
        	_maxI.setValues(temp);
    	}
    	
    	temp = (Values)val.get("maxExclusive");
    	if(temp != null) {
        	_maxE = new FMaxExclusive();
        	_maxE.setValues(temp);
    	}
    	
    	temp = (Values)val.get("pattern");
    	if(temp != null) {
    		_pattern = new FPattern();
        	_pattern.setValues(temp);
    	}
    	
    	temp = (Values)val.get("explicitTimezone");
    	if(temp != null) {
    		_explicitTimezone = new FExplicitTimezone();
        	_explicitTimezone.setValues(temp);
    	}

    	
    	
    	// One facet per stored entry, with null entries kept as null slots so indexes line up with
    	// the stored array.
    	Values[] tempArray = (Values[])val.get("enumeration");
    	if(tempArray != null) {
    		_enum = new FEnumeration[tempArray.length];
    		for (int i = 0; i < tempArray.length; i++) {
    			FEnumeration fe = new FEnumeration();
    			if(tempArray[i] != null) {
    				fe.setValues(tempArray[i]);
        			_enum[i] = fe;
    			}else {
    				_enum[i] = null;
    			}
			}
    	}
    	
    	
    	tempArray = (Values[])val.get("assertion");
    	if(tempArray != null) {
    		_assertions = new FAssertion[tempArray.length];
    		for (int i = 0; i < tempArray.length; i++) {
    			FAssertion fa = new FAssertion();
    			if(tempArray[i] != null) {
    				fa.setValues(tempArray[i]);
    				_assertions[i] =fa;
    			}else {
    				_assertions[i] = null;
    			}
			}
    	}
    	
    	_ncName = val.getString("name");
    	_internalType = internalTypeEnum.getInt(val.getString(KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
    
    	// The base is rebuilt recursively. If creation throws, the exception is swallowed and
    	// _base keeps its previous value.
    	Object baseValues = val.get("baseType");
    	if(baseValues instanceof Values) {
    		try {
				_base = Datatype.create((Values)baseValues);
			} catch (NSException e) {
			}
    	}else {
    		_base =null;
    	}
    	
    	// Ancestor names are added to any existing set. If the key is missing, the hierarchy is
    	// cleared.
    	Object[] ancestors = (Object[])val.get(KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
    	if(ancestors !=null) {
    		if(_typeHeirarchy == null) {
    			_typeHeirarchy = new HashSetUnsync();
    		}
    		for (Object ancestor : ancestors) {
    			_typeHeirarchy.add(QName.create((Values)ancestor));
			}
    	}else {
    		_typeHeirarchy = null;
    	}
    	_isAbstract = val.getBoolean("abstract");
    	
		_isExpanded = val.getBoolean(KEY_DT_IS_EXPANDED);

    }
    
    
    /**
     * Saves the full state under the same keys setValues reads. Missing facets and false flags are
     * written as null. The class name is written only for instances, and the base is nested
     * recursively.
     */
    public Values getValues() {
    	
        Object[][] o ={
        		{"enumeration",		facetsToValueArray(_enum)},
        		{"assertion",		facetsToValueArray(_assertions)},
        		{"pattern",			(_pattern != null ? _pattern.getValues():null)},
        		{"minInclusive",	(_minI != null ? _minI.getValues():null)},
        		{"minExclusive",	(_minE != null ? _minE.getValues():null)},
        		{"maxInclusive",	(_maxI != null ? _maxI.getValues():null)},
        		{"maxExclusive",	(_maxE != null ? _maxE.getValues():null)},
        		{"totalDigits",		(_totalDigits != null ? _totalDigits.getValues():null)},
        		{"fractionDigits",	(_fractionDigits != null ? _fractionDigits.getValues():null)},
        		{"length",			(_length != null ? _length.getValues():null)},
        		{"minLength",		(_minLength != null ? _minLength.getValues():null)},
        		{"maxLength",		(_maxLength != null ? _maxLength.getValues():null)},
        		{"whiteSpace",		(_whiteSpace != null ? _whiteSpace.getValues():null)},
        		{"explicitTimezone",(_explicitTimezone != null ? _explicitTimezone.getValues():null)},
        		{KEY_DT_CONTENTTYPE,Integer.toString(1)},
        		{KEY_DT_INTERNALTYPE,internalTypeEnum.getString(_internalType,"unknown")},
        		{KEY_DT_CLASS,		(_internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex]:null)},
        		{"name",	_ncName},
        		{KEY_DT_PARENT_ANCESTORS_HEIRARCHY,toArray(_typeHeirarchy)},
        		{"abstract",	(_isAbstract ? "true":null)},
        		{"baseType",		(_base != null ? _base.getValues():null)},
        		{"dataTypeVersion",	_version},
        		{KEY_DT_IS_EXPANDED,_isExpanded ? "true":null},

        		
        };
        
        return new Values(o);
    }
    
    
    /**
     * Same loading rules as setValues, read through a cursor. Here the abstract flag defaults to
     * false, and the expanded flag is true only for the text "true" in any case.
     */
    public void setIData(IData val) {
    		
	    	IDataCursor cursor = val.getCursor();
	    	
    	    IData temp;
	    	temp = (IData)IDataUtil.get(cursor, "length");
	    	if(temp != null) {
	        	_length = new FLength();
	        	_length.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "minLength");
	    	if(temp != null) {
	        	_minLength = new FMinLength();
	        	_minLength.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "maxLength");
	    	if(temp != null) {
	        	_maxLength = new FMaxLength();
	        	_maxLength.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "totalDigits");
	    	if(temp != null) {
	        	_totalDigits = new FTotalDigits();
	        	_totalDigits.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "fractionDigits");
	    	if(temp != null) {
	        	_fractionDigits = new FFractionDigits();
	        	_fractionDigits.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "whiteSpace");
	    	if(temp != null) {
	    	   	_whiteSpace = new FWhiteSpace();
	        	_whiteSpace.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "explicitTimezone");
	    	if(temp != null) {
	    	   	_explicitTimezone = new FExplicitTimezone();
	        	_explicitTimezone.setIData(temp);
	    	}

	    	temp = (IData)IDataUtil.get(cursor, "minInclusive");
	    	if(temp != null) {
	        	_minI = new FMinInclusive();
	        	_minI.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "minExclusive");
	    	if(temp != null) {
	        	_minE = new FMinExclusive();
	        	_minE.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "maxInclusive");
	    	if(temp != null) {
	        	_maxI = new FMaxInclusive();
	        	_maxI.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "maxExclusive");
	    	if(temp != null) {
	        	_maxE = new FMaxExclusive();
	        	_maxE.setIData(temp);
	    	}
	    	
	    	temp = (IData)IDataUtil.get(cursor, "pattern");
	    	if(temp != null) {
	    		_pattern = new FPattern();
	        	_pattern.setIData(temp);
	    	}

	    	IData[] tempArray = (IData[])IDataUtil.get(cursor, "enumeration");
	    	if(tempArray != null) {
	    		_enum = new FEnumeration[tempArray.length];
	    		for (int i = 0; i < tempArray.length; i++) {
	    			FEnumeration fe = new FEnumeration();
	    			if(tempArray[i] != null) {
	    				fe.setIData(tempArray[i]);
	        			_enum[i] = fe;
	    			}else {
	    				_enum[i] = null;
	    			}
				}
	    	}
	    	
	    	
	    	tempArray = (IData[])IDataUtil.get(cursor, "assertion");
	    	if(tempArray != null) {
	    		_assertions = new FAssertion[tempArray.length];
	    		for (int i = 0; i < tempArray.length; i++) {
	    			FAssertion fa = new FAssertion();
	    			if(tempArray[i] != null) {
	    				fa.setIData(tempArray[i]);
	    				_assertions[i] =fa;
	    			}else {
	    				_assertions[i] = null;
	    			}
				}
	    	}
	    	
	    	_ncName = IDataUtil.getString(cursor, "name");
	    	_internalType = internalTypeEnum.getInt(IDataUtil.getString(cursor, KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
	    
	    	Object baseValues = IDataUtil.get(cursor, "baseType");
	    	if(baseValues instanceof IData) {
	    		try {
					_base = Datatype.create((IData)baseValues);
				} catch (NSException e) {
				}
	    	}else {
	    		_base =null;
	    	}
	    	
	    	Object[] ancestors = (Object[])IDataUtil.get(cursor, KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
	    	if(ancestors !=null) {
	    		if(_typeHeirarchy == null) {
	    			_typeHeirarchy = new HashSetUnsync();
	    		}
	    		for (Object ancestor : ancestors) {
	    			_typeHeirarchy.add(QName.create((IData)ancestor));
				}
	    	}else {
	    		_typeHeirarchy = null;
	    	}
	    	_isAbstract =false;
	    	if(cursor.first("abstract")) {
	    		_isAbstract = IDataUtil.getBoolean(cursor);
	    	}
	    	
	    	String isExpanded = IDataUtil.getString(cursor, KEY_DT_IS_EXPANDED);
	    	_isExpanded = isExpanded !=null && isExpanded.equalsIgnoreCase("true") ? true:false;

	    	cursor.destroy();

	    }
    
    
    /**
     * Uses the same keys and layout as getValues. Only the pattern facet is written in its IData
     * form; every other facet and the base are written as Values.
     */
    public IData getIData() {
    	
        Object[][] o ={
        		{"enumeration",		facetsToValueArray(_enum)},
        		{"assertion",		facetsToValueArray(_assertions)},
        		{"pattern",			(_pattern != null ? _pattern.getIData():null)},
        		{"minInclusive",	(_minI != null ? _minI.getValues():null)},
        		{"minExclusive",	(_minE != null ? _minE.getValues():null)},
        		{"maxInclusive",	(_maxI != null ? _maxI.getValues():null)},
        		{"maxExclusive",	(_maxE != null ? _maxE.getValues():null)},
        		{"totalDigits",		(_totalDigits != null ? _totalDigits.getValues():null)},
        		{"fractionDigits",	(_fractionDigits != null ? _fractionDigits.getValues():null)},
        		{"length",			(_length != null ? _length.getValues():null)},
        		{"minLength",		(_minLength != null ? _minLength.getValues():null)},
        		{"maxLength",		(_maxLength != null ? _maxLength.getValues():null)},
        		{"whiteSpace",		(_whiteSpace != null ? _whiteSpace.getValues():null)},
        		{"explicitTimezone",(_explicitTimezone != null ? _explicitTimezone.getValues():null)},
        		{KEY_DT_CONTENTTYPE,Integer.toString(1)},
        		{KEY_DT_INTERNALTYPE,internalTypeEnum.getString(_internalType,"unknown")},
        		{KEY_DT_CLASS,		(_internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex]:null)},
        		{"name",	_ncName},
        		{KEY_DT_PARENT_ANCESTORS_HEIRARCHY,toArray(_typeHeirarchy)},
        		{"abstract",	(_isAbstract ? "true":null)},
        		{"baseType",		(_base != null ? _base.getValues():null)},
        		{"dataTypeVersion",	_version},
        		{KEY_DT_IS_EXPANDED,_isExpanded ? "true":null},

        		
        };
        
    	IData val = new Values(o);

    	return val;
    }
    
    
    /**
     * Registers this type under getName, replacing any earlier entry with that name.
     */
    public void addTo(Map<String,CodableSymbol> ht) {
    	if(getName() != null && getName().length() > 0) {
    		ht.put(getName(),this);
    	}
    }
	
	/**
	 * Node and location path are ignored; only the value and the workspace are used.
	 */
	public boolean validate(String data, Object node, Object context, String baseLocationPath) {
		return validate(data,context);
	}

    /**
     * Set by setDestroyed; nothing in this class resets it.
     */
    boolean _isDestroyed = false;
    
    public boolean isDestroyed() {
        return _isDestroyed;
    }

	
	public void setDestroyed() {
		_isDestroyed = true;
	}

	
	
	
	//Entry
	
	static final String VALUE_DT_CONTENTTYPE = "simple";
	/**
	 * QNames of the ancestor types. isValidlyDerivedFrom tests membership, and null means no
	 * ancestors are known.
	 */
	HashSet _typeHeirarchy;
	boolean _isAbstract;
	/**
	 * Key under which the ancestor QNames are stored, as a Values array, by getValues and
	 * getIData.
	 */
	public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";
	
	@Override
	public void setTypeHeirarchy(HashSet typeHeirarchy) {
		_typeHeirarchy = typeHeirarchy;
	}
	@Override
	public void setAbstract(boolean isAbstract) {
		_isAbstract = isAbstract;
	}
	@Override
	public HashSet getTypeHeirarchy() {
		return _typeHeirarchy;
	}
	@Override
	public boolean isAbstract() {
		return _isAbstract;
	}

	/**
	 * Returns false when no hierarchy is known, whatever the name.
	 */
	@Override
	public boolean isValidlyDerivedFrom(QName name) {
		if(_typeHeirarchy == null) {
			return false;
		}
		return _typeHeirarchy.contains(name);
	}

	

    /**
     * Copies by saving to Values and loading into a new instance. The built-in name is found by
     * the class's first match in _classNames, and the owner reference is copied across. The
     * namespace set through setNamespace is not carried over.
     */
    @Override
    public Object deepClone() {
    	Values values = getValues();
    	Datatype clone =null;
    	String type = null;
    	
    	String className = this.getClass().getName();
    	int size = _classNames.length;
    	for (int index = 0; index < size; index++) {
			if(className.equals(_classNames[index])) {
				type = _typeNames[index];
				break;
			}
		}
    	
    	try {
    		if(type != null) {
    			clone = create(type);
    			clone.setValues(values);
    		}
    	} catch (NSException e) {
    	}
    	clone._owner = this._owner;
        return clone;
    }
    
    
    
    //private utility methods
    
    static Values[] facetsToValueArray(Facet[] facets) {
    	// Returns null when the input is null or holds no non-null facet. Otherwise the array has
    	// the same length, with null slots kept: for example, [f, null] gives [v, null] and [null,
    	// null] gives null.
    	if(facets == null) {
    		return null;
    	}
    	Values[] valArray = null;
    	for (int i = 0; i < facets.length; i++) {
			if(facets[i] != null) {
				if(valArray == null) {
					valArray = new Values[facets.length];
				}
				valArray[i] = facets[i].getValues();
			}
		}
    	return valArray;
    }

    /**
     * Each element must be ValuesCodable. Entries follow the set's iteration order.
     */
    private static Values[] toArray(HashSet set) {
    	if(set == null) {
    		return null;
    	}
    	Values[] valArray = new Values[set.size()];
    	Iterator it = set.iterator();
    	for (int i = 0; it.hasNext(); i++) {
    		ValuesCodable vc = (ValuesCodable)it.next();
    		valArray[i] =vc.getValues();
    	}
    	
    	return valArray;
    }


    Namespace _ns;
    boolean _namespaceIsAvailable;
    
	/**
	 * The availability flag follows the argument, so passing null switches getNamespace back to
	 * the owner.
	 */
	public void setNamespace(Namespace ns) {
		_ns = ns;
		if(_ns !=null) {
			_namespaceIsAvailable = true;
		}else {
			_namespaceIsAvailable = false;
		}
	}
	
	protected boolean isNamespaceAvailable() {
		return _namespaceIsAvailable;
	}

	
	/**
	 * Without its own namespace, this type uses the owner's.
	 */
	protected Namespace getNamespace() {
		if(isNamespaceAvailable()) {
			return _ns;
		}else {
			return _owner.getNamespace();
		}
	}
	

    /**
     * Namespace is set only after create succeeds; an unknown name throws before that.
     */
    public static Datatype create(Namespace ns, String type) throws NSException {
    	Datatype dt = Datatype.create(type);
    	if(dt != null) {
    		dt.setNamespace(ns);
    	}
    	return dt;
    }
    
    public static Datatype create(Namespace ns, IData values) throws NSException {
    	Datatype dt = Datatype.create(values);
    	if(dt != null) {
    		dt.setNamespace(ns);
    	}
    	return dt;
    }
   

    /**
     * Builds a reference to a named type instead of a concrete instance.
     */
    public static Datatype create(Namespace ns, QName targetName) {
    	Datatype dt = new DatatypeRef(targetName);
    	dt.setNamespace(ns);
    	return dt;
    }

    public static Datatype create(Namespace ns, QName targetName, String schemaDomain) {
    	DatatypeRef dt =  new DatatypeRef(targetName);
    	dt.setNamespace(ns);
    	dt.setSchemaDomain(schemaDomain);
    	return dt;
    }
    
    /**
     * Orders types by name, ignoring case. Reverse and column are not used, and anything that is
     * not a TypeDef compares as equal.
     */
    public int compare(Sortable compareTo, boolean reverse, int column) {
		if ((compareTo instanceof TypeDef))
			return getName().toLowerCase().compareTo(((TypeDef)compareTo).getName().toLowerCase());
		
		return 0; 
	}
    
    public abstract boolean equals(String sValue1, String sValue2);
    
    /**
     * One localized message per line, joined into the text of a single NSException.
     */
    static void throwNSException(ArrayList<LocalizedMessage> errors, Locale locale) throws NSException{
    	StringBuffer sb = new StringBuffer();
    	for (LocalizedMessage error : errors) {
    		sb.append(error.getLocalizedMessage(locale));
    		sb.append('\n');
		}
    	
    	throw new NSException(sb.toString());
    }
    
    /**
     * True when there is no base. The check is inclusive against the base's minLength and
     * maxLength: with 2 and 10, both 2 and 10 pass and 11 fails. A null value returns false.
     */
    boolean checkLengthBoundary(Datatype baseType,  VDecimal lenValue) {
    	if(baseType == null) {
    		return true;
    	}
    	if(lenValue == null) {
    		return false;
    	}
    	boolean withinBoundary = true;
    	VDecimal minL =null;
    	VDecimal maxL =null;
    	
    	if(baseType._minLength !=null) {
    		minL = (VDecimal)baseType._minLength.getValue();
    	}
    	if(baseType._maxLength !=null) {
    		maxL = (VDecimal)baseType._maxLength.getValue();
    	}
    	
    	
    	
    	if((minL !=null) && (lenValue.lessThan(minL))) {
    		withinBoundary = false;
    	}
    	
    	if((maxL !=null) && (lenValue.greaterThan(maxL))) {
    		withinBoundary = false;
    	}
    	
    	return withinBoundary;
    }
    
	@Override
	public boolean targetExists() {
		return true;
	}
	
	
	/**
	 * Uses the owner's target namespace, or a null namespace when there is no owner.
	 */
	@Override
	public QName getQName() {
		if(_ncName == null) {
			return null;
		}
		if(getOwner() == null) {
			return QName.create(null,_ncName);
		}
		return QName.create(getOwner().getTargetNamespace(),_ncName);
	}
	
	/**
	 * Code used to index primitiveTypeNames, and the pType for parsing in validate and
	 * setConstraints.
	 */
	@Override
	public abstract int getPrimitiveType();
    /**
     * Indexed by primitive type code, not by _typeNames position; decimal is 4 here but 2 there.
     * Codes 19 to 35 have no name.
     */
    private static String[] primitiveTypeNames = {
    	"string",
    	"boolean", 
    	"float", 
    	"double", 
    	"decimal", 
    	"duration", 
    	"dateTime", 
    	"time", 
    	"date", 
    	"gYearMonth", 
    	"gYear", 
    	"gMonthDay", 
    	"gDay", 
    	"gMonth", 
    	"hexBinary", 
    	"base64Binary", 
    	"anyURI", 
    	"QName", 
    	"NOTATION",
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	null,
    	"yearMonthDuration",
    	"dayTimeDuration",
    	"anyAtomicType"
    };
    
    /**
     * Returns null for -1, for codes past the table and for the null slots. For example, code 4
     * gives "decimal".
     */
    public String getPrimitiveName() {
    	int type = getPrimitiveType();
    	String name = null;
    	if((type != -1) && (type < primitiveTypeNames.length)) {
    		name = primitiveTypeNames[type];
    	}
    	return name;
    }
    
    
    public boolean isUnionType() {
    	return false;
    }
    
    public boolean isListType() {
    	return false;
    }
    
    /**
     * Places the primitive name in the XML Schema namespace, or returns null when there is no
     * name.
     */
    public QName getPrimitiveQName() {
    	String name = getPrimitiveName();
    	QName qName = null;
    	if(name != null) {
    		qName = QName.create("http://www.w3.org/2001/XMLSchema", name);
    	}
    	return qName;
    }
    
    /**
     * Returns a one-element array, or null when there is no primitive QName.
     */
    public QName[] getPrimitiveQNames() {
    	QName qName = getPrimitiveQName();
    	if(qName ==null) {
    		return null;
    	}
    	QName[] qnArray = new QName[1];
    	qnArray[0] = qName;
    	return qnArray;
    }
    
    

    
    /**
     * Builds a decimal type, clones it and prints both, a quick check of the deepClone round trip.
     */
    public static void main(String[] args) {
    	
    	SimpleType st = null; 
    			
    	try {
        	st= create("decimal");
		} catch (NSException e) {
		}
    	
    	SimpleType stclone = (SimpleType)st.deepClone();
    	System.out.println(st);
    	System.out.println("------");
    	System.out.println(stclone);
	}
    
    
	
	public void setExpanded(boolean isExpanded) {
		_isExpanded = isExpanded;
	}
	
	public boolean isExpanded() {
		return _isExpanded;
	}


	/**
	 * Always null here; the setter below ignores its argument.
	 */
	@Override
	public NSName getTargetOwnerName() {
		return null;
	}

	@Override
	public void setTargetOwnerName(NSName targetOwnerName) {
	}

	
	
	/**
	 * Graph edges are the base type, if any, followed by the current constraints in getConstraints
	 * order.
	 */
	@Override
	public XSNode[] edges() {
		List<XSNode>list = new ArrayList<XSNode>();
		Datatype baseType = getBase();
		if(baseType != null) {
			list.add(baseType);
		}
		Constraint[] constraints = getConstraints();
		Collections.addAll(list,constraints);
		
		XSNode[] edges = new XSNode[list.size()];
		list.toArray(edges);
		
		return edges;
	}

	@Override
	public boolean isTerminal() {
		return false;
	}

	@Override
	public String toFormattedString() {
		return toFormattedString(0);
	}
	
	@Override
	public String toFormattedString(int offset) {
		String pad = "                                                                                      ".substring(0,WmTag.formatWidth*offset);
		StringBuilder sb = new StringBuilder();
		Constraint[] cons = getConstraints();
		if(cons != null && cons.length > 0) {
			sb.append(pad+"Constraints \n");
			for (Constraint c : cons) {
				sb.append(c.toFormattedString(offset+1));
			}
		}
		return sb.toString();
	}
	/**
	 * Unlike toFormattedString, this always prints both headings. Calling getBaseConstraints may
	 * create _base as a side effect.
	 */
	public String toFormattedString2(int offset) {
		String pad = "                                                                                      ".substring(0,WmTag.formatWidth*offset);
		StringBuilder sb = new StringBuilder();
		
		sb.append(pad+"Constraints \n");
		Constraint[] cons = getConstraints();
		if(cons != null && cons.length > 0) {
			for (Constraint c : cons) {
				sb.append(c.toFormattedString(offset+1));
			}
		}
		
		Constraint[] basecons = getBaseConstraints();
		sb.append(pad+"Base Constraints \n");
		if(basecons != null &&  basecons.length > 0) {
			for (Constraint c : basecons) {
				sb.append(c.toFormattedString(offset+1));
			}
		}
		return sb.toString();
	}

    
	////////assertion support
	
	public boolean validateAssertion(CanonicalValue cValue, FAssertion fa) {
		// Checks one value against an assertion by building a one-element XSD 1.1 schema that
		// restricts the base's built-in type (or "string" when there is no base) and parsing a
		// small document through it. Any reported validation error, or any exception including
		// failure to load the XSD 1.1 factory, makes the result false.
		boolean valid =true;		
		System.out.println(" >>> validaintg >>>: "+cValue.toString());
	
		String defaultNS =null;
		
		
		saxException = null;
		saxFatalException = null;

		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;

		// The base's name is placed after "xsd:" in the restriction, so it must be a built-in XML
		// Schema type name, such as "decimal".
		String dtName = null;
		Datatype dt =getBase();
		if (dt != null) {
			dtName = dt.getName();
		}
		
		if (dtName == null) {
			dtName = "string";
		}

		// The canonical text and the test are encoded before they are put into the markup.
		String xml = "<node>" + StringDT.HTMLEncode(cValue.toString()) + "</node>";

		// one-element XSD 1.1 schema that restricts the base type by the assertion
		String xsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'> \n" + "   <xsd:element name='node'> \n"
				+ "      <xsd:simpleType> \n" + "         <xsd:restriction base='xsd:" + dtName
				+ "'> \n"
				+ "            <xsd:assertion test='"+ StringDT.HTMLEncode(fa.getTest()) +"'/> \n" 
				+ "         </xsd:restriction> \n" + "      </xsd:simpleType> \n"
				+ "   </xsd:element> \n" + "</xsd:schema> \n";

		try {
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setCoalescing(true);

			// The XSD 1.1 factory of Apache Xerces is loaded by name, since the default
			// SchemaFactory lookup is not used here.
			Class c = Class.forName("org.apache.xerces.jaxp.validation.XMLSchema11Factory");
			SchemaFactory sf = (SchemaFactory) c.newInstance();
			
			StringReader sr = new StringReader(xsd);
			StreamSource ss = new StreamSource(sr);
			javax.xml.validation.Schema s = sf.newSchema(ss);
			
			// Attaching the schema to the factory makes every parse from it validate against the
			// assertion.
			dbf.setSchema(s);
			dbf.setNamespaceAware(true);
			
			db = dbf.newDocumentBuilder();

			Document doc = null;
			StringReader sr2 = new StringReader(xml);
			InputSource is2 = new InputSource(sr2);
			ErrorHandler eh = new Handler();
			db.setErrorHandler(eh);
			doc = db.parse(is2);
			// Only recoverable errors are checked here; a fatal error counts only if it surfaces
			// as an exception.
			if(saxException !=null) {
				valid = false;
			}
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}
	
	
	/**
	 * Records the first error and the first fatal error in the enclosing instance's fields,
	 * keeping later ones out. Warnings are ignored.
	 */
	class Handler implements ErrorHandler {
		public void error(SAXParseException exception) {
	    	if(saxException == null) {
	    		saxException = exception;
	    	}
		}
		
		public void fatalError(SAXParseException exception) {
	    	if(saxFatalException == null) {
	    		saxFatalException = exception;
	    	}
	    }
	    
	    public void warning(SAXParseException exception) {}
		
	}
	
}
