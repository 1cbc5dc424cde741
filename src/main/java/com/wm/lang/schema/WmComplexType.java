package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class WmComplexType implements ComplexType, Entry, Destroyable, Showable, W3CKeys, WmFormattable {
	
	String						_ncName;
	Vector<WmAttribute>			_attributes;								// Optional, 0-unbounded
	Vector<WmElement>			_elements;									// Optional, 0-unbounded
	Model						_model;										// Optional, 0-1

	SimpleType					_simpleType;
	
	boolean						_isAbstract;

	int							_internalType;								// instance, reference or polymorphic

	Schema						_owner;
	Schema[]					_schemas;
	
	HashSet						_typeHeirarchy;	// Super types of this type
	
    boolean						_isExpanded;							

    boolean						_hasSimpleType;

	// text preservation and compliance-related attributes
	
	boolean						preserveText;
	boolean						leadingText;
    boolean						namedText;
    
	// set when the text modes are declared explicitly
	boolean						explicitText;
    boolean						explicitNamed;
    boolean						explicitLeading;
    
    // compliance mode
    
	boolean						compliant;
    boolean						explicitCompliant;
 
    boolean						_defaultAttributeApply;

	final static boolean					DEBUG = false;
	
    public static final int CT_INSTANCE 	= 1;
    public static final int CT_REFERENCE 	= 2;
    public static final int CT_POLYMORPHIC 	= 3;
    public static final int CT_UNKNOWN 		= 10;
	
	final static IntEnum	_internalTypeEnum		= new IntEnum(0);
    static {
    	_internalTypeEnum.addInt(	"instance", 	CT_INSTANCE);
    	_internalTypeEnum.addInt(	"reference", 	CT_REFERENCE);
    	_internalTypeEnum.addInt(	"polymorphic", 	CT_POLYMORPHIC);
    	_internalTypeEnum.addInt(	"unknown", 		CT_UNKNOWN);
    }


    /** Disables reporting of ambiguous content models (UPA violations)
     * during validation.
     */
    public static boolean _disableUPA = false;
    
	public static final String 	 KEY_CT_ELEMENTS						= "elements";
	public static final String 	 KEY_CT_ATTRIBUTES						= "attributes";
	public static final String 	 KEY_CT_CONTENTMODEL					= "contentModel";
	public static final String 	 KEY_CT_CONTENTTYPE						= "contentType";
	public static final String 	 KEY_CT_INTERNALTYPE					= "internalType";
	public static final String 	 KEY_CT_SIMPLETYPE						= "simpleType";
	public static final String 	 KEY_CT_PARENT_ANCESTOR_HEIRARCHY 		= "parent-ancestors";
	public static final String 	 KEY_CT_IS_EXPANDED						= "isExpanded";
   /**
    * Constructor
    */
	// when creating a complex type using IData, an owner has to be passed
    public WmComplexType( Schema owner, IData values) {
		this();
        _owner	= owner;
        setIData( values );
    }
    	
    public WmComplexType( String ncName ) {
		this();
        _ncName			= ncName;
    }

	/**
	 * Constructor
	 */
	public WmComplexType() {
		_attributes	= new Vector<WmAttribute>();
		_elements		= new Vector<WmElement>();
		_internalType	= CT_INSTANCE;
	}
	
    /**
     * Leaves the element and attribute vectors null, unlike the other constructors. Methods here
     * that use them without a null check, such as validate, createProfile, elements and
     * attributes, throw on such an instance.
     */
    protected WmComplexType(	String	ncName,
    							int		internalType ) {
		_ncName			= ncName;
		_internalType	= internalType;
        _attributes		= null;
        _elements		= null;
	}

	public int getType() {
		return 2;
	}
    
    /**
	 * Get Name
	 * <p>
	 * @return The Name
	 */
	public String getName() {
		return _ncName;
	}
    
    /**
	 * Get AttributeDef
	 * <p>
	 * @param	name	The name of the attribute
	 * @return	The attribute or <b>null</b> if the attribute was not found
	 */
	public WmAttribute getAttribute( QName name ) {
        if (name != null) {
            int		index = lookup(	_attributes,
                                        name );
            
            if (index > -1) {
                return _attributes.elementAt(index);
            }
        }
		return null;
	}    
    
   /**
	 * Get ElementDef
	 * <p>
	 * @param	name	The name of the element
	 * @return	The element or <b>null</b> if the element was not found
	 */
	public WmElement getElement( QName name ) {
        if (name != null) {
            int		index = lookup(	_elements,
                                        name );
            
            if (index > -1) {
                return _elements.elementAt(index);
            }
        }
		return null;
	}
   
    // returns the num-th element with the given name
    public WmElement getElement( QName name, int num) {
        if (name != null) {
            int		index = lookup( _elements, name, num );

            if (index > -1) {
                return _elements.elementAt(index);
            }
        }
		return null;        
    }
	/**
	 * Get Owner
	 * <p>
	 * @return	The schema owning this type
	 * @see		Schema
	 */
	public Schema getOwner() {
		return _owner;
	}
	
	public Schema[] getSchemas() {
		return _schemas;
	}	
	 /**
	 * Helper methods
	 */
   private static int lookup(	Vector container, 
								QName key ) {
		int				index	= -1;

		if(container == null) return index;
		int				size	= container.size();
		
		for (int i = 0; i < size; ++i) {
			if( container.elementAt(i).equals(key) ) {
				index	= i;
				break;
			}
		}
		
		return index;
	}    
    private static int lookup(	Vector container, 
								QName key,
                                int    num) {
		int				index	= -1;
        int             count   = 0;
		if(container == null) return index;
		int				size	= container.size();
		
		for (int i = 0; i < size; ++i) {
			if( container.elementAt(i).equals(key) ) {
                // num is 1-based. With 0 or a negative value count never matches, so -1 is
                // returned.
                if (++count == num) {
                    index = i;
                    break;
                }
			}
		}
		
		return index;
	}
	private int lookupAttributes(	QName key ) {
		int				index	= -1;
        if (_attributes == null) {
            return index;
        }
        
        else {

          	int				size	= _attributes.size();
        		    
           	for (int i = 0; i < size; ++i) {
           		WmAttribute		attr	= _attributes.elementAt(i);
           		// This lookup uses the two-argument equals with true, unlike the generic lookup
           		// used by getAttribute.
           		if( attr.equals(key, true) ) {
           	   		index	= i;
           	   		break;
           		}
           	}
       	}
		return index;
	} 
       
   /**
    * Get content model
    * <p>
    * @return	the content model associated with this type
    * @see		Model
    */		
    public Model getContentModel() {
        return _model;
    }
    
	public int getContentModelType() {
		int		type = 20;
		
		if (_model != null) {
			type	= _model.getType();
		}
		
		return type;
	}
	
   /**
    * Get an Enumeration of Schema element objects.
    * <p>
    * @return	an Enumeration of {@link WmElement} objects.
    */		
    public Enumeration  elements() {
        return _elements.elements();
    }
   /**
    * Get an Enumeration of Schema attribute objects.
    * <p>
    * @return	an Enumeration of {@link WmAttribute} objects.
    */		
    public Enumeration  attributes() {
        return _attributes.elements();
    }

   /**
    * Get the simple type associated with this complex type.
    * If this complex type has simple content, the inner simple type 
    * of the derivation is returned. Otherwise, <code>null</code> is returned.
    * <p>
    * @return	the simple type associated with this complex type, or <code>null</code> if none.
    * @see		SimpleType
    */		
    public SimpleType getSimpleType() {
        return _simpleType;
    }
    
    /** Checks if this complex type preserves text.
     *
     */
    public boolean isPreserveText() {
    	return preserveText;
    }
    
    /** Returns the leading text mode of this type.
     *
     */   
    public boolean isLeadingText() {
        return leadingText;
    }
    
    public boolean isExplicitLeading() {
        return explicitLeading;
    }
    
    /** Returns the named text mode of this type.
     *
     */
    public boolean isNamedText() {
        return namedText;
    }
    
    public boolean isExplicitNamed() {
        return explicitNamed;
    }
    
    /** Returns true if the text preservation mode of this type was declared
     * explicitly.
     *
     */
    public boolean isExplicitText() {
        return explicitText;
    }
    
    /** Returns true if this type is schema compliant.
     *
     */
    public boolean isCompliant() {
        return compliant;
    }
    
    public boolean isExplicitCompliant() {
        return explicitCompliant;
    }
    /**
     * Set Name
     * <p>
     * @param		ncName	The name
     */
    public void setName(	String	ncName ) {
        _ncName	= ncName;
    }
    
    /**
	 * Adds the specified attribute.
	 * <p>
	 * @param	attr	The attribute
	 */
	public void addAttribute( WmAttribute attr ) {
		if(attr != null) {
			attr.setOwner(_owner);
			_attributes.addElement(attr);
		}
	}

    /**
	 * Removes the attribute with the specified name
	 * <p>
	 * @param	name	The attribute name with package
	 * @return	The attribute removed
	 */
	public WmAttribute removeAttribute(	QName name ) {
    	WmAttribute	attr	= null;
        
        if (name != null) {
            int		index	= lookup(	_attributes,
                                            name );
            
            if (index > -1) {
                attr	= _attributes.elementAt(index);
                _attributes.removeElement(attr);
            }
        }
		// The removed attribute is detached and marked destroyed, so callers must not reuse it.
		if( attr != null) {
			attr.setOwner(null);
            attr.setDestroyed();
		}
		return attr;
	}    
   /**
    * Add element 
    * <p>
    * @param	The element 
    */		
    public void addElement( WmElement element ) {
        if (element != null) {
			element.setOwner(_owner);
            _elements.addElement(element);
        }
    }

   /**
    * Remove an element; not supported
    * <p>
    * @param	The element name with namespace prefix
    * @return	always <b>null</b>
    */		
    public WmElement removeElement( QName name ) {
        return null;
    }
    
   /**
    * Remove all elements 
    * <p>
    */		
    public void removeAllElements() {
		// Every element is detached and marked destroyed before the vector is cleared.
		int		size	= _elements.size();
		
		for (int i = 0; i < size; ++i) {
			WmElement		element	= _elements.elementAt(i);
			element.setOwner(null);
            element.setDestroyed();
		}	
        _elements.removeAllElements();
    }

   /**
	 * Add tag
	 * <p>
	 * @param	The tag 
	 */		
	public void addTag( WmTag tag ) {
        if (tag != null) {
            if (tag.getTagType() == 1) {
                addElement((WmElement) tag);
            }
            else if (tag.getTagType() == 2) {
                addAttribute((WmAttribute) tag);
            }
        }
     }
    
   /**
    * Set content model 
    * <p>
    * @param	The content model
    * @see		Model
    */
    public void setModel(	Model model ) {
        // model must not be null, because it is given this type as owner.
        _model = model;
		_model.setOwner(this);
    }

   /**
    * Set the simple content type
    * <p>
    * @param	The simple content type
    * @see		SimpleType
    */
    public void setSimpleType(	SimpleType simpleType ) {
		if (simpleType != null) {
			simpleType.setOwner(_owner);
		}
        _simpleType = simpleType;
        _hasSimpleType = (_simpleType != null);
    }

    public int getInternalType() {
    	return( _internalType );
    }
    
    public void setInternalType(	int itype ) {
    	_internalType = itype;
    }

	public boolean hasSimpleType() {
		return _hasSimpleType;
	}
			
	public void setOwner(	Schema owner ) {
		_owner = owner;
		if (_simpleType != null) _simpleType.setOwner(_owner);
		if(_elements != null) {		
			Enumeration		enumvar = _elements.elements();

			while(enumvar.hasMoreElements()) {
				WmTag					tag	= (WmTag) enumvar.nextElement();
				
				tag.setOwner(_owner);
			}
		}
		if(_attributes != null) {	
			Enumeration		enumvar = _attributes.elements();
			
			while(enumvar.hasMoreElements()) {
				WmTag					tag	= (WmTag) enumvar.nextElement();
				
				tag.setOwner(_owner);
			}
		}
	}

	public void setSchemas(Schema[] schemas) {
		_schemas = schemas;
	}
	
	public void setAbstract(	boolean isAbstract ) {
		_isAbstract = isAbstract;
	}
    
	/** Sets whether default attributes apply to this type.
	 */
	public void setDefaultAttributesApply(boolean apply) {
		_defaultAttributeApply = apply;
	}
	
	public boolean isAbstract() {
		return _isAbstract;
	}
    
    public HashSet getTypeHeirarchy() {
        return _typeHeirarchy;
    }
    
    public void setTypeHeirarchy(HashSet typeHeirarchy) {
        _typeHeirarchy = typeHeirarchy;
    }
    
    /** Sets the text rendering mode for this type.
     * 
     * @param explicitPreserve	whether the preserve text mode was declared
     * explicitly
     * @param preserve			this type's preserve text mode
     * @param explicitNamedP	whether the named text mode was declared
     * explicitly
     * @param named				this type's named text mode
     * @param explicitLeadingP	whether the leading text mode was declared
     * explicitly
     * @param leading			this type's leading text mode
     *  
     * @see WmTag
     * 
     */
    public void setTextMode(
            boolean explicitPreserve,
            boolean preserve,
            boolean explicitNamedP,
            boolean named,
            boolean explicitLeadingP,
            boolean leading
    ) {
        
    	explicitText	= explicitPreserve;
    	preserveText	= preserve;
        explicitNamed	= explicitNamedP;
        namedText		= named;
        explicitLeading	= explicitLeadingP; 
        leadingText		= leading;
    }	
    
	 /** Sets the compliant mode for this type.
	   * 
	   * @param explicitCompliant	whether the compliant mode was declared
	   * explicitly
	   * @param compliant			this type's compliant mode
	   *  
	   * @see WmTag
	   * 
	   */
	public void setCompliantMode(
			boolean explicitCompliant,
			boolean compliant
	) {
		this.explicitCompliant	= explicitCompliant;
		this.compliant			= compliant;
	} 
	
    public Values getValues() {
    	Object[][] obj = new Object[][] {
                {	KEY_CT_CONTENTTYPE, 		Integer.toString( 2 ) 					},
                {	KEY_CT_INTERNALTYPE,		_internalTypeEnum.getString( _internalType, "unknown" )	},
                {	"name", 				_ncName												},
                {	KEY_CT_ELEMENTS, 			_elements 											},
                {	KEY_CT_ATTRIBUTES, 			_attributes 										},
                {	KEY_CT_CONTENTMODEL, 		_model != null ? _model.getValues() : null				},
                {	KEY_CT_SIMPLETYPE, 			_simpleType != null ? _simpleType.getValues() : null	},
                {	"abstract",			_isAbstract	?	"true"	 :	null							},
                {	KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)						},
                {   KEY_CT_IS_EXPANDED,         _isExpanded ? "true" : null                         },
        };
        return new Values(obj);
    }
    
    /**
     * @exclude
     */
    public IData getIData() {
    	Object[][] data = new Object[][]
    	{
            {	KEY_CT_CONTENTTYPE, 		Integer.toString( 2 ) 					},
            {	KEY_CT_INTERNALTYPE,		_internalTypeEnum.getString( _internalType, "unknown" )	},
            {	"name", 				_ncName												},
            {	KEY_CT_ELEMENTS, 			_elements 											},
            {	KEY_CT_ATTRIBUTES, 			_attributes 										},
            {	KEY_CT_CONTENTMODEL, 		_model != null ? _model.getIData() : null				},
            {	KEY_CT_SIMPLETYPE, 			_simpleType != null ? _simpleType.getIData() : null		},
            {	"abstract",			_isAbstract	?	"true"	 :	null							},
            {	KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)						},
            {   KEY_CT_IS_EXPANDED,         _isExpanded ? "true" : null                         },
    	};
    	
    	return IDataFactory.create( data );
    }
    //TODO: Idea to be pushed up
    private static Values[] toArray(HashSet set) {
        if(set == null) return null;
        Values[] valArray = new Values[set.size()];
         Iterator it = set.iterator();
        for (int i = 0; it.hasNext(); ++i ) {
            valArray[i] = ((ValuesCodable) it.next()).getValues();
        }
        return valArray;
    }
    
    public void setValues( Values values ) {
        Object in;
        _ncName			= values.getString( "name" 		);
        
        _internalType	= _internalTypeEnum.getInt( values.getString( KEY_CT_INTERNALTYPE ), CT_UNKNOWN );
        
        in = values.get(KEY_CT_ELEMENTS);
        
        // Content that is present replaces existing members, which receive this type's owner. When
        // the key is absent or holds no Vector, the current members are kept.
        if( in instanceof Vector ) {
            if(_elements != null) {
                _elements.removeAllElements();
            }
            else {
                _elements = new Vector<WmElement>();
            }            
            createElements( (Vector)in );
        }
        
        in = values.get(KEY_CT_ATTRIBUTES);       
        
        if( in instanceof Vector ) {
            if(_attributes != null) {
                _attributes.removeAllElements();
            }
            else {
                _attributes = new Vector<WmAttribute>();
            }
            createAttributes( (Vector)in );
        }
        
        Values inVal = values.getValues( KEY_CT_CONTENTMODEL );
        if(inVal != null) {
            _model = Model.create(inVal,(ComplexType) this);
        }
        else {
            _model = null;
        }
        inVal = values.getValues( KEY_CT_SIMPLETYPE );
        if(inVal != null) {
            try {
                setSimpleType( DatatypeFactory.create(inVal));
            }
            catch (NSException ns) {
                setSimpleType(null);
            }
        }
        else {
            setSimpleType(null);
        }    
        _isAbstract = values.getBoolean( "abstract" );  
        
        // Ancestor names are added to any existing hierarchy set rather than replacing it. A
        // missing key clears the hierarchy.
        Object[] inArray = (Object[]) values.get(KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
        if (inArray != null) {
            if(_typeHeirarchy == null) {
                _typeHeirarchy = new HashSet();
            }
            for (Object o : inArray) {
                _typeHeirarchy.add(QName.create((Values) o));
            }
        }
        else {
            _typeHeirarchy = null;
        }
        _isExpanded = values.getBoolean( KEY_CT_IS_EXPANDED );         
    }
    
    public void setIData( IData values ) {
    	Object in;
		IDataCursor ic = values.getCursor();
        
        _ncName			= IDataUtil.getString( 	ic, "name" 		);
        
        _internalType	= _internalTypeEnum.getInt(	IDataUtil.getString( 	ic, KEY_CT_INTERNALTYPE ), CT_UNKNOWN );
        
        in = IDataUtil.get( ic, KEY_CT_ELEMENTS );
        
        if( in instanceof Vector ) {
            if(_elements != null) {
                _elements.removeAllElements();
            }
            else {
                _elements = new Vector<WmElement>();
            }            
            createElements( (Vector)in );
        }
        
        in = IDataUtil.get( ic, KEY_CT_ATTRIBUTES );       
        
        if( in instanceof Vector ) {
            if(_attributes != null) {
                _attributes.removeAllElements();
            }
            else {
                _attributes = new Vector<WmAttribute>();
            }
            createAttributes( (Vector)in );

        }
        
        IData inVal = (IData) IDataUtil.get( ic, KEY_CT_CONTENTMODEL );
        if(inVal != null) {
            _model = Model.create(inVal,(ComplexType) this);
        }
        else {
            _model = null;
        }
        inVal = (IData) IDataUtil.get( ic, KEY_CT_SIMPLETYPE );
        if(inVal != null) {
            try {
                setSimpleType( DatatypeFactory.create(inVal));
            }
            catch (NSException ns) {
                setSimpleType(null);
            }
        }
        else {
            setSimpleType(null);
        }    
        if( ic.first("abstract") ) {
            _isAbstract = IDataUtil.getBoolean( ic );    
        }
        else {
            _isAbstract = false;
        }
        
        Object[] inArray = (Object[]) IDataUtil.get(ic, KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
        if (inArray != null) {
            if(_typeHeirarchy == null) {
                _typeHeirarchy = new HashSet();
            }
            for (Object o : inArray) {
                _typeHeirarchy.add(QName.create((IData) o));
            }
        }
        else {
            _typeHeirarchy = null;
        }
        
        String isExpanded = IDataUtil.getString( ic, KEY_CT_IS_EXPANDED );
        _isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true")); 
        ic.destroy();        
    }
    
    /**
     * Helper method for Values creation
     * @param vec
     */
    private void createElements( Vector vec ) {
        int size = vec.size();
        Object	vecItem;
        IData val;
        
        for( int i = 0; i < size; i++) {
            vecItem = vec.elementAt(i); 
            if( vecItem instanceof IData ) {
                addElement( WmElement.create(_owner, (IData) vecItem) );
            }
            else {
                val = ((WmTag) vecItem).getIData();
                addElement( WmElement.create(_owner,val) );
            }
        }
     }
        private void createAttributes( Vector vec ) {
        int size = vec.size();
        Object	vecItem;
        IData val;
        for( int i = 0; i < size; i++) {
            vecItem = vec.elementAt(i); 
            if( vecItem instanceof IData ) {
                addAttribute( WmAttribute.create(_owner, (IData) vecItem) );
            }
            else {
                val = ((WmTag) vecItem).getIData();
                addAttribute( WmAttribute.create(_owner,val) );
            }
        }
    }
          
    public void addTo( Map<String, CodableSymbol> symbols ) {
    	if(_ncName != null  &&  _ncName.length() > 0) {
    		symbols.put( getName(), this );
    	}
    }

     /**
      * Returns true if this complex type is validly derived from the type with
      * given qualified name. The hierarchy populated in typedef is used for
      * the maintaining the valid derivation created by the extension or 
      * restriction of base type.
      * 
      * @param name
      * @return boolean, true if 'this' type is validly derived from the type
      * with given qualified name, false otherwise.
      */                
     
     public boolean isValidlyDerivedFrom( QName name ) {
     	if(_typeHeirarchy == null) return  false;
     	return _typeHeirarchy.contains(name);
     }

     /**
      * Validates the given element node, its attributes and its content
      * against this complex type.
      * 
      * @param node
      * @param workspace
      * @param baseLocationPath
      */
	 public void validate(	ElementNodeBase node,
							NodeWorkspace workspace, 
							String baseLocationPath ) {
        // An abstract type cannot validate an instance, so NV-015 is reported and nothing else is
        // checked.
        if (isAbstract()) {
       		workspace.addError(
				baseLocationPath, 
				"", 
				"NV-015",
              	new LocalizedMessage(
              		ValidationMessageBundle.class,
           			ValidationMessageBundle.MESSAGE_ABSTRACT_TYPE,
          			null,
           			getName())
           			);
       		return;
        }
  		
		// The content model is skipped for nil elements. Attributes are still checked below.
		if( !workspace.ignoreNilValue ) { 
            validateContentModel( node, workspace, baseLocationPath );
        }
        
        Vector<QName>				names		= null;
		// flags[i] records that the attribute declared at index i was seen. Declarations still
		// unflagged after the loop are checked for required or default values.
		boolean					flags[]	= new boolean[_attributes.size()];
		WmAttribute				currentAttributeDecl;

		for (Attribute attribute = node.getFirstAttribute();
			 attribute != null  &&  !workspace.completed; 
			 attribute = attribute.getNext()) {
			QName name = QName.create(	
                                attribute.getNamespaceUri(), 
                                attribute.getLocalNameWm() );

            if (workspace.verbose) {
				if( names == null ) {
					names	= new Vector<QName>();
				}
				names.addElement(name);
				System.out.println("WmComplexType.validate @@ Current AII is " + name );
            }

			int		index	= lookupAttributes( name );
            //
        	//TODO: Create special case treatment for optional, fixed
            //      attributes where the actual value is absent (non-trivial).
            //
           
			if( index > -1 ) {
				currentAttributeDecl	= _attributes.elementAt(index);
				flags[index]				= true; 
				currentAttributeDecl.validate(	attribute, 
                                                workspace, 
                                                baseLocationPath );
			} 
            else {
                // Attributes in the reserved set, read from Reserve.current(), are accepted
                // without a declaration.
                if (!Reserve.current().contains(name)) {
                    workspace.addError(
                        baseLocationPath, 
                        "@" + name.getNCName(),
                        "NV-006",
                        new LocalizedMessage(
                            ValidationMessageBundle.class,
                            ValidationMessageBundle.MESSAGE_OPRHAN_AII,
                            null 								)	);
                }
			}
		}
	
		for (int i = 0;
			 (i < flags.length)  &&  !workspace.completed; 
			 ++i) {
			if( !flags[i] ) {
				currentAttributeDecl	= _attributes.elementAt(i);
				if( currentAttributeDecl.isRequired() ) { 
					workspace.addError(
						baseLocationPath, 
						"@" + currentAttributeDecl.getName(),
              			"NV-007",
              			new LocalizedMessage(
              				ValidationMessageBundle.class,
              				ValidationMessageBundle.MESSAGE_MISSING_AII,
              				null   								) ); 
				}
				else if( currentAttributeDecl.isAugmentable() ) {
					currentAttributeDecl.augment(
						node, 
						workspace	);
					
					if (workspace.verbose) {
						QName name = currentAttributeDecl.getQName();
						workspace.sb
								.append("\t[Contribution]AII  ")
								.append(name)
								.append('\n');
						if (names == null) names = new Vector<QName>();
						names.addElement(name);
					}					
				}
			}
		}
		
		if( workspace.completed ) {
			return;
		}
		// Simple content is validated against the concatenated text nodes, or "" when there are
		// none. The workspace location paths are set first for the simple type's error reports.
		if( _hasSimpleType 
            &&  !workspace.ignoreNilValue 
            &&	!workspace.ignoreContent	){
				workspace.baseLocationPath 		= baseLocationPath;
				workspace.relativeLocationPath 	= "";
				String data = "";
				if (workspace.tNodeBaseNodes != null) {
						TextNodeBase[] tNodeBaseNodes = workspace.tNodeBaseNodes;
			 			data = Util.compose(tNodeBaseNodes);
				}
			 	_simpleType.validate(data,workspace);
                // Simple content allows no child elements. childNames ends with QName.END, so
                // more than one entry means a child element is present.
                if( workspace.childNames != null && workspace.childNames.length > 1 ) {
                    workspace.addError(baseLocationPath,
                        getName(),
                        "NV-005",
                        new LocalizedMessage(
                                    ValidationMessageBundle.class,
                                    ValidationMessageBundle.MESSAGE_EIIS_FOUND,
                                    null                                         ) 
                                            );
                }
                
            }
	    if (workspace.verbose) {
			QName[] attrNames = null;
			if (names != null) {
				attrNames = new QName[names.size()];
				names.copyInto(attrNames);
			}
			workspace.attrNames = attrNames;
		}		
	}
    
     /**
      * Any RuntimeException from the model check is treated as an ambiguous content model. It is
      * reported as NV-009 only when there are at least two children and UPA reporting is enabled;
      * otherwise it is dropped silently.
      */
     private void validateContentModel( ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath ) {
        if (_model != null) {
            if (workspace.childNames != null) {
                try {
                    _model.validate(workspace.childNames, workspace, baseLocationPath);
                }
                catch (RuntimeException rt) {
                    // Check for UPA violations
                    if (workspace.childNames.length > 1 && !_disableUPA) {
                        workspace.addError(
                            baseLocationPath, 
                            "",
                            "NV-009",
                            new LocalizedMessage(
                                ValidationMessageBundle.class,
                                ValidationMessageBundle.MESSAGE_AMBIGUOUS_CONTENT_MODEL, 
                                null
                                ) 
                            );
                    }
                }
            }
        }
        /*
         * 3.4 says If the {content type} variety of the element declaration or
         * complex type definition of the element information item is 
         * element-only, the element information item has no character 
         * information items [children].
         */
        if(_model != null
            &&
           _model.getType() != 4 
            && 
           _simpleType == null) {
                
                // check the text nodes for non-whitespace content
            if (workspace.tNodeBaseNodes != null) {
                
                if (workspace.tNodeBaseNodes.length > 0) {
                    for (int i = 0; i < workspace.tNodeBaseNodes.length; i++) {
                        String text = workspace.tNodeBaseNodes[i].getText();
                        if (text != null && !DTUtil.containsSpace(text)) {
                            workspace.addError(
                                baseLocationPath,
                                "",
                                "NV-009",
                                new LocalizedMessage(
                                        ValidationMessageBundle.class,
                                        ValidationMessageBundle.MESSAGE_CONTENT_TYPE_ELEMENT_ONLY,
                                        null,
                                        new Object[] {
                                            workspace.currentNode.getNodeName(),
                                            text
                                        }
                                )
                                );
                            return;
                        }
                    }
                    return;
                }
            }
        }        
    }
	/**
	 * Compares this type by name to the specified object if the argument
	 * is a <code>TypeDef</code>.
	 * <p>
	 * The comparison is case in-sensitive.
	 * <p>
	 * @param compareTo The <code>Sortable</code> to be compared.
	 * @param reverse	Is the sort to be reverse ordered.
	 * @param column	The column being sorted.
	 * @return	the value <code>0</code> if the argument is equal to this 
	 * 			object; a value less than <code>0</code> if this object 
	 * 			is alphabetically less than the argument provider; and a
	 *			value greater than <code>0</code> if this object is 
	 *			alphabetically greater than the argument provider.
	 * @see	Sortable
	 */
	public int compare(	Sortable compareTo,
                        boolean reverse, 
                        int column ) {
		if(compareTo instanceof TypeDef) {
			// getName() is null for an unnamed type, and then this comparison throws.
			return getName().toLowerCase().compareTo(
								((TypeDef)compareTo).getName().toLowerCase() );
		}
		return 0;
	}
    
    boolean	_isDestroyed	= false;
    
    public boolean isDestroyed() {
        return _isDestroyed;
    }
    
    public void setDestroyed() {
        _isDestroyed = true;
    }
		
			
	/**
	 * Dispatches on the "internalType" key. A missing or unrecognised value maps to CT_UNKNOWN and
	 * returns null.
	 */
	public static WmComplexType create(	Schema owner,
									IData set ) {
		int internalType;						
		IDataCursor ic = set.getCursor();
		internalType	= _internalTypeEnum.getInt(	IDataUtil.getString( ic, KEY_CT_INTERNALTYPE ), CT_UNKNOWN );
		ic.destroy();
        switch( internalType ) {
        	case CT_INSTANCE:
        		return new WmComplexType( owner, set );
        	case CT_REFERENCE:
        		return new WmComplexTypeRef( owner, set );
        	case CT_POLYMORPHIC:
        		return new PolyComplexType( owner, set );
        	default:
        		return null;
        }                           
	}
		
    public static WmComplexType create(	String	ncName ) {
		return new WmComplexType( ncName ) ;
	}
		
	public static WmComplexType create(	String	ncName,
										String	targetNS,
										String	targetNCName ) {
		return  new	WmComplexTypeRef( 	ncName,
													QName.create( targetNS, targetNCName ) ); 
	}

    public static WmComplexType create( QName  targetName ) {
        return new WmComplexTypeRef( null, targetName );
    }
			

	public String toString() {
		return	": ncName = " +
				_ncName +
				"; contentType = " +
				"COMPLEX; " +
				"internalType = " + _internalTypeEnum.getString( _internalType, "unknown" ) +
				"; simpleType = [" +
				  ((_simpleType == null) ? "null" : _simpleType.toString()) +
				"]; attributes = " +
				_attributes +
				"; model = [" + _model +
				"]; elements = " + 
				_elements;
	}

	public String toFormattedString() {
		return toFormattedString(0);
	}
	
	public String toFormattedString(int offset) {

		String pad = (
			"                                                                                      ");
		// offset times WmTag.formatWidth must not exceed the length of the pad string, or
		// substring throws.
		pad = pad.substring(0, offset*WmTag.formatWidth);
		StringBuffer sb = new StringBuffer(pad);

		sb.append("ncName = " + _ncName + ";");
		sb.append("contentType = COMPLEX;");
		sb.append("internalType = " 
			+ _internalTypeEnum.getString( _internalType, "unknown" ) + ";");
		sb.append("simpleType = [" 
			+  ((_simpleType == null) ? "null" : _simpleType.toString()) + "];");
		sb.append("\n");

		if (_model != null) {
			sb.append(pad + "model = {" + _model.getClass().getName() 
				+ "}\n");	
			sb.append(_model.toFormattedString(offset+1) + "\n");
		}
		
		if (_attributes != null) {
			sb.append(pad + "attributes = \n"
				+ NSSchema.formatVector(_attributes, offset+1));
		} 				
		
		if (_elements != null) {
			sb.append(pad + "elements = \n"
				+ NSSchema.formatVector(_elements, offset+1));
		}
		return sb.toString();
	}

	public boolean validate	(	String lexicalString, 
								Object	appObj ) {
			return false;
		}


	/**
    * Get values view
    * <p>
    * @return	A values holding summary data for the current type
    */	
	static final String VALUE_CT_CONTENTTYPE 	= "complex";
	
	public Values getView() {

		Object[][]	obj	={ 
			{ KEY_CT_CONTENTTYPE, 	VALUE_CT_CONTENTTYPE 						},
			{ "name", _ncName }, 
			{ KEY_CT_ELEMENTS, _elements != null ? createView( _elements )  : null },
			{ KEY_CT_ATTRIBUTES, _attributes != null ? createView( _attributes ) : null },
			{ KEY_CT_CONTENTMODEL, _model != null ? _model.getView() : null },
			{ KEY_CT_SIMPLETYPE, _simpleType != null ? ((Showable) _simpleType).getView() : null }
		};
		return new Values( obj );
	}  
	
	/**
	 * Deep copy goes through an IData round trip. Elements and attributes are rebuilt from their
	 * IData by createElements and createAttributes.
	 */
	public Object deepClone() {
		IData values = this.getIData();
        return create(this.getOwner(), values);
	}
    
    
	private static Values[] createView( Vector		vec ) {
		int		size	= vec.size();
		
		// An empty vector is shown as null rather than as an empty array.
		if(size < 1) {
			return null;
		}
		Values[]			valuesArray	= new Values[size];
		Showable 			entry       = null;
        Enumeration       	enumvar     = vec.elements();
        int               	i           = 0;
    	
        while (enumvar.hasMoreElements()) {
            entry			= (Showable)enumvar.nextElement();
            valuesArray[i]	= entry.getView();
            ++i;
        }
		
        return valuesArray;
	} 
	
	public Profiler createProfile() {
		int				modelType;		
		Profiler			profiler	= Profiler.create();
		int				noOfAttributes	= _attributes.size();

		profiler.setHasComplexType();
		
		if(_hasSimpleType) {
			profiler.setHasSimpleType();
		}
			
		if(_model != null) {
			profiler.setHasModel();

			modelType	= _model.getType();
				
			switch(modelType) {
			case 4:
				profiler.setMixedModelFlag();
				break;
			case 6:
				profiler.setAnyModelFlag();
				break;
			case 7:
				profiler.setEmptyModelFlag();
				break;
			default:
				profiler.setOtherModelFlag();
				break;
			}


			Flat[]				flatModel	= _model.getFlattenedModel();
			
			if(flatModel != null) {
				for(Flat flat : flatModel) {
					if(flat.isAny()) {
							profiler.setAnyModelFlag();
							break;
					}
				}
			}
		}

		// A wildcard attribute alone marks the profile as having a model with "any" content, even
		// when there is no content model.
		if(!profiler.getAnyModelFlag()) {
			// Check if any wildcard attribute present
			for(int i = 0; i < noOfAttributes; i++) {
				WmAttribute		attr	= _attributes.elementAt(i);

				if(attr.isWildCard()) {
					profiler.setHasModel();
					profiler.setAnyModelFlag();
					break;
				}
			}
		}

		// Any content overrides an empty model, so the empty flag is cleared.
		if(profiler.getAnyModelFlag()) {
			profiler.unsetEmptyModelFlag();
		}
			
		if(_attributes.size() > 0) {
			profiler.setHasAttributes();
		}

		if(_elements.size() > 0) {
			profiler.setHasChildElements();
		}
			
		return profiler;
	}

	public boolean isProxy() {
        return false;
    }
    
     public boolean targetExists() {
        return true;
    }
     
	/**
	 * Moves wildcard attributes to the end while keeping the relative order of both groups. For
	 * example, [w1, a, w2, b] becomes [a, b, w1, w2].
	 */
	public void rearrageAttributes() {
		
		if( _attributes == null  ) {
			return;
		}
			
		int		size	= _attributes.size();
			
		if( size > 0 ) {
								
			WmAttribute		attr;
			boolean flags[]		= new boolean[size];
			Vector <WmAttribute> temp	= new Vector<WmAttribute>();
											
			for(int i = 0; i < size; ++i) {
				attr			= _attributes.elementAt(i);
				flags[i]		= attr.isWildCard();
										
				if( flags[i] ) { 
					temp.addElement(attr);
				}	
			}

			// Removal runs backwards so the indexes of entries still to be removed do not shift.
			for(int i = (size-1); i > -1; --i) {
				if(flags[i]) {
					_attributes.removeElementAt(i); 
				}   
			}
										
			int		wildcardSize	= temp.size();
										
			for(int i = 0; i < wildcardSize; ++i) {
				_attributes.addElement(temp.elementAt(i));
			}
									
		}
							
	}
    // --- SchemaConverter Methods ---
    // =========================================================================
     public QName getQName() {
         // Anonymous types have no qualified name. A named type requires an owner to supply the
         // namespace.
         if (getName() == null) return null;
         return QName.create(
                         getOwner().getTargetNamespace(),
                         getName()
                         );
     }
	/**
	 * Collects the repeating qualified names of the elements of this type.
	 * @param	context
	 * @exception LocalizedException
	 */
	public void collectRepeatingQNames(Context context,
										HashSet repeatingQNames, Schema[] schemas)  throws LocalizedException {
			Enumeration elements = elements();
			while(elements.hasMoreElements()) {
				WmElement element = (WmElement) elements.nextElement();
				// Stops at the first element whose collection leaves the context unsuccessful.
				element.collectRepeatingQNames(context, new HashSet(), repeatingQNames,schemas,new HashSet());
				if(!context.isSuccessful()) return;
			}	
	}    

	public NSField createRecord(Builder builder, Context context) {
		setSchemas(context.getSchemas());
		
		Namespace ns = context.getNamespace();
		String name = getName();
		NSRecord nsr = new NSRecord(ns);
		nsr.setName(name);
		nsr.setClosed(true);

		nsr.setSchemaDomain(context.getSchemaDomain());
		
		Model model = getContentModel();		
		Enumeration attribs = attributes();

		// A "*body" field is added first, so it is field 0, when the model is mixed (type 4) or
		// the type has simple content plus at least one attribute. The case-7 branch of compliant
		// generation reads the simple content type back from field 0.
		if ((model != null && model.getType() == 4) || (_simpleType != null && attribs != null && attribs.hasMoreElements())) {		// if we have mixed content model or we have simple content model with attributes
			NSField nsf = new NSField(nsr.getNamespace(), "*body", 1, 0);
			nsf.setOptional(true);
			
			if (_simpleType != null) {
				nsf.setContentType(_simpleType);
			}
			
			nsr.addField(nsf);
		}
			
		if (model != null) {
			Flat[] flatModel = null;
			boolean compliant = false;
			ContentType simpleContentType = null;
			// 1) get the model and produce the field list
			
			// if it is time to do compliant generation try to get flat model
			
			if (genCompliantModel(context)) {
				CompliantModel cm = model.getCompliantModel();

				// if it works then gen compliant model and setCompliant to true
			
				if (cm != null) {
					compliant = true;
					flatModel = cm.getFlattenedModel();
					Model m = cm.getModel();
					int mod = m.getType();

					switch (mod) {
						case 2:
							nsr.setModelType(1);
							break;
						case 3:
							nsr.setModelType(2);
							break;
						case 5:
							nsr.setModelType(3);
							break;
						case 7 :
								// An empty compliant model with a field already present means
								// simple content with attributes. The model type is then 5 and the
								// content type of field 0 is kept for the "*body" made later. With
								// no field, the record gets model type 4 and an empty flat model,
								// so no element fields are generated.
								if (nsr.getFieldCount() > 0) {
									simpleContentType = nsr.getField(0).getContentType();
									nsr.setModelType(5);
								} else {
									nsr.setModelType(4);
									flatModel = new Flat[0];
								}
								break;
						default :
					}
				} else {
					// A type that does not declare its compliant mode explicitly only gets a
					// warning under lax processing and falls back to the ordinary flattened model.
					// An explicit request for compliance, or strict processing, records an error
					// and returns null instead of a record.
					if (context.laxProcessing() && !isExplicitCompliant()) {
						QName component	= getQName();
						String cname = component!=null?component.toDisplayString():"annonymous";
						context.addWarning(
							"CONV-008", 
							new LocalizedMessage(
								ConverterMessageBundle.class,
								ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE,
								"",
								cname
								)
							);
					} else {						
						QName component	= getQName();
						String cname = component!=null?component.toDisplayString():"annonymous";
		
						context.addError(
							"CONV-008", 
							new LocalizedMessage(
								ConverterMessageBundle.class,
								ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE,
								"",
								cname
								)
							);
						return null;					
					}
				}
			}
			
			// The ordinary flattened model is used when compliant generation was off or fell back.
			// It is also used when the compliant model itself supplied no flat model.
			if (flatModel == null) {
				flatModel = model.getFlattenedModel();
			}
						
			Enumeration attributes = attributes();
			
			while (attributes.hasMoreElements()) {
				WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
				NSField f = oneAttr.createRecord(builder, context);
				// Attribute fields are marked as attributes only in compliant mode. They are added
				// before any element field, so the "*body" added earlier stays at index 0.
				if (f != null && compliant)
					f.setAttribute(true);
				nsr.addField(f);
			}
			
			if (flatModel != null) {
				for (int i = 0; i < flatModel.length; i++) {
					
					// A non-compliant wildcard produces no "*any" field. The record is opened
					// instead so unknown content is accepted.
					if (compliant == false && flatModel[i].isAny()) {	// if have <anyElement> and not compliant then just set closed to false and do not create *any field
						nsr.setClosed(false);
					} else {
						String fn = null;
						WmElement element = getElement(flatModel[i].getSymbol());
	
						if (element != null) {
							
							context.setCurrentFlatModel(flatModel[i]);
							ContentType ct = Util.mapSoapEncDataTypeToXsdDataType(context, element.getType());
							if (ct.getType() == 1) {
								
								// use namespace prefix if prefix exists
								fn = makeFieldName(element, context);
								NSField fld = null;
								
								// A primitive type of 15 with XOP generation enabled gives a
								// type-3 field with wrapper type 13 in place of a plain string
								// field with a content type.
								if (ct instanceof Datatype && ((Datatype)ct).getPrimitiveType() == 15 && context.isGenerateXOPObjectForBase64Binary()){
									
									fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, 3, 0);
									fld.setJavaWrapperType(13);
								}else{
									
									fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, 1, 0);
									
									SimpleType st = null;
									try{
										// If cloning the simple type throws, the field keeps a
										// null content type and generation continues.
										st = (SimpleType)SimpleTypeUtil.cloneSmartly(context.getNamespace(),(SimpleType)ct,context.getSchemaDomain());
									}catch(Exception e){}
									fld.setContentType(st);
								}

	
								if (flatModel[i].isRepeatable()) {
									fld.setDimensions(1);
								}
								if (flatModel[i].isRequired() == false) {
									fld.setOptional(true);
								} else {
									fld.setOptional(false);
								}
								
								// Min and max occurrence are copied only for compliant records
								// whose field does not use SOAP array encoding.
								if (compliant && !fld.isSoapArrayEncodingUsed()) {

									fld.setMax(flatModel[i].getMax());
									fld.setMin(flatModel[i].getMin());
									
								}
								fld.setNillable(element.isNullable());
								
								//set the xml namespace
								Name tns = element.getQName().getNamespaceName();
								Util.setXmlNamespace(fld,tns);
								nsr.addField(fld);
							} else {
								nsr.addField(element.createRecord(builder, context));
							}
						} else {
							// A flat entry with no matching element becomes text. It does so at
							// position 0 unless it is a wildcard, or anywhere when the model is
							// compliant, the entry is mixed text and text preservation is on.
							if ((i == 0 && flatModel[i].isAny() == false)
								|| (compliant && flatModel[i].isMixedText() && genPreservedText(context))) {
								makeStarBody(this, flatModel, i, context, nsr);
								if (simpleContentType != null) {
									// The "*body" just appended is the last field, and it takes
									// the simple content type captured in the case-7 branch.
									nsr.getField(nsr.getFieldCount()-1).setContentType(simpleContentType);
								}
							} else if (compliant && flatModel[i].isAny()) {
								int d = flatModel[i].isRepeatable() ? 1 : 0;
								NSField f = new NSField(context.getNamespace(), "*any", 3, d);
								f.setAnyMode(flatModel[i].anyMode(), flatModel[i].anyURIs());
								f.setMax(flatModel[i].getMax());
								f.setMin(flatModel[i].getMin());
								nsr.addField(f);
							}
						}
					}
				}
			}
		}

		return nsr;
	} 

    /**
     * @see WmElement
     */    
    public void setExpanded(boolean                  isExpanded) {
        this._isExpanded = isExpanded;
    }
    
    /**
     * Returns true if this complex type is expanded
     */    
    public boolean isExpanded() {
        return _isExpanded;
    }
    
    /*
     * Builds the field name of an element, prefixed with the namespace
     * prefix if one is known
     */
     public String makeFieldName(WmElement element, Context context) {
     	// The NCName decoder is used only for the unprefixed name. When a prefix is found, the raw
     	// element name is joined to the prefix.
     	String fn = context.useNCNameDecoder()?NCName.decode(element.getName()):element.getName();
	
		Name tns = element.getQName().getNamespaceName();
		if (tns != null) {
			// lookup prefix for tns
			String prefix = context.resolveURIReferenceToPrefix(tns.toString());
			// Each prefix that gets used is registered with the context together with its URI.
			if (prefix != null) {
				context.addUsedPrefixURIPair(prefix,tns.toString());
				fn = prefix + ":" + element.getName();
			}
		}
		
		return fn;
     }
     
	public static void makeStarBody(WmComplexType ct,
									Flat[] flatModel, 
									int i, 
									Context context, 
									NSRecord nsr) {
		int d = 0;
		String bname = "*body";
		// With named text, "*body" gets the field name of its neighbour element as a suffix: the
		// next element in leading mode, the previous one otherwise. At the edges of the flat model
		// no suffix is added, so the name stays "*body".
		if ( ct.genNamedText(context) ) {
			if (ct.genLeadingText(context)) {
				if (i + 1 < flatModel.length) {
					WmElement element = ct.getElement(flatModel[i + 1].getSymbol());
					// getElement may return null here when the neighbour entry is not a declared
					// element, such as a wildcard or text. No suffix is added then.
					if (element != null) bname = bname + "_" + ct.makeFieldName(element, context);
				}
			} else {
				if (i > 0) {
					WmElement element = ct.getElement(flatModel[i - 1].getSymbol());
					if (element != null) bname = bname + "_" + ct.makeFieldName(element, context);
				}
			}
		}				
		if (ct.genLeadingText(context)) {
			if (i + 1 < flatModel.length) {
				// The text field is an array (dimension 1) when the neighbour element can occur
				// more than once. For example, a max of 3 gives 1 and a max of 1 gives 0.
				d = (flatModel[i + 1].getMax() > 1) ? 1 : 0;
			} 
		} else {
			if (i > 0) {
				d = (flatModel[i - 1].getMax() > 1) ? 1 : 0;
			}
		}				
		
		NSField f = new NSField(context.getNamespace(), bname, 1, d);
		f.setText(true);
		nsr.addField(f);								
		
		// Text at position 0 alone does not switch the record into preserve-text mode. Text at any
		// later position also copies the effective named and leading modes onto the record.
		if (i > 0) {
			// tell the record that we saw star body anywhere but i == 0
			nsr.setPreserveText(true);
			nsr.setNamedText(ct.genNamedText(context));
			nsr.setLeadingText(ct.genLeadingText(context));
		} 
	}    
 /*
 * Convenience method: if the flag is not explicitly declared on this type,
 * the global flag of the context is used, otherwise the field held is returned
 * 
 */
	public boolean genCompliantModel(Context context) {
		// A mode declared explicitly on this type overrides the context's global setting. The
		// three gen methods below follow the same rule.
		if (!isExplicitCompliant()) {
			return context.schemaCompliant();
		} else {
			return isCompliant();
		}
	} 
/*
 * Convenience method: if the flag is not explicitly declared on this type,
 * the global flag of the context is used, otherwise the field held is returned
 * 
 */    
	public boolean genPreservedText(Context context) {
		if (!isExplicitText()) {
			return context.textPreserved();
		} else {
			return isPreserveText();
		}
	} 

/*
 * Convenience method: if the flag is not explicitly declared on this type,
 * the global flag of the context is used, otherwise the field held is returned
 * 
 */    
	public boolean genLeadingText(Context context) {
		if (!isExplicitLeading()) {
			return context.leadingText();
		} else {
			return isLeadingText();
		}
	} 
/*
 * Convenience method: if the flag is not explicitly declared on this type,
 * the global flag of the context is used, otherwise the field held is returned
 * 
 */    
	public boolean genNamedText(Context context) {
		if (!isExplicitNamed()) {
			return context.namedText();
		} else {
			return isNamedText();
		}
	} 
	
}
