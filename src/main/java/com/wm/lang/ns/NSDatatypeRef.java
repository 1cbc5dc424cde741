package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Stands in for a datatype held elsewhere in the namespace, named by _targetName. Most queries
 * resolve it lazily and forward to the target.
 */
public class NSDatatypeRef extends NSDatatype {
	

    protected NSName _targetName;

    /** cached datatype */
    protected NSDatatype _realDatatype;

    protected String _ncName;
    public static final String KEY_NSDT_REFERENCE      = "datatypeRef";
	
    /**
     * 
     * @param nsIn
     * @param dt
     * @param name
     * @param targetName
     */
    public NSDatatypeRef(Namespace nsIn, NSDatatype dt, String name, NSName targetName) {
        // The superclass receives a null Datatype. Any inherited method that reads _datatype
        // directly, instead of going through getNSDatatype, will fail on a node built this way.
        super(nsIn, null, null, null);
        this._realDatatype = dt;
	    this._ncName = name;
        this._targetName = targetName;
	    this._internalType = NSDatatype.DATATYPE_REFERENCE;
    }
    /**
     * 
     * @param nsIn
     * @param values
     */
    public NSDatatypeRef(Namespace nsIn, IData values) {
        super(nsIn, values);
    }

    /*
     * Delegates
     */
    public String getSourceName() {
        return(this.getNSDatatype().getSourceName());
    }
    /**
     *  Gets the facets from the referenced datatype.
     */
    public IData getFacets() {
        return(this.getNSDatatype().getFacets());
    }
    /**
     *  Facets cannot be set on a reference; does nothing.
     * @param src
     * @throws NSException 
     * @see #getFacets
     */
    public void setFacets(IData src) throws NSException {
    }

    public void setFacets(IData facets, Locale locale) throws NSException {
    }
    /**
     * Returns an NSRecord object representing all the allowed facets for the referenced datatype.
     */
    public NSRecord getFacetsMetadata() {
        return(this.getNSDatatype().getFacetsMetadata());
    }
    /**
     *  Return the name of the type of datatype this is.
     */
    public String getTypeName() {
        return(this.getNSDatatype().getTypeName());
    }
    /**
     *  Validate the given string against the constraints of the referenced Type, returning true upon success. 
     * @param stringValue
     * @param context
     */
    public boolean validate(String stringValue, Object context) {
        return(this.getNSDatatype().validate(stringValue, context));
    }
	
    /**
     * Factory method that returns an instance of NSDatatypeRef based on the input.
     *
     * @param nsIn The namespace node to attach the datatype to
     * @param val  The IData object describing the datatype
     * @return The NSData
     * @exception NSException An exception occurred creating the datatype
     */
    public static NSDatatypeRef createNSDatatypeRef(Namespace nsIn, IData val) throws NSException {
        return new NSDatatypeRef(nsIn, val);
    }
    /**
     * 
     * @param nsIn
     * @param val
     * @throws NSException 
     */
    public static NSDatatypeRef createNSDatatypeRef(Namespace nsIn, Values val) throws NSException {
        return new NSDatatypeRef(nsIn, val);
        }

    public Values getValues() {
        Object o[][] = { 
          { KEY_NSDT_REFERENCE, _targetName}
        };
      Values values = new Values(o);

      return super.getValues().copyFrom(values);
    }

    public void setValues(Values val) {
        super.setValues(val);
        // A missing datatypeRef passes null to NSName.create.
        this._targetName = NSName.create(val.getString(KEY_NSDT_REFERENCE));
    }

    public IData getIData() {
        IData val = super.getIData();
        IDataCursor ic = val.getCursor();
        // Written after the superclass keys, so reference data holds both datatype and target
        // entries.
        ic.insertAfter(KEY_NSDT_REFERENCE, this._targetName);
        ic.destroy();
        return val;
    }
    public IData getAsData() {
        return getIData();
    }
    public void setIData(IData val) {
        super.setIData(val);
        IDataCursor ic = val.getCursor();
        // Must run after super.setIData, which loads the node keys and internal type first.
        this._targetName = NSName.create(IDataUtil.getString(ic, KEY_NSDT_REFERENCE));
        ic.destroy();
    }
    public void setFromData(IData val) {
        setIData(val);
    }
    
    public NSDatatype getNSDatatype() {
            // The target is resolved once and cached. Later changes to the namespace are not seen
            // until _realDatatype is cleared.
            if (this._realDatatype == null) {
                // The cast fails if the target name resolves to a node that is not an NSDatatype.
                this._realDatatype = (NSDatatype) getNamespace().getNode(_targetName);
                if (this._realDatatype == null) {
                    // fill in a dummy
                    try {
                        // A missing target is replaced by a plain "string" datatype and cached;
                        // targetExists looks the target up itself, so it still reports it missing.
                        this._realDatatype = NSDatatype.create("string", this.getNamespace());
                    } catch (NSException nse) {
                        // don't expect to get here
                    }
                }
            }
	    return this._realDatatype;
    }
	public boolean isProxy() {
		return true;
	}

	public boolean targetExists() {
		// Looks the target up in the namespace each time, so the "string" fallback is not counted.
		return getNamespace().getNode(_targetName) instanceof NSDatatype;
	}
	public QName getQName() {
		return this.getNSDatatype().getQName();
	}

}
