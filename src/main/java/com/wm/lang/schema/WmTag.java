package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

import java.util.Map;

/**
 * This abstract class is the base class for the schema elements 
 * (<code><element></code>) and the Schema attribute 
 * (<code><attribute></code>) classes. Only a <code>WmElement</code> or 
 * <code>WmAttribute</code> can be stored in <code>ComplexType</code>s, 
 * however, they use only abstract methods found in this class to perform
 * their operations.
 */
public abstract class WmTag implements CodableSymbol, W3CKeys, Entry, Sortable, Destroyable, Showable, WmFormattable 
{
	
	/**
	 * Get an indentation string of {@link #formatWidth} spaces.
	 * @return String of spaces
	 */
	public static String formatIndent() { return "                                                                                      ".substring(0, formatWidth); }
	
	/**
	 * Set the flag that forces the special format.
	 * @param b
	 */
	public static void setFormatAlways(boolean b) { formatAlways = b; }
	
	/**
	 * The owner is set before setIData so that content types built from the values get this owner.
	 */
	WmTag(Schema owner, IData values)
    {
        _owner = owner;
        setIData(values);
    }
	
	WmTag() {
		_tagType = TAGTYPE_ELEMENT;
	}
	
	/**
	 * @param ncName java.lang.String
	 */
	WmTag(String ncName) {
		_ncName = ncName;
		_tagType = TAGTYPE_ELEMENT;
	}
    
	protected WmTag(String ncName, int tagType, String defaultValue, String fixedValue, ContentType type) {
		_ncName = ncName;
		_tagType = tagType;
		// Setters are used so the augmentation state and the type's owner are updated along with
		// the fields.
		setDefaultValue(defaultValue);
		setFixedValue(fixedValue);
		setType(type);
    }
    
	/**
	 * Get the name of this symbol.
	 * @return NCName of this symbol.
	 */
	public String getName() {
		return _ncName;
	}
    
	/**
	 * Retrieve the qualified name for this symbol.
	 * @return QName for this symbol.
	 */
	public QName getQName() {
		// An explicit namespace wins; otherwise top-level symbols take the owner's target
		// namespace, and local ones have none. The top-level branch needs a non-null owner.
		if (_xmlns != null) {
			return QName.create(_xmlns, getName());
		}
		else if (_isInTopSymbolSpace) {
			return QName.create(_owner.getTargetNamespace(), getName());
		}
		else {
			return QName.create(null, getName());
		}
	}
	
	
	/**
	 * Get the schema that owns this symbol
     * @return Schema that owns this symbol
	 */
	public Schema getOwner()
    {
        return _owner;
    }
    
    
    /**
	 * Get the content type of this symbol.
     * 
	 * @return content type of this symbol.
	 * @see com.wm.lang.schema.ContentType
	 */
	public ContentType getType() {
		return _type;
	}

    
    /**
     * Get the default value string for this symbol.
     * 
     * @return default value of this symbol or null.
     */
    public String getDefaultValue() {
		return _default;
	}
 
    
	/**	
	 * Get the fixed value string for this symbol. The fixed value is a
	 * set value, which may never be changed and is set by the schema.
     *  
	 * @return fixed value of this symbol or none.
	 */
	public String getFixedValue() {
		return _fixed;
	}

    
	/**
	 * Get the internal tag type, such as ELEMENT or ATTRIBUTE.
     * 
     * @return internal tag type
     * @see com.wm.lang.schema.WmTag#TAGTYPE_ATTRIBUTE
     * @see com.wm.lang.schema.WmTag#TAGTYPE_ELEMENT
     * @see com.wm.lang.schema.WmTag#TAGTYPE_UNKNOWN
	 */
	public int getTagType() {
		return _tagType;
	}
    
	public boolean isAugmentable() {
		return _isAugmentable;
	}
    
    public String getCII() {
    	return _CII;
    }
    
    public Schema[] getSchemas()
    {
        return _schemas;
    }
    
	/**
	 * Sets the name (NCName) of this object to <B>'ncName'</B>.
	 * @param ncName	NCName
	 */
	public void setName(String ncName) {
		_ncName = ncName;
	}
    
	/**
	 * Set the content type for this symbol.
     * 
	 * @param type	A ContentType object 
	 * @see com.wm.lang.schema.ContentType
	 */
	public void setType(ContentType type) {
		// A new type is given this tag's owner; a content type that is neither simple nor complex
		// is rejected and the current type is kept.
		if (type != null) {
			switch (type.getType()) {
			case ContentType.SIMPLE: {
				((SimpleType) type).setOwner(_owner);
				break;
			}
			case ContentType.COMPLEX: {
				((ComplexType) type).setOwner(_owner);
				break;
			}
			default:
				return;
			}
		}
		// The replaced type is detached from the owner and marked destroyed, so refs that cached
		// it look it up again. Setting the same object again destroys it.
		if (_type != null) {
			if (_type.getType() == ContentType.SIMPLE) {
				((SimpleType) _type).setOwner(null);
			}
			else {
				((ComplexType) _type).setOwner(null);
			}
			if (_type instanceof Destroyable) 
				((Destroyable) _type).setDestroyed();
		}
		_type = type;
	}
    
	/**
	 * Sets the default value of this symbol to <B>'defaultValue'</B>. 
     * 
     * @param defaultValue
	 * @see com.wm.lang.schema.WmTag#setFixedValue(String fixedValue)
	 */
	public void setDefaultValue(String defaultValue) {
		_default = defaultValue;
		computeAugmentation();
	}

    
	/**
	 * Sets the fixed value of this symbol to <B>'fixedValue'</B>. 
     * 
     * @param fixedValue
	 * @see com.wm.lang.schema.WmTag#setDefaultValue(String defaultValue)
	 */
	public void setFixedValue(String fixedValue) {
		_fixed = fixedValue;
		computeAugmentation();
	}
    
    private void computeAugmentation() {
		// Default takes precedence over fixed as the value used for augmentation. Clearing both
		// leaves the old _CII in place, but _isAugmentable turns false.
		if (_default == null && _fixed == null) {
			_isAugmentable = false;
		}
		else {
			_isAugmentable = true;
			_CII = _default != null ? _default : _fixed;
		}
	}
    
	/**
	 * Set the internal tag type (internal use only).
     * 
	 * @param	tagType		A tag type.
     * @see com.wm.lang.schema.WmTag#TAGTYPE_ATTRIBUTE
     * @see com.wm.lang.schema.WmTag#TAGTYPE_ELEMENT
     * @see com.wm.lang.schema.WmTag#TAGTYPE_UNKNOWN
	 */
	protected void setTagType(int tagType) {
		_tagType = tagType;
	}
    
    /**
     * Set the owner of this tag.
     * 
     * @param	owner	the owner of the tag.
     */
    public void setOwner(Schema owner) 
    {
    	_owner = owner;
        // The owner is pushed down to the content type so type lookups resolve against the same
        // schema.
        if (_type != null) {
            int contentType = _type.getType();
            if (contentType == ContentType.COMPLEX) {
                ((ComplexType) _type).setOwner(_owner);
            }
            else if (contentType == ContentType.SIMPLE) {
                ((SimpleType) _type).setOwner(_owner);
            }
        }
    }
    
    public boolean isFormQualified()
    {
    	return _formQualified;
    }
    
    public void setFormQualified(boolean formQualified)
    {
    	_formQualified = formQualified;
    }
    
    public boolean isGlobal()
    {
    	return _isGlobal;
    }
    
    /**
     * Set this element as a global element.
     * @param isGlobal	set or unset the global property.
     */
    public void setGlobal(boolean isGlobal)
    {
    	_isGlobal = isGlobal;
    }
    
	/**
	 *  compare this module to a system key (compareTo).
	 */
	public int compare(Sortable compareTo, boolean reverse, int column) {
		if (compareTo instanceof WmTag) {
			// Names are compared case-insensitively; the reverse and column arguments are not
			// used, and a non-tag always compares equal.
			String otherName = ((WmTag) compareTo).getName();
			if (_ncName == null || otherName == null) {
				return _ncName == null ? (otherName == null ? 0 : -1) : 1;
			}
			return _ncName.toLowerCase().compareTo(otherName.toLowerCase());
		}
		return 0;
	}

	/**
	 * Get an IDataBytable representation of this symbol.
	 * 
	 * @return	an IDataBytable representation of this symbol.
	 */
	public Values getValues() {
		Object[][] o =
			{
				{ KEY_TAGTYPE, _tagTypeEnum.getString(_tagType, "unknown")},
                { KEY_XMLNS, _xmlns},
				{ "name", _ncName },
				{ "type", _type != null ? _type.getValues() : null },
				{ "default", _default },
				{ "fixed", _fixed },
				{ KEY_IS_EXPANDED, _isExpanded ? "true" : null },
				{ "form", _formQualified ? "true" : null }
			
			};
		return new Values(o);
	}
    
	/**
	 * Set the current values of the object given an <B>'IDataBytable'</B>
     * representation of this tag.
	 * 
     * @param values representation of the tag information.
	 */
	public void setValues(Values values) {
		// An unrecognised or missing tag type string becomes TAGTYPE_UNKNOWN.
		_tagType = _tagTypeEnum.getInt(values.getString(KEY_TAGTYPE), TAGTYPE_UNKNOWN);
        _xmlns = values.getString(KEY_XMLNS);
		_ncName = values.getString("name");
		Object in = values.get("type");
		if (in instanceof Values) {
			setType(createContentType(_owner, (Values) in));
		}
        else {
            // The field is cleared directly, so an old type is not detached or destroyed here,
            // unlike in setType.
            _type = null;            
        }
		// Set after the type, and through the setters, so the augmentation flags match the values
		// just read.
		setDefaultValue(values.getString("default"));
		setFixedValue(values.getString("fixed"));
		_isExpanded = values.getBoolean(KEY_IS_EXPANDED);
        _formQualified = values.getBoolean("form");
	}
    
	/**
	 * Get the IDataBytable representation of this symbol.
     * 
	 * @return an IData representing this symbol.
	 */
	public IData getIData() {
        Object[][] o =
            {
                { KEY_TAGTYPE, _tagTypeEnum.getString(_tagType, "unknown")},
                { KEY_XMLNS, _xmlns},
                { "name", _ncName },
                { "type", _type != null ? _type.getValues() : null },
                { "default", _default },
                { "fixed", _fixed },
                { KEY_IS_EXPANDED, _isExpanded ? "true" : null },
                { "form", _formQualified ? "true" : null }              
            };
        return IDataFactory.create(o);
    }
    
	/**
	 * Set the current values of the object given an <B>'IDataBytable'</B>
	 * 	representation of this tag.
	 * 
	 * @param values representation of the tag information.
	 */
	public void setIData(IData values) {
		IDataCursor ic = values.getCursor();
		_tagType = _tagTypeEnum.getInt(IDataUtil.getString(ic, KEY_TAGTYPE), TAGTYPE_UNKNOWN);
		_xmlns = IDataUtil.getString(ic, KEY_XMLNS);
		_ncName = IDataUtil.getString(ic, "name");
		Object in = IDataUtil.get(ic, "type");
		// Any IData type entry, including Values, is read as the content type.
		if (in instanceof IData) {
			setType(createContentType(_owner, (IData) in));
		}
        else {
            _type = null;            
        }
		setDefaultValue(IDataUtil.getString(ic, "default"));
		setFixedValue(IDataUtil.getString(ic, "fixed"));
		String isExpanded = IDataUtil.getString(ic, KEY_IS_EXPANDED);
		// Only a case-insensitive "true" sets the expanded flag; null or anything else reads as
		// false.
		_isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true"));
		// A missing "form" key means unqualified.
		if (ic.first("form")) {
			_formQualified = IDataUtil.getBoolean(ic);
		}
		else {
			_formQualified = false;
		}
		ic.destroy();
	}

	private static ContentType createContentType(Schema owner, IData values) {
		IDataCursor ic = values.getCursor();
		// A missing content type reads as -1 and gives a null type.
		int contentType = IDataUtil.getInt(ic, "contentType", -1);
		ic.destroy();
		switch(contentType) {
		case ContentType.SIMPLE : {
			try {
				SimpleType sType = DatatypeFactory.create(values);
				sType.setOwner(owner);
				return sType;
			} 
			catch (NSException ne) {
				return null;
			}
		}
		case ContentType.COMPLEX : {
			return WmComplexType.create(owner, values);
		}
		default: 
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addTo(Map<String, CodableSymbol> ht) {
		String ncName = getName();
		// Anonymous tags, with null or empty names, are not added to the symbol map.
		if (ncName != null && ncName.length() > 0) {
			ht.put(ncName, this);
		}
	}
    
	/**
	 * Validate the <code>Tag</code> target against the given node and workspace. 
	 *
	 * @param node			Node context for validation
	 * @param workspace		Surface for error reporting
	 * @param locationPath	Context of the tree location leading to this tag
	 */
    public abstract void validate(ElementNodeBase node, NodeWorkspace workspace, String locationPath);
	

    /**
	 * Validate the <code>Tag</code> target against the given attribute and workspace. 
	 *
	 * @param attribute	Attribute under inspection
	 * @param workspace	Surface for error reporting
	 * @param tag		Tag of the context for the attribute
	 */
    public abstract void validate(Attribute attribute, NodeWorkspace workspace, String tag);
    
    
	/**
	 * Augment the <code>Node</code> target with appropriate defaults.
	 *
	 * @param node			Node context for augmentation
	 * @param workspace		Workspace used for options
	 */
	public abstract void augment(ElementNodeBase node, NodeWorkspace workspace);

	/**
	 * Create a new WmTag using specific owner and values.
     * 
	 * @param owner	the schema context for the tag
	 * @param values data representing the tag
	 * @return WmTag created from values with context owner 
	 */
	public static WmTag createTag(Schema owner, IData values) {
		IDataCursor ic = values.getCursor();
		int tagType = _tagTypeEnum.getInt(IDataUtil.getString(ic, KEY_TAGTYPE), TAGTYPE_UNKNOWN);
		ic.destroy();
		// Unknown tag types give null, so callers must handle a null tag.
		switch (tagType) {
		case TAGTYPE_ELEMENT:
			return WmElement.create(owner, values);
		case TAGTYPE_ATTRIBUTE:
			return WmAttribute.create(owner, values);
		default:
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	public String toString()
    {
        return ": ncName = " + _ncName + "; tagType = " + _tagTypeEnum.getString(_tagType, "unknown") + "; type = ["
        + _type + "]; default = " + _default + "; fixed = " + _fixed + ";";
    }
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmFormattable#toFormattedString()
     */
    public String toFormattedString(){
    	return this.toFormattedString(0);
    }
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmFormattable#toFormattedString(int)
     */
    public String toFormattedString(int offset){
    	// The pad is cut from a fixed run of spaces, so offset times formatWidth must stay within
    	// its length or substring throws. With width 3, an offset of 2 pads 6 spaces.
    	String pad = "                                                                                      ".substring(0, offset * formatWidth);
    	StringBuffer sb = new StringBuffer(pad);
    	sb.append("ncName = " + _ncName + ";");
    	sb.append("tagType = " + _tagTypeEnum.getString(_tagType, "unknown") + ";");
    	sb.append("default = " + _default + ";");
    	sb.append("fixed = " + _fixed + ";");
    	if (_type instanceof WmFormattable){
    		sb.append("\n");
    		sb.append(pad + "type {"+_type.getClass().getName() + " " + System.identityHashCode(_type) + "}\n");
    		sb.append(((WmFormattable)_type).toFormattedString(offset+1));
    	}
    	else{
    		sb.append(" type = [" + _type + "];");
    		sb.append("\n");
    	}
    	return sb.toString();
    }

	/**
	 * {@inheritDoc}
	 * @see com.wm.util.Showable#getView()
	 */
	public Values getView() {
		Object[][]	o = {
			{ "name", _ncName},
			{ "type", _type != null ? ((Showable)_type).getView() : null },
			{ "default", _default },
			{ "fixed", _fixed }
        };	
		return new Values(o);
	}
	
	
    /**
     * Object equality using QName.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
    	if (obj == null) 
    		return false;
    	if (this == obj) 
    		return true;
    	// A tag equals a QName with the same qualified name, not another tag, so equality is not
    	// symmetric and hashCode is identity-based.
    	if (obj instanceof QName) 
            return getQName().equals(obj);
    	return false; 
    }
    

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return super.hashCode();
	}
    
	/**
	 * Internal tag type for ELEMENT
	 */
    public final static int TAGTYPE_ELEMENT = 1;
    
	/**
	 * Internal tag type for ATTRIBUTE
	 */
    public final static int TAGTYPE_ATTRIBUTE = 2;
    
    /**
     * Internal tag type for all other
     */
    public final static int TAGTYPE_UNKNOWN = 3;
    
    // internal use
    static final IntEnum _tagTypeEnum = new IntEnum(0);
    static {
        // These names are the strings stored under KEY_TAGTYPE when tags are encoded and decoded.
        _tagTypeEnum.addInt("element", TAGTYPE_ELEMENT);
        _tagTypeEnum.addInt("attribute", TAGTYPE_ATTRIBUTE);
        _tagTypeEnum.addInt("unknown", TAGTYPE_UNKNOWN);
    }
    
    /**
     * Key used in encoding a tag - see {@link #getIData()}
     */
    public static final String KEY_TAGTYPE = "tagType";
    
    public static final String KEY_XMLNS = "xmlns";
    
    /**
     * Key used in encoding a tag - see {@link #getIData()}
     */
    public static final String KEY_IS_EXPANDED ="isExpanded";
    
	/**
	 * formatted printing width for indenting purposes
	 */
    public static int formatWidth = 3;
	/**
	 * flag to override the format settings to allow pass thru options as a means to meet toString presentation standards
	 */
    public static boolean formatAlways = false;
    
    String _ncName;
    ContentType _type;
    String _default;
    String _fixed;
    int _tagType;
    boolean _isExpanded;
    String _xmlns;
    Schema _owner;
    Schema[] _schemas;
    boolean _isInTopSymbolSpace;
   	boolean _isAugmentable;
    String _CII;
    boolean _urType;
    boolean _isGlobal = false;
    boolean _formQualified;
    
    boolean _isDestroyed = false;
    
    /**
     * {@inheritDoc}
     * @see com.wm.util.Destroyable#isDestroyed()
     */
    public boolean isDestroyed() {
        return _isDestroyed;
    }
    
    /**
     * {@inheritDoc}
     * @see com.wm.util.Destroyable#setDestroyed()
     */
    public void setDestroyed() {
        _isDestroyed = true;
    }
    
    public Object deepClone()
    {
        IData values = getIData();
        // Cloning round-trips through the IData form, so only fields written by getIData survive;
        // owner is kept, schemas and flags such as global are not.
        return createTag(getOwner(), values);
    }
    
    /**
     * Sets the UR type flag to indicate that we have processed a local element
     * with an UR complex type.
     */
    public void setURTypeFlag()
    {
        _urType = true;
    }
    
    public boolean isURType()
    {
        return _urType;
    }
    
    public boolean isProxy() 
    {
        return false;
    }	
    
    // Build execution engine data type XML schema (field) for this field symbol
    public abstract NSField createRecord(Builder builder, Context context);
    
    public abstract Integer createID();
    
    public void setIsInTopSymbolSpace() 
    {
        _isInTopSymbolSpace = true;
    }
    
    public void resetIsInTopSymbolSpace()
    {
        _isInTopSymbolSpace = false;
    }
    
    /**
     * Return a flag indicating the scope of this element. 
     * @return true if this symbol is in the top symbol space
     */
    protected boolean isInTopSymbolSpace() 
    {
        return _isInTopSymbolSpace;
    }
    
    /**
     * Assign a namespace URI associated with this symbol.
     * This namespaceURI will be used regardless of the form attribute for this element.
     * @param uri
     */
    public void setNamespaceURI(String uri)
    {
        _xmlns = uri; 
    }
    
    public String getNamespaceURI()
    {
        return _xmlns;
    }
    
    public void setExpanded(boolean expanded) {
        _isExpanded = expanded;
    }
    
    public boolean isExpanded() {
        return _isExpanded;
    }
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmElement#useSoapArray()
     */
    public boolean useSoapArray() 
    {
        return false;
    }
}
