/*
 * Checks how WmPath strings are parsed into items, written back and built from arrays, and how the
 * path of a field inside a record reference is formed. A step holds a name with an optional
 * position and indexes, then its type and dimensions and, for references, the target name.
 */
package com.wm.lang.ns;

import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The WmPath format the path-based editing (N7) and search (N15) rest on: parsing, escaping,
 * building and the paths of fields below record references.
 */
class WmPathInfoTest {

    @Test
    void parseAndWriteBack() {
        // A backslash escapes the slash in "a/b"; "(2)" is the name position, "[0]" the array
        // index, "[idx]" a variable table index, and "3.6" type 3 with Java type 6.
        String path = "/a\\/b(2)[0][idx];3.6;1/ref;4;0;docs:Addr";
        WmPathItem[] items = WmPathInfo.parsePath(path);
        assertEquals(2, items.length);
        assertEquals("a/b", items[0].getName());
        assertEquals(2, items[0].getPosition());
        assertEquals(WmPathItem.PATH_COMBO, items[0].getPathType());
        assertEquals(0, items[0].getArrayIndex());
        assertEquals(WmPathItem.INDEX_VAR, items[0].getTableIndex());
        assertEquals("idx", items[0].getVarTableIndex());
        assertEquals(6, items[0].getJavaType());
        assertEquals("docs:Addr", items[1].getNSName());
        assertEquals(4, items[1].getType());
        assertEquals("/ref;4;0;docs:Addr", items[1].toString());

        // null yields null, an empty string no items, and a position that is not a number, such as
        // "(x)", null.
        assertNull(WmPathInfo.parsePath(null));
        assertEquals(0, WmPathInfo.parsePath("").length);
        assertEquals("slash", WmPathInfo.parsePath("no/slash")[1].getName(), "a path without the leading slash is relative");
        assertNull(WmPathInfo.parsePath("/a(x)"));
        // A position with no name gives a position-only item.
        assertEquals(WmPathItem.PATH_POSITION, WmPathInfo.parsePath("/(3)")[0].getPathType());
        // getPath joins names, types, dimensions and names of referenced records; a null entry
        // leaves the reference part off.
        assertEquals("/x;1;0/y;2;1;d:Y", WmPathInfo.getPath(new String[] {"x", "y"}, new int[] {1, 2}, new int[] {0, 1},
            new NSName[] {null, NSName.create("d:Y")}));
    }

    @Test
    void pathsOfFieldsBelowReferences() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        NSRecord addr = new NSRecord(ns, "Addr", 0);
        addr.setNSName(NSName.create("docs:Addr"));
        addr.addField(new NSField(ns, "city", 1, 0));
        ns.putNode(addr);
        NSRecord root = new NSRecord(ns);
        NSRecordRef ref = (NSRecordRef) root.addField(new NSRecordRef(ns, "home", NSName.create("docs:Addr"), 0));
        // setDeepClone makes the reference work on its own copy of Addr's fields.
        ref.setDeepClone(true);
        NSField city = ref.getNSRecord().getField(0);
        assertNotSame(addr.getField(0), city, "the reference works on its own copy");
        // A field's own path starts at the referenced record, while createPath puts the reference
        // step in front, and that full path finds the same copy from root.
        assertEquals("/city;1;0", city.getPath(), "the path stops at the reference");
        assertEquals("/home;4;0;docs:Addr", ref.getPath());
        assertEquals("/home;4;0;docs:Addr/city;1;0", WmPathInfo.createPath(city));
        assertSame(city, NSRecordWmPathProcessor.get(root, WmPathInfo.createPath(city)));
    }
}
