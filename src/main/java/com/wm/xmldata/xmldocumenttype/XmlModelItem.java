package com.wm.xmldata.xmldocumenttype;

/**
* <b> An item that is used by xml schema constructs like 
* &lt;xs:element>, &lt;xs:group>, &lt;xs:choice/>, &lt;xs:sequence/>, 
* &lt;xs:all/> for defining types</b>
*/
public interface XmlModelItem {

}
