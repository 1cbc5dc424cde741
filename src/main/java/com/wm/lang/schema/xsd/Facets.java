/*
 * Collects facet values by facet name; pattern, enumeration and assertion accumulate every value
 * in a Vector, while other keys keep only the latest. compose yields a Values with pattern and
 * enumeration as String arrays; composeConstraint replaces the three list keys with Constraint
 * objects and returns all values.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Facets extends Hashtable
{
    Facets()
    {
        super(11);
    }

    /**
     * On a repeat key this returns the accumulating Vector itself, and on the first value null; a
     * null key throws at key.equals.
     */
    public synchronized Object put(Object key, Object value)
    {
        if (key.equals("pattern") || key.equals("enumeration") || key.equals("assertion"))
        {
            if (containsKey(key))	
            {
                Vector vec = (Vector)get(key);
                vec.addElement(value);
                return vec;
            }
            else
            {														
                Vector vec = new Vector();
                vec.addElement(value);
                return super.put(key, vec);
            }
        }
        else	
        {
            return super.put(key, value);
        }
    }

    /**
     * The pattern and enumeration Vectors must hold only Strings, or copyInto fails; this must run
     * before composeConstraint replaces them.
     */
    public Values compose()
    {
        Values facets = new Values(this);

        // compose
        if (containsKey("pattern"))
        {
            Vector vec = (Vector)get("pattern");
            String[] strArray = new String[vec.size()];
            vec.copyInto(strArray);
            facets.put("pattern", strArray);
        }

        if (containsKey("enumeration"))
        {
            Vector vec = (Vector)get("enumeration");
            String[] strArray = new String[vec.size()];
            vec.copyInto(strArray);
            facets.put("enumeration", strArray);
        }

        return facets;
    }
    
    /**
     * Values under all other keys must already be Constraint objects, since each is cast; returns
     * null for an empty table, in Hashtable enumeration order.
     */
    public Constraint[] composeConstraint(ElementNode node)
    {
        Constraint[] facets = null;

        // compose pattern
        if (containsKey("pattern"))
        {
            Vector vec = (Vector)get("pattern");
            String[] strArray = new String[vec.size()];
            vec.copyInto(strArray);
                        
            Constraint temp = Constraint.create(3, strArray, false);
            // super.put bypasses the accumulating put, so the Constraint replaces the Vector
            // instead of being appended to it.
            super.put("pattern", (Object)temp);
        }

        // compose enumeration
        if (containsKey("enumeration"))
        {
            Vector vec = (Vector)get("enumeration");
            String[] strArray = new String[vec.size()];
            vec.copyInto(strArray);

            Constraint temp = Constraint.create(4, strArray, false, node);
            super.put("enumeration", (Object)temp);
        }

        // compose assertion
        if (containsKey("assertion"))
        {
            Vector vec = (Vector)get("assertion");
            String[] strArray = new String[vec.size()];
            vec.copyInto(strArray);

            Constraint temp = Constraint.create(12, strArray, false, node);
            super.put("assertion", (Object)temp);
        }
        
        int size = size();
        if (size > 0)
        {
            facets = new Constraint[size];
            
            int i = 0;
            for(Enumeration facetList = elements(); facetList.hasMoreElements(); )
            {
                facets[i] = (Constraint)facetList.nextElement();
                i++;
            }
        }
                
        return facets;
    }
}
