package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * The compile state the XSD compiler adds to that of the DTD compiler: the declarations of
 * global attributes found by the symbolize pass, by name, for the attribute references.
 */
public class CompilerWorkspace extends com.wm.lang.schema.gen.CompilerWorkspace
{
    /** QName of a global attribute to its declaring element. */
    public Hashtable<QName, ElementNode> attributeDecls = new Hashtable<QName, ElementNode>();

    public CompilerWorkspace()
    {
    }
}
