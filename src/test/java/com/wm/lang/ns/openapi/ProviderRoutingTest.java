/*
 * Builds a REST resource with three path templates in a temporary namespace and attaches it to an
 * OpenAPI provider descriptor. The descriptor is saved as data and recreated, to check that
 * routing survives that round trip. getMatchingService maps a request path and HTTP method to a
 * service name, preferring literal segments over parameters and answering HEAD with the GET
 * service. getAllowedMethodsForRequest lists the methods of the matched template. An unknown
 * method on a known path and an unknown path fail with different exceptions.
 */
package com.wm.lang.ns.openapi;

import com.wm.app.b2b.client.InvalidRequestException;
import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.net.HTTPMethod;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N12: an OpenAPI provider descriptor built from REST resources routes request URIs and methods
 * to the services that implement them.
 */
class ProviderRoutingTest {

    @Test
    void requestsAreRoutedToTheBestMatchingTemplate() throws Exception {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        // The query is given a null client context; only its node factory methods are used.
        NSQuery q = new NSQuery((com.wm.app.b2b.client.Context) null);
        NSRESTResource pets = q.createRESTResource(null, NSName.create("api:pets"));
        // One operation serves both GET and POST on /pets.
        pets.getResource().addOperation(new ResourceOperation("/pets", "api.pets:list", Arrays.asList("GET", "POST")));
        pets.getResource().addOperation(new ResourceOperation("/pets/{id}", "api.pets:get", "GET"));
        // Both /pets/{id} and /pets/mine match the request /pets/mine, so the literal template
        // must win.
        pets.getResource().addOperation(new ResourceOperation("/pets/mine", "api.pets:mine", "GET"));
        ns.putNode(pets);

        NSProviderDescriptor d = (NSProviderDescriptor) q.createOpenAPIRAD(null, NSName.create("api:provider"),
            RESTDescriptorType.OPEN_API_RAD);
        // The descriptor needs the namespace to find the resource named in addResource.
        d.setNamespace(ns);
        d.addResource("api:pets");
        assertEquals(NSName.create("api.pets:get"), d.getMatchingService("/pets/42", HTTPMethod.GET),
            "paths added to a loaded descriptor are matched at once");
        // Recreating from getAsData tests the saved form rather than the in-memory state built by
        // addResource.
        NSProviderDescriptor p = NSProviderDescriptor.create(ns, d.getAsData());

        assertEquals(NSName.create("api.pets:get"), p.getMatchingService("/pets/42", HTTPMethod.GET));
        assertEquals(NSName.create("api.pets:mine"), p.getMatchingService("/pets/mine", HTTPMethod.GET),
            "a literal segment beats a parameter");
        assertEquals(NSName.create("api.pets:list"), p.getMatchingService("/pets", HTTPMethod.POST));
        assertEquals(NSName.create("api.pets:get"), p.getMatchingService("/pets/7", HTTPMethod.HEAD), "HEAD falls back to GET");
        // Compared as sets, since the assertion does not fix the order of the comma-separated
        // list.
        assertEquals(new HashSet<String>(Arrays.asList("GET", "POST")),
            new HashSet<String>(Arrays.asList(p.getAllowedMethodsForRequest("/pets", HTTPMethod.GET).split(","))));
        // /pets/mine offers only GET; its method list is still returned although the requested
        // DELETE is absent.
        assertEquals("GET", p.getAllowedMethodsForRequest("/pets/mine", HTTPMethod.DELETE),
            "no matching template has DELETE, yet the allowed methods are listed");
        // The path matches, but no template offers DELETE.
        assertThrows(UnsupportedOperationException.class, () -> p.getMatchingService("/pets/42", HTTPMethod.DELETE));
        // No template matches /owners at all, which gives a different exception from the
        // unsupported-method case.
        assertThrows(InvalidRequestException.class, () -> p.getMatchingService("/owners", HTTPMethod.GET));
    }
}
