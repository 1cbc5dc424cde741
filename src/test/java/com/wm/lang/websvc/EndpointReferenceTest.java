/*
 * An EndpointReference is read from pipeline IData and written into a WSDL4J Definition through a
 * WSBinder's location. The first test checks that empty reference parameters are dropped, the URI
 * format, the generated element and its parameter, and a numbered prefix when "wsa" is already
 * taken. The second test checks that unqualified reference parameters are refused when setIData is
 * called.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.util.ServerException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import javax.wsdl.Definition;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N16: a WS-Addressing endpoint reference read from the pipeline and written into a WSDL port as
 * an extensibility element whose address is the binding's location.
 */
class EndpointReferenceTest {

    /**
     * The reference parameter must be namespace-qualified. An unqualified one is refused, as the
     * second test shows.
     */
    static final String PARAM = "<t:tenant xmlns:t=\"urn:t\">acme</t:tenant>";

    @Test
    void referenceIsWrittenIntoTheDefinition() throws Exception {
        IData in = IDataFactory.create();
        // The second entry is empty, so only one parameter is kept.
        IDataUtil.put(in.getCursor(), EndpointReference.REFERENCE_PARAMETERS, new String[] {PARAM, ""});
        EndpointReference epr = new EndpointReference("ReplyTo", WSEndpoint.WSEndpointAliasType.PROVIDER);
        epr.setIData(in);
        assertEquals(1, epr.getReferenceParameters().size(), "empty entries are dropped");

        Definition def = WSDLFactory.newInstance().newDefinition();
        NSWSDescriptor wsd = new NSWSDescriptor(null, null, NSName.create("ws.demo:orders"));
        WSBinder binder = new WSBinder(new WSContext("http", "localhost", 5555, null), wsd.getNSName(), "OrdersPort");
        assertEquals("http://localhost:5555/ws/ws.demo:orders/OrdersPort", binder.buildLocationURI());

        UnknownExtensibilityElement ext = (UnknownExtensibilityElement) EndpointReference.toDefinition(epr, def, wsd, null, binder);
        Element root = ext.getElement();
        assertEquals(NSWSDescriptor.WSA_W3C_NAMESPACE, root.getNamespaceURI());
        // Writing the reference also binds the prefix "wsa" to the W3C addressing namespace in the
        // definition.
        assertEquals("wsa", def.getPrefix(NSWSDescriptor.WSA_W3C_NAMESPACE));
        // The first child holds the address, which is the binder's location. The last child holds
        // the reference parameters.
        assertEquals(binder.buildLocationURI(), root.getFirstChild().getTextContent());
        assertEquals("acme", ((Element) root.getLastChild()).getElementsByTagNameNS("urn:t", "tenant").item(0).getTextContent());

        IData wsdData = wsd.getAsData();
        IDataUtil.put(wsdData.getCursor(), NSWSDescriptor.KEY_WSA_VERSION, NSWSDescriptor.WSA_SUBMISSION);
        // The descriptor is rebuilt from its own IData with the version switched to the submission
        // variant.
        wsd = new NSWSDescriptor(null, wsdData);
        // "wsa" is bound to another namespace first, so the next call has to pick a new prefix.
        def.addNamespace("wsa", "urn:taken");
        // Even with no endpoint reference, the call registers the submission namespace under the
        // first free prefix, "wsa1".
        EndpointReference.toDefinition(null, def, wsd, null, binder);
        assertEquals("wsa1", def.getPrefix(NSWSDescriptor.WSA_SUBMISSION_NAMESPACE), "a taken prefix gets a number");
    }

    @Test
    void unqualifiedReferenceParametersAreRefused() {
        IData in = IDataFactory.create();
        IDataUtil.put(in.getCursor(), EndpointReference.REFERENCE_PARAMETERS, "<tenant>acme</tenant>");
        EndpointReference epr = new EndpointReference("ReplyTo", WSEndpoint.WSEndpointAliasType.PROVIDER);
        // The parameter has no namespace, so setIData throws ServerException.
        assertThrows(ServerException.class, () -> epr.setIData(in));
    }
}
