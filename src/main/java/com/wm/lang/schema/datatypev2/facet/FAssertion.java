/*
 * Holds an assertion facet as two strings, a test and an XPath default namespace, and copies them
 * to and from Values and IData under the keys "test" and "xpathDefaultNS"; neither string is
 * parsed or checked.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

public class FAssertion extends Facet {
	String test = null;
	String xpathDefultNamespace = null;
	
	public void setFixed(boolean fix)
	{
		// MUST not be used
	}
	
	public boolean isFixed()
	{
		// MUST always return false
		return false;
	}
	


	/**
	 * pType is not used; the raw text becomes the test exactly as given.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		test = facetRep;			
	}
	
	public void setTest(String value)
	{
		test = value;
	}
	
	public String getTest()
	{
		return test;
	}
	
	public void setXPathDefaultNS(String namespace)
	{
		xpathDefultNamespace = namespace;
	}
	
	public String getXpathDefultNS()
	{
		return xpathDefultNamespace;
	}
	
    /**
     * getValues and getIData write the same two keys, so either form can be read back by the
     * matching setter.
     */
    public Values getValues()
    {	 
		
    	Object[][] pairs = 
    		{{"test", test},
    		 {"xpathDefaultNS", xpathDefultNamespace}};
    		 
    	return new Values(pairs);
    }

    public void setValues(Values value)
	{
    	
    	test = value.getString("test");
    	xpathDefultNamespace = value.getString("xpathDefaultNS");
    }
 
    public IData getIData()
    {
		Object[][] pairs = 
			{{"test", test},
			{"xpathDefaultNS", xpathDefultNamespace}};
   		return IDataFactory.create(pairs);
    	
    }
    
    /**
     * Both strings are read from the cursor, and the cursor is destroyed once all the reads are
     * done.
     */
    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();

		test = IDataUtil.getString(ic, "test");
		xpathDefultNamespace = IDataUtil.getString(ic, "xpathDefaultNS");
			
		String lexRep = (String)IDataUtil.get(ic, "lexRep");
		QName qn = null;
		
		IData temp = (IData)IDataUtil.get(ic, "enumQName");
		if (temp != null) qn = QName.create(temp);
		
		ic.destroy();
    	
    }
}
