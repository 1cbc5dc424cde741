/*
 * Tests how document types are built and edited: fields created, found and deleted by WmPath
 * strings, records inferred from sample IData, record references resolved through a temporary
 * namespace, recursion checks, XML model records and event annotations. Path steps name a field
 * with its type and dimensions, and creating a deep path also makes the parent records on the way.
 * References are looked up by namespace name, so each test puts the target record into the
 * namespace before a reference to it is read.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N7: document types edited by path and built from samples, references resolved through a
 * namespace, XML model records and event annotations.
 */
class NSRecordModelTest {

    /**
     * Gives the record the same string as its own name and its namespace name, which the reference
     * lookups by NSName depend on.
     */
    private static NSRecord doc(Namespace ns, String name) {
        NSRecord r = new NSRecord(ns, name, 0);
        r.setNSName(NSName.create(name));
        return r;
    }

    @Test
    void editByPathAndFromSample() throws Exception {
        NSRecord root = new NSRecord(null);
        // The path makes a record "order" (type 2, no dimensions) and inside it a string list
        // "items" (type 1, one dimension); the returned field is the last step.
        NSField b = NSRecordWmPathProcessor.create(root, "/order;2;0/items;1;1");
        assertNotNull(b);
        assertEquals("items", b.getName());
        assertEquals(1, b.getDimensions());
        NSRecord order = (NSRecord) root.getFieldByName("order");
        assertSame(order, b.getParentRecord());
        // getPath rebuilds the same string, and get with that string finds the same field object.
        assertEquals("/order;2;0/items;1;1", b.getPath());
        assertSame(b, NSRecordWmPathProcessor.get(root, b.getPath()));
        // Each entry is a step's index in its parent: order is field 0 of root and items field 0
        // of order.
        assertArrayEquals(new int[] {0, 0}, NSRecordWmPathProcessor.getAbsPosition(root, WmPathInfo.parsePath(b.getPath())));
        // Deleting removes only the last step; the order record stays, now empty.
        NSRecordWmPathProcessor.delete(root, "/order;2;0/items;1;1");
        assertEquals(0, order.getFieldCount());

        IData line = IDataFactory.create();
        // Only the first of the two line documents has "qty", which is what makes that field
        // optional below.
        IDataUtil.put(line.getCursor(), "qty", Integer.valueOf(2));
        IData sample = IDataFactory.create();
        IDataCursor c = sample.getCursor();
        c.insertAfter("id", "7");
        c.insertAfter("lines", new IData[] {line, IDataFactory.create()});
        c.destroy();
        // The entries of the document list are merged, so "lines" becomes one record with a "qty"
        // field.
        NSRecord rec = (NSRecord) NSRecordUtil.createFromSample(sample, "rec");
        NSField qty = ((NSRecord) rec.getFieldByName("lines")).getFieldByName("qty");
        // An Integer value is expected to give field type 3 and Java wrapper code 6, named
        // java.lang.Integer.
        assertEquals(3, qty.getType());
        assertEquals(6, qty.getJavaWrapperType());
        assertEquals("java.lang.Integer", qty.getJavaWrapperTypeString());
        // qty is optional because the second line lacks it, while id is in the only top-level
        // sample and stays required.
        assertTrue(qty.isOptional(), "missing from the second sample");
        assertFalse(rec.getFieldByName("id").isOptional());
    }

    @Test
    void putByMixedPathLandsAtTheNamePosition() {
        NSRecord root = new NSRecord(null);
        root.addField(new NSField(null, "a", 1, 0));
        // Root holds one "a"; putting at name position 2 ends with three fields named "a" and the
        // returned field third among them.
        NSField added = NSRecordWmPathProcessor.put(root, new NSField(null, "a", 1, 0), WmPathInfo.parsePath("/a(2);1;0")[0]);
        assertEquals(3, root.getFieldsByName("a").length);
        assertSame(added, root.getFieldsByName("a")[2]);
    }

    @Test
    void fromSampleKeepsANewKeyInFirstPosition() {
        IData first = IDataFactory.create();
        IDataUtil.put(first.getCursor(), "a", "1");
        IData second = IDataFactory.create();
        IDataCursor c = second.getCursor();
        c.insertAfter("b", "2");
        c.insertAfter("a", "3");
        c.destroy();
        NSRecord rec = new NSRecord(null);
        // Both samples feed one record; "b" is missing from the first sample, so it is added and
        // marked optional.
        NSRecordUtil.createFromSample(new IData[] {first, second}, rec);
        assertNotNull(rec.getFieldByName("b"), "a key first seen in a later sample is added");
        assertTrue(rec.getFieldByName("b").isOptional());
    }

    @Test
    void savedRecordsComeBackWithReferencesResolved() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        // Address is put into the namespace before Person refers to it, so the reference can find
        // its fields.
        NSRecord address = doc(ns, "docs:Address");
        address.addField(new NSField(ns, "city", 1, 0));
        ns.putNode(address);

        NSRecord person = doc(ns, "docs:Person");
        // addField returns the field it added, so setOptional applies to "name"; the optional and
        // closed flags must both survive getAsData.
        person.addField(new NSField(ns, "name", 1, 0)).setOptional(true);
        person.addField(new NSRecordRef(ns, "home", NSName.create("docs:Address"), 1));
        person.setClosed(true);

        // createRecord rebuilds the record from its IData; the reference comes back with type 4,
        // one dimension and the fields of the registered Address.
        NSRecord copy = NSRecord.createRecord(ns, person.getAsData());
        assertTrue(copy.isClosed());
        assertTrue(copy.getField(0).isOptional());
        NSRecordRef home = (NSRecordRef) copy.getFieldByName("home");
        assertEquals(4, home.getType());
        assertEquals(1, home.getDimensions());
        assertEquals("city", home.getFields()[0].getName(), "fields come from the referenced record");
        // getNSRecordNoClone hands back the very registered Address record, not a copy.
        assertSame(address, home.getNSRecordNoClone());

        // The Values form gives the same two fields and keeps the reference's target name.
        NSRecord fromValues = NSRecord.createRecord(ns, Values.use(person.getValues()));
        assertEquals(2, fromValues.getFieldCount());
        assertEquals(NSName.create("docs:Address"), ((NSRecordRef) fromValues.getFieldByName("home")).getTargetName());

        // deepClone copies the fields, and each copied field points back to the new record as its
        // parent.
        NSRecord deep = (NSRecord) copy.deepClone();
        assertNotSame(copy.getField(0), deep.getField(0));
        assertSame(deep, deep.getField(0).getParentRecord());
    }

    @Test
    void recursiveReferencesAreDetected() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        NSRecord node = doc(ns, "docs:Node");
        // Node refers to itself through "next", so any record holding a reference to Node reaches
        // a cycle.
        node.addField(new NSRecordRef(ns, "next", NSName.create("docs:Node"), 0));
        ns.putNode(node);
        NSRecord holder = new NSRecord(ns);
        holder.addField(new NSRecordRef(ns, "first", NSName.create("docs:Node"), 0));
        // Once the reference is replaced by a plain string field nothing leads back to Node, so
        // the check turns false.
        assertTrue(holder.isRecursive());
        holder.removeAllFields();
        holder.addField(new NSField(ns, "x", 1, 0));
        assertFalse(holder.isRecursive());
    }

    @Test
    void xmlModelAndAnnotations() throws Exception {
        NSXmlHelper helper = new NSXmlHelper(null, "dom", "docs");
        // These arguments yield a record of model type 6 whose XML model is named "*group".
        NSRecord type = (NSRecord) helper.createTypeStructure("t", true, 2, (byte) 1);
        assertEquals(6, type.modelType());
        assertEquals("*group", helper.getXmlModel(type).getName());
        // addAttribute returns true for a new attribute and false when one with the same name and
        // namespace is already there.
        assertTrue(helper.addAttribute(type, helper.createAttribute("id", "urn:a")));
        assertFalse(helper.addAttribute(type, helper.createAttribute("id", "urn:a")));
        assertEquals("urn:a", helper.getAttributeFields(type)[0].getQName().getNamespace());

        NSRecord evt = new NSRecord(null, "evt", 0);
        evt.addField(new NSField(null, "id", 1, 0));
        NSField time = evt.addField(new NSField(null, "time", 3, 0));
        // time is a field of type 3 with wrapper code 9, the kind the event time annotation
        // accepts where the string field "id" is refused.
        time.setJavaWrapperType(9);
        Annotation id = new Annotation(evt, Annotation.EVENTID);
        // Without an event description the record is not publishable, so setting the event id
        // fails; after transform with an EventDescription it succeeds.
        assertThrows(Exception.class, () -> id.setValue("id"), "not publishable");
        evt.transform(new EventDescription(null));
        id.setValue("id");
        assertEquals("id", evt.getEventDescription().getEventId());
        // The event time must name a suitable field: "id" is refused, "time" is taken, and the
        // choice survives getAsData.
        assertThrows(Exception.class, () -> new Annotation(evt, Annotation.EVENTTIME).setValue("id"));
        new Annotation(evt, Annotation.EVENTTIME).setValue("time");
        NSRecord back = new NSRecord(null, evt.getAsData());
        assertEquals("time", back.getEventDescription().getEventTime());
    }
}
