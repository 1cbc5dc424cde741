/*
 * Tests consumer descriptors made from an OpenAPI or Swagger document. The OpenAPI test picks
 * operations, puts the document text under OPENAPI_CONTENT in the node data, rebuilds the
 * descriptor, then saves and loads the document as a file in a JUnit temporary directory. The
 * Swagger test does the same with SWAGGER_CONTENT and expects an IOException when loading from a
 * directory that does not exist.
 */
package com.wm.lang.ns.openapi;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.net.HTTPMethod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N11: consumer descriptors made from an imported Swagger or OpenAPI document keep the document
 * beside the node and the operations chosen for import.
 */
class ConsumerDescriptorTest {

    /**
     * A minimal OpenAPI 3 document with no paths; only its text is compared, so nothing in it
     * needs to be parsed into operations.
     */
    static final String DOC = "{\"openapi\":\"3.0.1\",\"info\":{\"title\":\"pets\",\"version\":\"1\"},\"paths\":{}}";

    @Test
    void openApiConsumerKeepsDocumentAndSelection(@TempDir Path dir) throws Exception {
        NSQuery ns = new NSQuery((com.wm.app.b2b.client.Context) null);
        // Asking for the SWAGGER_RAD type is expected to give an NSConsumerDescriptor.
        APIDescriptor api = ns.createOpenAPIRAD(null, NSName.create("pets:consumer"), RESTDescriptorType.SWAGGER_RAD);
        assertTrue(api instanceof NSConsumerDescriptor);
        NSConsumerDescriptor consumer = (NSConsumerDescriptor) api;
        // A LinkedHashMap keeps the paths in insertion order, each mapped to the methods chosen
        // for it.
        Map<String, Collection<HTTPMethod>> ops = new LinkedHashMap<String, Collection<HTTPMethod>>();
        ops.put("/pets", Arrays.asList(HTTPMethod.GET, HTTPMethod.POST));
        consumer.setSelectedOperations(ops);

        com.wm.data.IData data = consumer.getAsData();
        // The text is added after getAsData, so the rebuilt descriptor reads it from the data.
        com.wm.data.IDataUtil.put(data.getCursor(), APIDescriptor.OPENAPI_CONTENT, DOC);
        NSConsumerDescriptor back = NSConsumerDescriptor.create(ns, data);
        assertEquals(NSName.create("pets:consumer"), back.getNSName());
        assertTrue(back.getSelectedOperations().get("/pets").contains(HTTPMethod.POST));
        assertEquals(DOC, back.getOpenAPISource().getSource());

        back.saveOpenAPISource(dir.toString());
        // The file is written under OPENAPI_FILE_NAME in the given directory, and a descriptor
        // made from null data can load it back.
        assertEquals(DOC, new String(Files.readAllBytes(dir.resolve(APIDescriptor.OPENAPI_FILE_NAME))));
        NSConsumerDescriptor fresh = NSConsumerDescriptor.create(ns, null);
        fresh.loadOpenAPISource(dir.toString());
        assertEquals(DOC, fresh.getOpenAPISource().getSource());
    }

    @Test
    void swaggerConsumerStoresItsSourceFile(@TempDir Path dir) throws Exception {
        com.wm.data.IData data = com.wm.data.IDataFactory.create();
        com.wm.data.IDataUtil.put(data.getCursor(), NSRESTConsumerDescriptor.SWAGGER_CONTENT, "swagger: '2.0'");
        NSRESTConsumerDescriptor d = NSRESTConsumerDescriptor.create(null, data);
        d.saveSwaggerSource(dir.toString());
        NSRESTConsumerDescriptor other = NSRESTConsumerDescriptor.create(null, com.wm.data.IDataFactory.create());
        // A descriptor built without content has no source until one is loaded.
        assertNull(other.getSwaggerSource());
        other.loadSwaggerSource(dir.toString());
        assertEquals("swagger: '2.0'", other.getSwaggerSource().getSource());
        assertThrows(java.io.IOException.class, () -> other.loadSwaggerSource(dir.resolve("missing").toString()));
    }
}
