/*
 * Tests REST resource nodes and REST API descriptors against a temporary namespace holding one
 * flow service, api.items:getItem. Putting a resource node into the namespace makes it visible to
 * the RESTV2Manager from current(), so each test removes the resource again in a finally block.
 * The descriptor test adds the resource by name and expects its paths, parameters and definitions
 * to come from the service's comment and signature.
 */
package com.wm.lang.ns;

import com.wm.app.b2b.client.ns.ClientService;
import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.RESTV2Manager;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N14: REST resource nodes and their registry; N9: a REST API descriptor built from the services
 * the resource operations run.
 */
class RestApiTest {

    /**
     * The input has a required "id" and an optional "verbose"; the output holds a record "item"
     * with a "name" string, which the descriptor turns into a definition.
     */
    static XmlDataTempNamespace namespaceWithService() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        NSRecord in = new NSRecord(ns);
        in.addField(new NSField(ns, "id", 1, 0));
        in.addField(new NSField(ns, "verbose", 1, 0)).setOptional(true);
        NSRecord out = new NSRecord(ns);
        NSRecord item = (NSRecord) out.addField(new NSRecord(ns, "item", 0));
        item.addField(new NSField(ns, "name", 1, 0));
        ClientService svc = new ClientService(null, null, NSName.create("api.items:getItem"), NSServiceType.create("flow", "default"));
        svc.setComment("reads one item");
        svc.setSignature(new NSSignature(in, out));
        ns.putNode(svc);
        return ns;
    }

    static NSRESTResource resource(XmlDataTempNamespace ns) {
        NSRESTResource node = new NSQuery((com.wm.app.b2b.client.Context) null)
            .createRESTResource(null, NSName.create("api:items"));
        node.setNamespace(ns);
        // The path template "/items/{id}" gives the path parameter "id", and the operation runs
        // getItem for GET.
        node.getResource().addOperation(new ResourceOperation("/items/{id}", "api.items:getItem", "GET"));
        return node;
    }

    @Test
    void resourcesRegisterByName() {
        XmlDataTempNamespace ns = namespaceWithService();
        NSRESTResource node = resource(ns);
        ns.putNode(node);
        RESTV2Manager mgr = RESTV2Manager.current();
        try {
            // Lookup ignores case, so "ITEMS" finds the resource named "items".
            assertNotNull(mgr.getRESTResourceByName("ITEMS", null), "names match ignoring case");
            // The manager maps the service to the HTTP methods of the operations that run it.
            assertEquals(List.of("GET"), mgr.getHTTPMethodsForSvc("api.items:getItem", null));
            assertEquals(NSName.create("api.items:getItem"), node.getDependencies()[0].getReference());

            NSRESTResource back = NSRESTResource.create(ns, node.getAsData());
            RESTResource r = back.getResource();
            assertEquals("items", r.getResourceName());
            // After the round trip the path parameters are parsed again from the template.
            assertArrayEquals(new String[] {"id"}, r.getOperations().get(0).getPathParams());
        } finally {
            mgr.removeRESTResource(node.getResource());
        }
        // After removal the name no longer resolves.
        assertNull(mgr.getRESTResourceByName("items", null));
    }

    @Test
    void descriptorOperationsComeFromServiceSignatures() {
        XmlDataTempNamespace ns = namespaceWithService();
        ns.putNode(resource(ns));
        try {
            NSRESTV2Descriptor d = new NSQuery((com.wm.app.b2b.client.Context) null).createRAD(null, NSName.create("api:rad"));
            d.setNamespace(ns);
            // The resource is looked up by its namespace name and its operations are expanded into
            // REST paths.
            d.addRESTResource("api:items");
            RestPath path = d.getRestPaths().get("/items/{id}");
            com.wm.lang.ns.rsd.RESTResource res = path.getRestResources().iterator().next();
            RESTOperation op = res.getOperations().values().iterator().next();
            assertEquals("reads one item", op.getDescription());
            // "id" is in the path template, so it is a required path parameter; "verbose" is not,
            // and being optional in the signature it becomes an optional query parameter.
            RESTParam id = op.getParameters().get("id");
            assertEquals(RESTParamSourceType.PATH, id.getSource());
            assertTrue(id.isRequired());
            assertEquals(RESTParamSourceType.QUERY, op.getParameters().get("verbose").getSource());
            assertFalse(op.getParameters().get("verbose").isRequired());
            assertNotNull(op.getResponseParam());
            assertFalse(d.getRESTDefinitions().isEmpty(), "the output record became a definition");

            NSRESTV2Descriptor back = NSRESTV2Descriptor.create(ns, d.getAsData());
            assertNotNull(back.getRestPaths().get("/items/{id}"));
            assertTrue(back.getResourceNodeNSNames().contains("api:items"));
        } finally {
            // Removal goes through a new RESTResource carrying the same name, since the node
            // itself is not kept in a variable.
            RESTV2Manager.current().removeRESTResource(new RESTResource("api:items"));
        }
    }

    @Test
    void descriptorDeletesOneResourceByName() {
        // Two resources share the path "/items"; deleting by name must remove only the matching
        // one and return it.
        NSRESTDescriptor d = NSRESTDescriptor.create(new XmlDataTempNamespace(), new com.wm.util.Values());
        com.wm.lang.ns.rsd.RESTResource a = new com.wm.lang.ns.rsd.RESTResource("api:a");
        com.wm.lang.ns.rsd.RESTResource b = new com.wm.lang.ns.rsd.RESTResource("api:b");
        a.setPath("/items");
        b.setPath("/items");
        d.addRESTResource(a);
        d.addRESTResource(b);
        assertSame(a, d.deleteRESTResource("api:a"));
        assertNull(d.getRESTResource("api:a"));
        assertSame(b, d.getRESTResource("api:b"), "the other resource on the same path stays");
    }
}
