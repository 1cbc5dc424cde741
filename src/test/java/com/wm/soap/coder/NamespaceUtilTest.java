/*
 * Checks that NamespaceUtil.getNsDecls collects a prefix-to-namespace map from a record tree,
 * leaves out prefixes that have no namespace, still returns when a record refers to itself, uses
 * the key ser-root for an unprefixed name, and gives an empty IData for null.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Name;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NamespaceUtilTest
{
    @Test
    void collectsPrefixesOfFieldsAndStopsAtCycles()
    {
        NSRecord root = new NSRecord(null, "a:order", 0);
        root.setXmlNamespace(Name.create("urn:a"));
        // The name starts with @, yet its prefix b is collected without the @.
        NSField id = new NSField(null, "@b:id", 1, 0);
        id.setXmlNamespace(Name.create("urn:b"));
        root.addField(id);
        // This field has the prefix c but no namespace, so c is missing from the result.
        NSField plain = new NSField(null, "c:plain", 1, 0);
        root.addField(plain);
        // a document type that refers to itself
        root.setNSName(NSName.create("po:order"));
        // The reference closes a loop back to root, and getNsDecls is expected to return anyway.
        root.addField(new NSRecordRef(null, "a:self", root, 0));

        IData decls = NamespaceUtil.getNsDecls(root);
        assertEquals("urn:a", IDataUtil.getString(decls.getCursor(), "a"));
        assertEquals("urn:b", IDataUtil.getString(decls.getCursor(), "b"));
        assertNull(IDataUtil.get(decls.getCursor(), "c"));
    }

    @Test
    void rootNamespaceWithoutPrefixGetsTheSerializationRootPrefix()
    {
        NSField f = new NSField(null, "value", 1, 0);
        f.setXmlNamespace(Name.create("urn:x"));
        IData decls = NamespaceUtil.getNsDecls(f);
        assertEquals("urn:x", IDataUtil.getString(decls.getCursor(), "ser-root"));
        // first() returning false means the result has no entries.
        assertFalse(NamespaceUtil.getNsDecls(null).getCursor().first());
    }
}
