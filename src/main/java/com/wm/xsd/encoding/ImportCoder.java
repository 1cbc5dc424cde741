/*
 * Writes an import component as one self-closing xsd:import element carrying its namespace and
 * schemaLocation attributes. When the watt.core.xsd.useKnownSchemaLocation setting allows it,
 * imports of two fixed namespace strings get a set schemaLocation in place of the component's own.
 */
package com.wm.xsd.encoding;

import com.wm.util.Config;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSImport;

/*
 * Makes imports of 'known' namespaces refer to the XSDs on the W3C host.
 */
public class ImportCoder
  extends BaseComponentCoder implements IComponentCoder
{
  /**
   * Whether to use a known schemaLocation for namespace imports within the generated WSDL 'script'
   */
  public static final String WATT_USE_KNOWN_SCHEMA_LOCATION =
    "watt.core.xsd.useKnownSchemaLocation";

  public ImportCoder()
  {}

  public ITags createStartTags(Object p_component, IContext p_context)
  {
    ITags tags = getTags(p_context);

    XSImport component = (XSImport) p_component;

    // A null namespace skips both the namespace attribute and the location override, though a
    // component schemaLocation is still written.
    String namespace = null;
    if (component.getNamespace() != null)
      namespace = component.getNamespace().toString();
    String schemaLocation = component.getSchemaLocation();

    StringBuffer buf = new StringBuffer();
    synchronized (buf) {
      buf.append(LESS_THAN_CHAR);
      buf.append("xsd:import");

      if (namespace != null) {
        buf.append(composeAttribute("namespace", namespace));
        // The override applies only on an exact string match, and it replaces any schemaLocation
        // the component carried.
        if (("http://www.w3.org/XML/1998/namespace".equals(namespace)) && 
          (Config.getBooleanProperty(true, "watt.core.xsd.useKnownSchemaLocation")))
        {
          schemaLocation = "http://www.w3.org/2001/xml.xsd";
        } else if (("http://www.w3.org/2003/05/soap-envelope".equals(namespace)) &&
          (Config.getBooleanProperty(true, "watt.core.xsd.useKnownSchemaLocation"))) {
          schemaLocation = "http://www.w3.org/2003/05/soap-envelope/";
       }
      }

      // With no namespace match and no component location, the element carries no schemaLocation
      // attribute.
      if (schemaLocation != null) {
        buf.append(composeAttribute("schemaLocation", schemaLocation));
      } 
      buf.append(CLOSE_GREATER_THAN); 
    } 
    tags.add(buf.toString());

    // The start tag already ends in "/>", so it is flagged as empty.
    tags.setEmptyTag(true);
    return tags;
  }
  
  public ITags createEndTags(Object p_component, IContext p_context)
  {
    ITags tags = getTags(p_context);

    tags.add(composeEndTag("xsd:import"));

    return tags;
  }
}
