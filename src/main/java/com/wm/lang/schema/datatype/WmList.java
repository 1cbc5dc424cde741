/*
 * Models a list datatype whose values are whitespace-separated tokens, each checked against an
 * item datatype returned by getDatatype(). The length, minLength, maxLength and enumeration facets
 * live in fields where -1 (or null) means unset. setFacets parses and cross-checks incoming facets
 * and stores them only if no error was collected. validate normalizes whitespace, runs the
 * superclass check, then checks the token count, each token against the item type, and enumeration
 * membership, stopping whenever the ValidationWorkspace reports completion. The getter and setter
 * pairs export and import the same four facet keys, and edges exposes the base type, item type and
 * facets as graph nodes.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class WmList extends InterDatatype
{
	/**
	 * -1 means the facet is unset; every exporter below emits null for it instead of a number.
	 */
	int			_length;
	int			_minLength;
	int			_maxLength;
	/**
	 * Each entry is a whole list value, such as "a b c", not a single item.
	 */
	String[]		_enum;

	/** NSRecord representing facet names of a Respository data type */
 	NSRecord _nsRecord = null;


	public WmList(QName targetName)
	{
		// Passes the same internal type code 3 that the other constructors assign to _internalType
		// directly.
		super(targetName, 3);
		_length		= -1;
		_minLength	= -1;
		_maxLength	= -1;
	}


	public WmList(Datatype targetType)
	{
		super(targetType);
		_length		= -1;
		_minLength	= -1;
		_maxLength	= -1;
		_internalType= 3;
	}

	  public WmList()
	  {
		this((QName) null);
	  }

	public WmList(String targetNS, String ncName) 
	{
     		this(QName.create(targetNS, ncName));
	}


	/**
	 * Facet fields come from setIData, which defaults any missing length key to -1.
	 */
	WmList(IData values)
	{
		this.setIData(values);
		_internalType = 3;
	}


	@Override
	public IData getFacets()
	{
	  IData val;
	  Object[][] o = { {"enumeration", _enum},
			   {"length", (_length>-1)? Integer.toString(_length):null},
			   {"minLength", (_minLength>-1)? Integer.toString(_minLength):null},
			   {"maxLength", (_maxLength>-1)? Integer.toString(_maxLength):null}
	  };
	  val = IDataFactory.create(o);
	  return val;
	}


	@Override
	public void setFacets(IData facets, Locale locale) throws NSException
	{
	  int			    length		 = -1;
	  int			    maxLength		 = -1;
	  int			    minLength		 = -1;
	  boolean		    foundLength		 = false;
	  boolean		    foundMaxLength	 = false;
	  boolean		    foundMinLength	 = false;
	  List<LocalizedMessage>     errors		 = new ArrayList<LocalizedMessage>();
	  super.setFacets(facets, locale);

	  IDataCursor ic = facets.getCursor();

	  String data = null;

	  // how many items in list
	  data = IDataUtil.getString(ic, "length");
	  try
	  {
	    if (data != null)
	    {
	      length = Integer.parseInt(data);
	      // -1 is accepted silently as unset; only values below -1 or unparsable text add
	      // INVALID_LENGTH.
	      if (length > -1)
		foundLength = true;
	      else if (length < -1)
		this.addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
	    }
	  }
	  catch (NumberFormatException e)
	  {
	    this.addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
	  }

	  data = IDataUtil.getString(ic, "minLength");
	  try
	  {
	    if (data != null)
	    {
	      minLength = Integer.parseInt(data);
	      // Unlike length and maxLength, any negative minLength is rejected, since only -1 and
	      // below would reach this branch and both are below 0.
	      if (minLength > -1)
		foundMinLength = true;
	      else if (minLength < 0)
		this.addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
	    }
	  }
	  catch (NumberFormatException e)
	  {
	    this.addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
	  }

	  data = IDataUtil.getString(ic, "maxLength");
	  try
	  {
	    if (data != null)
	    {
	      maxLength = Integer.parseInt(data);
	      if (maxLength > -1)
		foundMaxLength = true;
	      else if (maxLength < -1)
		this.addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
	    }
	  }
	  catch (NumberFormatException e)
	  {
	    this.addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
	  }
	  // A fixed length cannot be combined with either bound.
	  if (foundLength && (foundMinLength || foundMaxLength))
	  {
	    this.addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
	  }
	  // minLength stays -1 when absent, so maxLength 0 alone passes (0 < -1 is false); maxLength 2
	  // with minLength 5 fails.
	  if (foundMaxLength && (maxLength < minLength))
	  {
	    this.addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);
	  }


	  // Check for enums - actual values are of the form val1 val2 val3
	  // for many-value enums, check against lengths and internal types
	  String[] enumeration = (String[])IDataUtil.get(ic,"enumeration");

	  if (enumeration != null)
	  {
	    int		s = -1;
	    String	n;
	    boolean	enumOk = false;

	    dummyWorkSpace vc = new dummyWorkSpace();

	    // get our internal list datatype
	    Datatype ldt = this.getDatatype();

	    for (int i = 0; i < enumeration.length; i++)
	    {
	      // StringTokenizer's default delimiters are space, tab, newline, carriage return and form
	      // feed. Example: "a b c" counts 3 tokens, so a length facet of 2 adds
	      // LIST_ENUM_NOT_EQUAL_LENGTH for that entry.
	      StringTokenizer st = new StringTokenizer(enumeration[i]);      // space delimited
	      s = st.countTokens();

	      // check length of list
	      if (foundLength)
	      {
		if (length != s)
		{
		  this.addError(errors, DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH);
		}
	      }
	      // check min/max lengths
	      if (foundMinLength)
	      {
		if (minLength > s)
		{
		  this.addError(errors, DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH);
		}
	      }
	      if (foundMaxLength)
	      {
		if (maxLength < s)
		{
		  this.addError(errors, DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH);
		}
	      }

	      // and check against internal datatype ourselves
	      // if can't retrieve internal datatype, can't do this
	      if (ldt != null)
	      {
		// Tokens are checked only when both the item type and its base exist; the dummy workspace
		// means only the boolean result is used, with one INVALID_ENUM error per bad token.
		if (ldt.getBase() != null)
		{
		  try
		  {
		    while (st.hasMoreTokens())
		    {
		      n = st.nextToken();
		      enumOk = ldt.validate(n, vc);
		      if (!enumOk)
		      {
			this.addError(errors, DatatypeMessageBundle.INVALID_ENUM, n);
		      }
		    }
		  }
		  catch (NoSuchElementException e)
		  { }
		}
	      }
	    }
	  }

	  // All-or-nothing: fields change only when every check passed. A facet absent from the input
	  // resets its field to -1 or null rather than keeping the old value.
	  if (errors.isEmpty())
	  {
	    // everything is stored fine, set new values
	    _length	= length;
	    _minLength	= minLength;
	    _maxLength	= maxLength;
	    _enum	= enumeration;
	  }
	  else
	  {
	    // handle errors
	    throwNSException(errors, locale);
	  }
	  ic.destroy();
	}


	  @Override
	  public NSRecord getFacetsMetadata()
	  {

	    this.getDatatype();

	    // Created once and cached, so later calls return the same NSRecord instance.
	    if (_nsRecord == null)
	    {
	      _nsRecord = new NSRecord(null);
	      NSField nsf;
	      nsf = new NSField(null, "enumeration", 1, 1);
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


	//
	// interface methods
	//
	@Override
	public boolean validate(String v, Object context)
	{
		// normalize whitespace before validating
		v = handleWhiteSpace(v, 3);
		// A superclass rejection ends validation before any list-specific check runs.
		boolean valid = super.validate(v, context);
		if ( valid==false )
			return false;

		ValidationWorkspace t = (ValidationWorkspace) context;

		// A null context yields false; a workspace already marked completed returns the current
		// result without further checks.
		if (t == null) 
			return false;
		else if (t.isCompleted()) 
			return valid;
		
		// Validate value
		StringTokenizer st = new StringTokenizer(v);
		int length = st.countTokens();

		// A fixed length takes precedence, so the min and max bounds are not consulted when
		// _length is set.
		if (_length > -1)
		{
			if (_length != length )
			{
			        valid = false;
				t.addError("DT-List005", new LocalizedMessage(DatatypeMessageBundle.class,
					       DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
			}
		}
		else 
		{
			// With _minLength unset (-1) this can never be true, so no separate guard is needed.
			if (length < _minLength )
			{
			        valid = false;
				t.addError("DT-List002", new LocalizedMessage(DatatypeMessageBundle.class,
					       DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
			}

			if (t.isCompleted()) 
				return valid;
			
			if (_maxLength > -1 && length > _maxLength ) 
			{
				valid = false;
				t.addError("DT-List003",new LocalizedMessage(DatatypeMessageBundle.class,
					       DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
			}

		}

		// Check to see if validation complete
		if (t.isCompleted()) 
			return valid;
		
		// get the item datatype
		Datatype datatype = this.getDatatype();
		// Without an item datatype, tokens cannot be checked, so DT-List004 is recorded and
		// validation ends here.
		if ( datatype == null ) 
		{
			valid = false;
			t.addError("DT-List004", new LocalizedMessage(DatatypeMessageBundle.class,
				DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG, ""));
			return valid;
		}

		// Check to see if validation complete
		if(t.isCompleted()) 
			return valid;
		
		// validate each token against the item datatype
		try 
		{
			boolean isValid = false;
			// Every bad token adds its own DT-List006 error, so "x y" with both tokens invalid
			// records two errors.
			while(st.hasMoreTokens()) 
			{
				isValid = datatype.validate(st.nextToken(), context);
				if( isValid == false) 
				{
					valid = false;
			    		t.addError("DT-List006", new LocalizedMessage(DatatypeMessageBundle.class,
				      		DatatypeMessageBundle.INVALID_VALUE, ""));
				}
			}
		} 
		catch(NoSuchElementException e) 
		{}

		// Check to see if validation complete
		if(t.isCompleted()) 
			return valid;
		
		// Validate against the list of choices	
		StringTokenizer st1 = new StringTokenizer(v);
		// Tokens are copied so each enumeration member can be compared item by item with the item
		// datatype's equals, letting values that differ in text but are equal under the item type
		// match.
		String[] originalV = new String[length];
		try 
		{
			int j = 0;
			while(st1.hasMoreTokens()) 
			{
				originalV[j]= st1.nextToken();
				j++;
			}
		} 
		catch (NoSuchElementException e) 
		{
		}

		boolean isValid = false;	
		int l = -1;

		if ( _enum  != null) 
		{
			for(int i =0; i < _enum.length; i++) 
			{
	            		// An exact string match accepts the value without token comparison.
	            		if(v.equals(_enum[i]))
		        		return valid;

				StringTokenizer est = new StringTokenizer(_enum[i]);
				// Only members with the same token count are compared; l counts leading tokens
				// that match, and break leaves it short. Example: value "1 2" against member "1 3"
				// ends with l = 1, so the next member is tried.
				if(originalV.length == est.countTokens()) 
				{
		    			try 
					{
						int k = 0;
						l = 0;
						while (est.hasMoreTokens()) 
						{
							String temp = est.nextToken();
		        				if (!datatype.equals(temp, originalV[k])) 
							{
								break;
		        				}
		    					l++;
		    					k++;
						}
		   
					} 
					catch(NoSuchElementException e) 
					{
					}
		    		
				}
			
				// l reaches the token count only when every token of this member matched.
				if (l == originalV.length ) 
					return valid;

			}
			// Reached only after no enumeration member matched.
			valid = false;
			t.addError("DT-List001", new LocalizedMessage(DatatypeMessageBundle.class,
				DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
		}
		
		// Check to see if validation complete
		if (t.isCompleted()) 
			return valid;
		
		return valid;
	}


	@Override
	public Values getValues()
	{
	  Object[][] o = {{"enumeration", _enum},
			  {"length", 	(_length>-1)? 	 Integer.toString(_length):null},
			  {"minLength", (_minLength>-1)? Integer.toString(_minLength):null},
			  {"maxLength", (_maxLength>-1)? Integer.toString(_maxLength):null}};

	  // The list facets are layered onto the superclass values, with unset lengths as null.
	  return super.getValues().copyFrom(new Values(o));
	}


	@Override
	public void setValues(Values values)
	{
	  super.setValues(values);
	  _enum		= (String[])values.get("enumeration");
	  // Missing or absent length keys fall back to -1, restoring the unset state.
	  _length	= values.getInt("length", -1);
	  _minLength	= values.getInt("minLength", -1);
	  _maxLength	= values.getInt("maxLength", -1);
	}


	@Override
	public IData getIData()
	{
	  Object[][] o = {{"enumeration", _enum},
			  {"length", (_length>-1)? Integer.toString(_length):null},
			  {"minLength", (_minLength>-1)? Integer.toString(_minLength):null},
			  {"maxLength", (_maxLength>-1)? Integer.toString(_maxLength):null}};

	  IData val = super.getIData();

	  // The list facets are merged into the IData built by the superclass, and that same object is
	  // returned.
	  IDataUtil.merge(IDataFactory.create(o), val);
	  return val;
	}


	@Override
	public void setIData(IData values)
	{
	  IDataCursor ic = values.getCursor();

	  super.setIData(values);
	  // All four fields are overwritten, so keys missing from the input clear previously set
	  // facets.
	  _enum		= (String[]) IDataUtil.get(ic, "enumeration");
	  _length	= IDataUtil.getInt(ic, "length", -1);
	  _minLength	= IDataUtil.getInt(ic, "minLength", -1);
	  _maxLength	= IDataUtil.getInt(ic, "maxLength", -1);

	  ic.destroy();
	}


	@Override
	public Values getView()
	{

	  Object[][] o = {{"enumeration", _enum},
			  {"length", (_length>-1)? Integer.toString(_length):null},
			  {"minLength", (_minLength>-1)? Integer.toString(_minLength):null},
			  {"maxLength", (_maxLength>-1)? Integer.toString(_maxLength):null}};

	  return super.getView().copyFrom(new Values(o));
	}


	// Object methods
	@Override
	public String getName()
	{
		// Prefers the local name and falls back to getSourceName when it is null or empty.
		if(_ncName != null && _ncName.length() > 0) 
			return _ncName;
		return this.getSourceName();
	}


	@Override
	public boolean isProxy()
	{
		return false;
	}


	@Override
	public boolean isListType()
	{
		return true;
	}


	public QName getItemTypeName()
	{
		// Returns null when no item datatype is available.
		Datatype xdt = this.getDatatype();
		if ( xdt != null )
			return xdt.getQName();
		return null;
	}
	  // begin graph interface methods
	  /**
	   * Returns the <code>XSNode</code>s this {@link com.wm.xsd.graph.XSNode}
	   * depends on.
	   *
	   * @return array of {@link com.wm.xsd.graph.XSNode}
	   * @see    com.wm.xsd.graph.XSNode
	   */
	  @Override
	  public XSNode[] edges()
	  {
	    List<XSNode> c = new ArrayList<XSNode>();
	    IData	facets = this.getFacets();
	    String[]	keys = getFacetKeys();

	    // add the base type unless it is a proxy
	    Datatype baseType = this.getBase();
	    // A proxy base type is not added as a dependency.
	    if (baseType != null && !baseType.isProxy())
	    {
	      c.add(baseType);
	    }

	    Datatype itemType = this.getDatatype();
	    if (itemType != null && !itemType.isProxy())
	    {
	      // built-in item types are not added
	      QName qName = itemType.getQName();
	      // A named item type is added only if it is not built in; an anonymous one with a null
	      // QName is added below.
	      if (qName != null && !BuiltInSimpleTypes.isBuiltIn(qName))
	      {
		c.add(itemType);
	      }
	      // anonymous item types are added as well
	      if(qName ==null)
	      c.add(itemType);
	    }
	    IDataCursor fc = facets.getCursor();
	    // Adds one LegacyFacet per key from getFacetKeys, with its value from getFacets, which may
	    // be null.
	    for (int i=0; i<keys.length; i++)
	    {
	      String key = keys[i];
	      Object value = IDataUtil.get(fc, keys[i]);
	      c.add( new LegacyFacet(key,value) );
	    }

	    XSNode[] edges = new XSNode[c.size()];
	    c.toArray(edges);
	    return edges;
	  }
	  // end graph interface methods


	public static final String KEY_DTR_TARGET = "targetName";
}
