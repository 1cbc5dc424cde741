package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

public class NSDatatype extends NSNode implements SimpleType, W3CKeys {
    public static final String TYPE_KEY = "datatype";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    
    static final int DATATYPE_INSTANCE  = 1;
    static final int DATATYPE_REFERENCE = 2;
    static final int DATATYPE_LIST      = 3;
    static final int DATATYPE_UNION     = 4;
    static final int DATATYPE_UNKNOWN   = 10;
    /**
     * Maps internal type names to codes for serialized data. Unknown or missing names are read
     * through getInt with an instance default.
     */
    static final IntEnum internalTypeEnum = new IntEnum(0);
    static 
    {
      	internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
    	internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
    	internalTypeEnum.addInt("list", DATATYPE_LIST);
    	internalTypeEnum.addInt("union", DATATYPE_UNION);
    	internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
    }

    protected Datatype _datatype;
    protected int _internalType;  
    protected Schema _owner;

    /**
     * IData keys.
     */
    public static final String KEY_NSDT_INTERNALTYPE   = "internalType";
    public static final String KEY_NSDT_CONTENTTYPE    = "contentType";  
    /**
     * 
     * @param ns
     * @param pkg
     * @param name
     * @param dt
     */
    NSDatatype(Namespace ns, NSPackage pkg, NSName name, Datatype dt) {
        super(ns, pkg, name, TYPE);
        _datatype     = dt;
        _internalType = DATATYPE_INSTANCE;
    }

    /**
     * 
     * @param ns
     * @param val
     */
    NSDatatype(Namespace ns, IData val) {
      super(ns, val);
    }
    
    /**
     * 
     * @param ns
     * @param val
     */
    NSDatatype(Namespace ns, Values val) {
      super(ns, val);
    }


    /**return the type of this node (always 1)*/
    public int getType() {
        // Fixed at 1, the same content type written under contentType.
        return 1;
    }
    /**
     * Returns the fully qualified source name of this node.  The source name
     * is different from the <code>NSName</code> in that it is about the form
     * of the name in the source code, not in the namespace.
     *
     * @return the source name for the element or type
     */
    public String getSourceName() {
      // The delegating accessors need a non-null _datatype. Nodes built from data whose datatype
      // failed to parse will throw here.
      return this._datatype.getSourceName();
    }
    /**
     *  Get the name of the datatype
     * @return the name of the datatype
     */
    public String getName() {
      return this._datatype.getName();
    }

    /**
      * Sets the ncName for this node
      *
      * @param ncName The new name
      */
    public void setName(String ncName) {
        this._datatype.setName(ncName);
    }
    /**
     *  Gets the facets from the datatype as an IData object where the keys
     * represent the facets and the values represent the facet's value.
     *
     * @return the facets
     */
    public IData getFacets() {
      return this._datatype.getFacets();
    }

    public void setFacets(IData facets) throws NSException {
        this.setFacets(facets, Locale.getDefault());
      }

    public void setFacets(IData facets, Locale locale) throws NSException {
      // The locale is ignored.
      this._datatype.setFacets(facets);
    }
    /**
     *  Constraints are not supported here.
     * @return always null
     */
    public Constraint[] getConstraints() {
      // Constraints are not kept. The setters below discard their input.
      return null;
    }
    public void setConstraints(Constraint[] constraints) {
    }
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
    }
    /**
     *  Gets the version of the datatype.
     */
    public String getVersion() {
      return this._datatype.getVersion();
    }

    /**
     *  Gets the fixed facets of the datatype as an IData object.
     */
    public IData getFixedFacets() {
      return this._datatype.getFixedFacets();
    }

    public void setFixedFacets(IData facets) throws NSException {
      this._datatype.setFixedFacets(facets);
    }

    /**
     * Returns an NSRecord object representing all the allowed facets for this datatype.
     * @return A record representing all of the facets allowed for this datatype
     */
    public NSRecord getFacetsMetadata() {
      return this._datatype.getFacetsMetadata();
    }

    public static String[] getAllTypeNames() {
      return Datatype.getAllTypeNames();
    }
    /**
     *  Return the name of the type of datatype this is.
     */
    public String getTypeName() {
      return this._datatype.getTypeName();
    }

    /**
     *  Validate the given string against the constraints of this Type, returning true upon success.
     * @param stringValue
     * @param context
     */
    public boolean validate(String stringValue, Object context) {
      return this._datatype.validate(stringValue, context);
    }

    /**
     * Factory method that returns an instance of NSDatatype based on the input.
     *
     * @param type   The name of the datatype or location of the data
     * @param nsNode The namespace node to attached the datatype to
     * @return       NSDatatype with the name specified by type
     * @exception NSException        An Exception occurred creating a datatype
     */
    public static NSDatatype create(String type, Namespace nsNode) throws NSException {
        return NSDatatype.create(type, nsNode, (NSPackage)null, (NSName)null);
    }

    /**
      * Factory method that returns an instance of NSDatatype based on the input.
      *
      * @param type   The name of the datatype or location of the data
      * @param nsNode The namespace node to attached the datatype to
      * @param pkg    The package to attache the name with
      * @param name   The name of the datatype
      * @return the datatype
      * @exception NSException An exception occurred creating the datatype
      */
    public static NSDatatype create(String type, Namespace nsNode, NSPackage pkg, NSName name) throws NSException {
        // Returns null instead of throwing when Datatype.create yields no datatype for the name.
        Datatype dt = Datatype.create(type);

        if(dt != null) {
            return new NSDatatype(nsNode, pkg, name, dt);
        }
        return null;
    }


    /**
     * Create
     * @param nsIn
     * @param val
     * @exception NSException 
     */
    public static NSDatatype create(Namespace nsIn, IData val) throws NSException {
      IDataCursor ic = val.getCursor();
  	  String it = IDataUtil.getString(ic, KEY_NSDT_INTERNALTYPE);
	  // A missing or unrecognised internalType is treated as an instance. "list", "union" and
	  // "unknown" hit the default case, so the factory returns null for them.
	  int internalType = internalTypeEnum.getInt(it, DATATYPE_INSTANCE);
      ic.destroy();
      NSDatatype node = null;
      switch(internalType) {
      case DATATYPE_INSTANCE:
          node = new NSDatatype(nsIn, val);
          break;
      case DATATYPE_REFERENCE:
          node = new NSDatatypeRef(nsIn, val);
          break;
        default:
          return null;
      }
      return node;
    }

    
    /**
     * Create
     * @param nsIn
     * @param val
     * @exception NSException 
     */
    public static NSDatatype create(Namespace nsIn, Values val) throws NSException {
        IDataCursor ic = val.getCursor();
    	  String it = IDataUtil.getString(ic, KEY_NSDT_INTERNALTYPE);
  	  // Same mapping as the IData factory: only instance and reference produce a node, everything
  	  // else gives null.
  	  int internalType = internalTypeEnum.getInt(it, DATATYPE_INSTANCE);
        ic.destroy();
        NSDatatype node = null;
        switch(internalType) {
        case DATATYPE_INSTANCE:
            node = new NSDatatype(nsIn, val);
            break;
          case DATATYPE_REFERENCE:
              node = new NSDatatypeRef(nsIn, val);
              break;
          default:
              return null;
        }
        return node;
      }

      public Values getValues()
      {
        // Content type is written as the fixed string "1", matching getType.
        Object o[][] = { 
          { KEY_NSDT_CONTENTTYPE,  Integer.toString(1)},
          { KEY_NSDT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
          { "datatype",            _datatype != null ? _datatype.getValues() : null}
        };
        
        Values values = new Values(o);
        // Also flattens the datatype's values into the top level beside the nested "datatype"
        // entry. The top-level copy lets setValues fall back to the whole record when "datatype"
        // is absent.
        if (this._datatype != null)
            values.copyFrom(_datatype.getValues());
        // Entries built here override the same keys from the node's own values.
        return super.getValues().copyFrom(values);
      }
      /**
      * 
      * @param val
      */
      public void setValues(Values val)
      {
        super.setValues(val);
        // Must follow super.setValues. A missing internalType becomes instance.
        this._internalType = internalTypeEnum.getInt(val.getString(KEY_NSDT_INTERNALTYPE),NSDatatype.DATATYPE_INSTANCE);
        Values in = val.getValues("datatype"); 
        // Accepts the older flat layout where datatype keys sit at the top level.
        if(in == null) in = val;
        try {
            this._datatype = Datatype.create(in);
        } catch(NSException ns) {
            // A failed parse leaves _datatype null, and most delegating getters will then throw
            // NullPointerException.
            this._datatype = null;
        }
      }
 
      public IData getIData() {
          // Starts from the node's Values and adds keys through a cursor, so the result holds both
          // node keys and datatype keys.
          IData values = super.getValues();
          IDataCursor ic = values.getCursor();
              ic.insertAfter(KEY_NSDT_CONTENTTYPE, Integer.toString(1));
              ic.insertAfter(KEY_NSDT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown"));
              if(_datatype != null) {
           	       // Without a datatype the "datatype" key is left out, and setIData then falls
           	       // back to reading the whole record.
           	       IDataUtil.put(ic, "datatype", _datatype.getIData());
              }
          ic.destroy();
          return values;
      }
      
      public IData getAsData() {
          return getIData();
      }
      
      /**
      * Set the keys from the given IData object.
      *
      * @param val IData object
        * @see com.wm.lang.ns.NSNode#setFromData(com.wm.data.IData)
      */
      public void setIData(IData val) {
         super.setFromData(val);
     	  IDataCursor ic = val.getCursor();
         // A missing internalType becomes instance, same as setValues.
         this._internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_NSDT_INTERNALTYPE), NSDatatype.DATATYPE_INSTANCE);
           IData in = (IData) IDataUtil.get(ic, "datatype");
           if(in == null) in = val;
           try {
            // A parse failure sets _datatype to null instead of propagating.
            this._datatype = Datatype.create(in);
        } catch(NSException ns) {
            this._datatype = null;
        }
  	    ic.destroy();
      }
      /**
       *
       * @param val   an IData object
       * @see     com.wm.lang.ns.NSNode#setFromData(com.wm.data.IData)
       */
      public void setFromData(IData val) {
        setIData(val);
      }  


    
	public Object deepClone() {
		return null;
	}


	
	public void setOwner(Schema owner) {
	      this._owner = owner;  	
	}
	public void setAbstract(boolean isAbstract) {
	}
	public boolean isAbstract() {
		return false;
	}
	public void setTypeHeirarchy(HashSet typeHeirarchy) {

	}
	public void setNamespace(Namespace namespace) {
	}
	public boolean isProxy() {
		return false;
	}
	public boolean targetExists() {
		return true;
	}
	public HashSet getTypeHeirarchy() {
		return null;
	}
	public Schema getOwner() {
		// Returns null even after setOwner has stored an owner.
		return null;
	}
	public boolean isValidlyDerivedFrom(QName childQName) {
		return false;
	}
	public boolean validate(String stringValue, Object node, Object context, String baseLocationPath) {
		return false;
	}
	public QName getQName() {
		return this._datatype.getQName();
	}
	public QName[] getPrimitiveQNames() {
	        return this._datatype.getPrimitiveQNames(); 
	}
	public int getPrimitiveType() {
		return this._datatype.getPrimitiveType();
	}
	
	public NSName getTargetOwnerName() {
		return this._datatype.getTargetOwnerName();
	}
	public void setTargetOwnerName(NSName nsName) {
		this._datatype.setTargetOwnerName(nsName);
	}
	public boolean isUnionType() {
		return this._datatype.isUnionType();
	}
	public boolean isListType() {
		return this._datatype.isListType();
	}
	public void setExpanded(boolean isExpanded) {
		this._datatype.setExpanded(isExpanded);
	}
	public boolean isExpanded() {
		return this._datatype.isExpanded();
	}
	public Constraint[] getDisplayableConstraints() {
		return null;
	}

}
