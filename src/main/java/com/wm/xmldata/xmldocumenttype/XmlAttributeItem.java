package com.wm.xmldata.xmldocumenttype;

/**
 * html:
 * 
 * <m:list name="attributeList">
 * <i-attribute name="A" excluded="false"/>        // local
 * <i-attribute name="extB" excluded="false" ref="true"/>  // global, notice that ref="true" for global attrs
 * <i-attribute name="C" excluded="true"/> 
 * </m:list>
 * 
 *
 */
public interface XmlAttributeItem  {	
}
