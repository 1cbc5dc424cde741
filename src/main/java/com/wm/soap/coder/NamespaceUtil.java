package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Map;

public class NamespaceUtil
{
  public static final String ATTR_PRIFIX = "@";
  public static final String COLON = ":";

  /** getNsDecls
   * Returns the namespace declarations for the supplied NSField instance,
   * including those of its children.
   *
   * @param field an instance of NSField
   * @return IData namespace declarations for the NSField
   */
   public static IData getNsDecls(NSField field)
   {
    // Maps a document type name to the record last seen under that name, so a reference back to
    // the same record instance ends the recursion instead of looping forever.
    Map alreadyVisitedFields = new HashMap();
    // Maps namespace URI to the prefix last declared for it; a later prefix for the same URI
    // replaces the earlier one.
    Map reverseNsDecls = new HashMap();
    IData nsDecls = IDataFactory.create();
    IDataCursor cursor = nsDecls.getCursor();
    if (field != null)
    {
      String fieldName = field.getName();
      Name xmlns = null;
      if (fieldName != null)
      {
        // If the passed NSField instance has a field name, then parse the 
        // field name to get its prefix (if any)
        String prefix = null;
        int colonPos = fieldName.indexOf(NamespaceUtil.COLON);
        if (colonPos != -1)
        {
          prefix = fieldName.substring(0, colonPos);
          // Attribute fields carry a leading "@", so "@tns:id" yields prefix "tns", the same as
          // the element "tns:id".
          if (prefix.startsWith(NamespaceUtil.ATTR_PRIFIX))
            prefix = prefix.substring(1);
        }
        // Next, try to get its XML namespace; if not, defaults to Universal Name
        xmlns = field.getXmlNamespace();
        // Only a record can fall back to its universal name's namespace; plain fields without an
        // XML namespace add no root declaration.
        if (xmlns == null && field instanceof NSRecord)
        {
          QName qxmlns = ((NSRecord)field).getUniversalName();
          if (qxmlns != null)
            xmlns = qxmlns.getNamespaceName();
        }
        // Put the namespace declarations for the field
        if (prefix != null && xmlns != null)
        {
          IDataUtil.put(cursor, prefix, xmlns.toString());
          reverseNsDecls.put(xmlns.toString(), prefix);
        }
      }
      // A record reference is checked before the plain record case and passes its target name, so
      // cycles through references can be detected.
      if (field instanceof NSRecordRef)
      {
        NSName targetName = ((NSRecordRef)field).getTargetName();
        String docTypeName = null;
        if (targetName != null)
          docTypeName = targetName.getFullName();
        getNsDeclsRecursively(((NSRecordRef)field).getNSRecord(), nsDecls, cursor, alreadyVisitedFields, docTypeName, reverseNsDecls);
      }
      else if (field instanceof NSRecord)
        getNsDeclsRecursively((NSRecord)field, nsDecls, cursor, alreadyVisitedFields, null, reverseNsDecls);
      // The root namespace is written last so it wins over any child declaration for the same
      // prefix: it reuses a prefix a child already bound to that URI, otherwise it is bound under
      // the serialization root prefix.
      if (xmlns != null)
      {
        if (reverseNsDecls.containsKey(xmlns.toString()))
          IDataUtil.put(cursor, (String)reverseNsDecls.get(xmlns.toString()), xmlns.toString());
        else
        {
          IDataUtil.put(cursor, SoapConstants.DEFAULT_SERIALIZATION_ROOT_PREFIX, xmlns.toString());
          reverseNsDecls.put(xmlns.toString(), SoapConstants.DEFAULT_SERIALIZATION_ROOT_PREFIX);
        }
      }
    }
    // The cursor is released before returning; nsDecls stays valid and may be empty when field is
    // null or declares nothing.
    cursor.destroy();
    return nsDecls;
  }

  /** getNsDeclsRecursively
   * Adds the namespace declarations of the fields of the supplied NSRecord
   * instance and of their children to nsDecls
   *
   * @param record an instance of NSRecord
   */
  private static void getNsDeclsRecursively(NSRecord record, IData nsDecls, IDataCursor cursor, Map alreadyVisitedFields, String docType, Map reverseNsDecls)
  {
    if (record == null)
      return;
    // Check if this document node has already been encountered in the
    // hierarchy; if yes, the we have a cyclic reference, hence return
    
    // 1. check if this doc type has already been processed
    if (docType != null)
    {
      // Only the same record instance counts as a cycle; a different record under the same type
      // name is walked and replaces the stored entry.
      if (alreadyVisitedFields.containsKey(docType) == true)
      {
        // 1.1 check if the object instance of this doc type is already
        // processed
        if (alreadyVisitedFields.get(docType) == record)
        {
          // 1.1.1 if the same object of the same doc type is encountered then
          // its a cyclic reference, hence just return;
          return;
        }
      }
      // 1.2 else put the doc type into the hash map
      alreadyVisitedFields.put(docType, record);
    }
    // Child fields that are null are skipped, and unnamed fields still get their children walked.
    int noOfFields = record.getFieldCount();
    NSField field;
    for (int index = 0; index < noOfFields; index++)
    {
      field = record.getField(index);
      if (field != null)
      {
        String fieldName = field.getName();
        if (fieldName != null)
        {
          // If the field has a field name, then parse the
          // field name to get its prefix (if any)
          String prefix = null;
          int colonPos = fieldName.indexOf(NamespaceUtil.COLON);
          if (colonPos != -1)
          {
            prefix = fieldName.substring(0, colonPos);
            if (prefix.startsWith(NamespaceUtil.ATTR_PRIFIX))
              prefix = prefix.substring(1);
          }
          // Next, try to get its XML namespace
          Name xmlns = field.getXmlNamespace();
          // Put the namespace declarations for the field
          if (prefix != null && xmlns != null)
          {
            IDataUtil.put(cursor, prefix, xmlns.toString());
            reverseNsDecls.put(xmlns.toString(), prefix);
          }
        }
        if (field instanceof NSRecordRef)
        {
          NSName targetName = ((NSRecordRef)field).getTargetName();
          String docTypeName = null;
          if (targetName != null)
            docTypeName = targetName.getFullName();
          getNsDeclsRecursively(((NSRecordRef)field).getNSRecord(), nsDecls, cursor, alreadyVisitedFields, docTypeName, reverseNsDecls);
        }
        else if (field instanceof NSRecord)
          getNsDeclsRecursively((NSRecord)field, nsDecls, cursor, alreadyVisitedFields, null, reverseNsDecls);
      }
    }
  }
}
