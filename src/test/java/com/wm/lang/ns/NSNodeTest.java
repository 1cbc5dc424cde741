/*
 * Exercises namespace names, node types and nodes as they turn into IData and back. Most tests
 * build a node, write it out with getAsData and read it back through a constructor that takes
 * IData, then compare the copy with the source. The service tests go through ClientService, so
 * they cover the signature, audit, pipeline, validation and circuit breaker settings that travel
 * in that data. The schema test registers two schemas in one temporary namespace and unregisters
 * both in a finally block.
 */
package com.wm.lang.ns;

import com.wm.app.b2b.client.ns.ClientService;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N2: names, types and nodes to and from IData; N3: service nodes with their signature and
 * settings.
 */
class NSNodeTest {

    @Test
    void namesTypesAndNodeData() {
        // A full name splits at the colon into interface and node parts. create is expected to
        // hand back the same instance for equal names, which is why assertSame holds for the
        // two-argument form.
        NSName n = NSName.create("pub.util:echo");
        assertEquals("pub.util", n.getInterfaceName().toString());
        assertEquals("echo", n.getNodeName().toString());
        assertSame(n, NSName.create("pub.util", "echo"));
        // The one-argument equals compares only the major part, so "flow/unknown" matches "flow".
        // With two arguments the minor part counts too, so "a" against "b" differs.
        assertTrue(NSType.create("flow/unknown").equals("flow"));
        assertFalse(NSType.create("flow", "a").equals("flow", "b"));

        // The record gets its namespace name separately from the constructor's name, and it is the
        // namespace name that is written under KEY_NSN_NSNAME.
        NSRecord doc = new NSRecord(null, "Order", 0);
        doc.setNSName(NSName.create("docs:Order"));
        doc.setComment("an order");
        IData data = doc.getAsData();
        IDataCursor c = data.getCursor();
        // The node type is written into the data as the string "record".
        assertEquals("record", IDataUtil.getString(c, NSNode.KEY_NSN_TYPE));
        assertEquals("docs:Order", IDataUtil.getString(c, NSNode.KEY_NSN_NSNAME));
        c.destroy();
        // Reading back must restore the node type, comment and name, so these three checks cover
        // both directions of the conversion.
        NSRecord back = new NSRecord(null, data);
        assertEquals(NSNode.NODE_RECORD, back.getNodeType());
        assertEquals("an order", back.getComment());
        assertEquals(NSName.create("docs:Order"), back.getNSName());

        NSRecord other = new NSRecord(null, "A", 0);
        other.setNSName(NSName.create("docs:A"));
        // Both nodes are records, so compare falls through to the names, and "docs:A" sorts before
        // "docs:Order", giving a negative result.
        assertTrue(other.compare(doc, false, 0) < 0, "same type sorts by name");
    }

    @Test
    void serviceSignatureAndSettingsRoundTrip() throws Exception {
        ClientService svc = new ClientService(null, null, NSName.create("demo:svc"), NSServiceType.create("flow", "default"));
        NSRecord in = new NSRecord(null);
        // One string field named "a" in the input record; both the IData round trip and the Values
        // round trip below must keep it.
        in.addField(new NSField(null, "a", 1, 0));
        svc.setSignature(new NSSignature(in, new NSRecord(null)));
        // Five is outside the accepted audit options, so the setter is expected to store 0, as the
        // first assertion checks.
        svc.setAuditOption(5);
        svc.setPipelineOption(NSService.RESTORE_PIPELINE_MERGE);
        svc.setInputValidatorOptions(NSService.DEFAULT_VALIDATION);
        CircuitBreakerConfig cb = new CircuitBreakerConfig();
        cb.setEnabled(true);
        cb.setFailureThreshold(3);
        svc.setCircuitBreakerSettings(cb);
        // Each audit field entry pairs a path with an alias. The input alias is null and is
        // expected to be filled from the last path segment without its ";1" suffix, giving "id".
        svc.setInputAuditFields(new String[][] {{"/doc/id;1", null}});
        svc.setOutputAuditFields(new String[][] {{"/total;1", "sum"}});

        assertEquals(0, svc.getAuditOption(), "out of range audit options reset to 0");
        assertTrue(svc.isRestorePipeline() && svc.mergePipeline());
        assertEquals("id", svc.getInputAuditFields()[0][1]);

        // The rebuilt service must carry the type, signature, breaker, validation option and audit
        // fields, and its breaker settings pick up the service name "demo:svc".
        ClientService back = new ClientService(null, svc.getAsData());
        assertTrue(back.getServiceType().isFlowService());
        assertEquals("a", back.getSignature().getInput().getField(0).getName());
        assertTrue(back.isCircuitBreakerEnabled());
        assertEquals("demo:svc", back.getCircuitBreakerSettings().getServiceName());
        assertEquals(NSService.DEFAULT_VALIDATION, back.getInputValidatorOptions());
        assertEquals("id", back.getInputAuditFields()[0][1]);
        assertEquals("sum", back.getOutputAuditFields()[0][1]);

        // Values.use lets the Values form of the service stand in for IData, and the signature
        // must survive this path as well.
        ClientService fromValues = new ClientService(null, (IData) Values.use(svc.getValues()));
        assertEquals(1, fromValues.getSignature().getInput().getFieldCount());

        // Setting a specification drops the inline signature, so getSig returns null while the
        // values gain the spec key.
        svc.setSpecification(NSName.create("demo:spec"));
        assertNull(svc.getSig(), "a specification replaces the signature");
        assertNotNull(svc.getValues().get(NSService.KEY_NSS_SPEC));
    }

    @Test
    void schemaDeclarationsAreGlobalAndOnePerNamespace() throws Exception {
        // Both schemas share the target namespace "urn:po" in one namespace, which sets up the
        // clash the test checks.
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        NSSchema first = NSSchema.create(ns, null, NSName.create("s:first"));
        NSSchema second = NSSchema.create(ns, null, NSName.create("s:second"));
        try {
            for (NSSchema s : new NSSchema[] {first, second}) {
                s.setTargetNamespace("urn:po");
                ns.putNode(s);
            }
            WmElement order = new WmElement("order");
            // put returns null when the declaration is accepted; the element also becomes global
            // and takes the schema's target namespace.
            assertNull(first.put(order));
            assertEquals("urn:po", order.getQName().getNamespace(), "a global element takes the target namespace");
            assertTrue(order.isGlobal());
            // A second global element with the same name in the same target namespace is refused,
            // and the exception names the schema that already holds it.
            TNSException e = assertThrows(TNSException.class, () -> second.put(new WmElement("order")));
            assertEquals("s:first", e.getSchemaName());
            // Attributes are checked apart from elements, so an attribute named "order" does not
            // clash.
            assertNull(second.put(new WmAttribute("order")), "attributes have names of their own");
        } finally {
            // Runs even when an assertion fails, so both schemas are always unregistered.
            first.unregister();
            second.unregister();
        }
    }

    @Test
    void auditSettingsTravelWithTheService() {
        ClientService svc = new ClientService(null, null, NSName.create("demo:audited"), NSServiceType.create("flow", "default"));
        IData settings = IDataFactory.create();
        IDataCursor c = settings.getCursor();
        IDataUtil.put(c, "onError", "true");
        IDataUtil.put(c, "includePipeline", "7");
        c.destroy();
        svc.getAuditSettings().setFromData(settings);
        // Passing null reports false, and the settings applied just before through
        // getAuditSettings stay in place, as the round trip shows.
        assertFalse(svc.setAuditSettings(null));

        ClientService back = new ClientService(null, svc.getAsData());
        IDataCursor bc = back.getAuditSettings().getAsData().getCursor();
        assertEquals("true", IDataUtil.getString(bc, "onError"));
        // Seven is outside 0 to 2, so the pipeline option reads back as "0" while onError
        // survives.
        assertEquals("0", IDataUtil.getString(bc, "includePipeline"), "an option outside 0 to 2 is ignored");
        bc.destroy();
    }
}
