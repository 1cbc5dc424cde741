/*
 * Builds a WebSocket endpoint from a Values map holding only a name, a URI and an onText callback,
 * then checks the defaults it fills in, its dependencies and a deep clone. Registration goes
 * through a shared proxy, so the test swaps in a manager that records each call and puts null back
 * in a finally block.
 */
package com.wm.lang.ns;

import com.wm.util.Values;
import com.zallador.client.IWebSocketServerEndpointManager;
import com.zallador.client.WebSocketServerEndpointManagerProxy;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N6: a WebSocket endpoint node, its default callback services, dependencies and registration
 * with the server's endpoint manager.
 */
class NSWebSocketEndpointTest {

    @Test
    void defaultsDependenciesAndRegistration() {
        Values in = new Values();
        in.put(NSNode.KEY_NSN_NSNAME, "ws.chat:room");
        in.put(NSWebSocketEndpoint.KEY_URI, "/chat");
        Values cb = new Values();
        cb.put(NSWebSocketEndpoint.KEY_ON_TEXT, "chat.svc:text");
        in.put(NSWebSocketEndpoint.KEY_CALLBACK, cb);
        NSWebSocketEndpoint ep = new NSWebSocketEndpoint(null, in);

        // With no behaviour given the endpoint is a server, and onConnect defaults to a service
        // named after the endpoint: "ws.chat:room" gives "ws.chat.room:onConnect".
        assertEquals(NSWebSocketEndpoint.Behaviour.Server, ep.getBehaviour());
        assertEquals("ws.chat.room:onConnect", ep.getOnConnect());
        assertEquals("chat.svc:text", ep.getCallbackMethodValue(NSWebSocketEndpoint.CallbackMethod.onText));
        NSReference[] deps = ep.getDependencies();
        // Five callback services count as dependencies, and the given onText service is the second
        // of them.
        assertEquals(5, deps.length);
        assertEquals(NSName.create("chat.svc:text"), deps[1].getReference());

        NSWebSocketEndpoint copy = (NSWebSocketEndpoint) ep.deepClone();
        assertEquals("/chat", copy.getUri());
        assertNotSame(ep, copy);

        WebSocketServerEndpointManagerProxy proxy = WebSocketServerEndpointManagerProxy.getInstance();
        proxy.setEndpointManager(null);
        // With no manager set, register returns false instead of throwing.
        assertFalse(ep.register(), "no endpoint manager to register with");
        List<String> seen = new ArrayList<String>();
        proxy.setEndpointManager(new IWebSocketServerEndpointManager() {
            public void register(NSWebSocketEndpoint e) { seen.add("+" + e.getUri()); }
            public void unregister(NSWebSocketEndpoint e) { seen.add("-" + e.getUri()); }
            public boolean isValidURI(String v, NSWebSocketEndpoint.Behaviour b) { return true; }
            public boolean isDuplicateURI(String uri) { return false; }
            public NSWebSocketEndpoint getNSWebSocketEndpoint(String uri) { return null; }
        });
        try {
            assertTrue(ep.register());
            // After switching to client behaviour, unregister still returns true but never reaches
            // the manager, so only the "+/chat" registration is recorded.
            assertTrue(ep.setBehaviour(NSWebSocketEndpoint.Behaviour.Client).unregister());
            assertEquals(List.of("+/chat"), seen, "client endpoints are not registered");
        } finally {
            proxy.setEndpointManager(null);
        }
    }
}
