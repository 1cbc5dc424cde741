package com.wm.xmldata.xmldocumenttype;

/**
 * html para demonstrando um content model:<br>

<m:a name="Sequence">
    <xsd:element maxOccurs="1" minOccurs="1" name="A" type="xsd:string"/>
    <xsd:element maxOccurs="1" minOccurs="0" name="B" type="xsd:string"/>
    <xsd:element maxOccurs="1" minOccurs="1" name="C" type="xsd:string"/>
          maxOccurs="1" minOccurs="0"<br>
          B<br>
          C<br>
</pre>
 * 
 * In this case, XmlSequence will be represented by an NSField:<br>
    <m:record idx="0" name="sequenceExample" role="1">
      <m:field idx="0" min="1" max="1" name="A" />
			<m:field idx="1" min="0" max="1" name="B" />
			<m:field idx="2" min="1" max="1" name="C" />
</pre>
 *
 */
public interface XmlContent {
}
