/*
 * Runs the client connection against ServerStandIn, a local server whose services the test
 * registers as handlers. The connection connects, invokes a handler, carries the session cookie,
 * surfaces an unknown service as ServiceException and finally disconnects; a refused password
 * makes the SessionHTTPLink constructor throw CommException.
 */
package com.wm.driver.comm.b2b.http;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.client.ServerStandIn;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;

import org.junit.jupiter.api.Test;

/**
 * The session link of the message layer over HTTPLink against the server stand-in (job C4).
 */
class SessionHTTPLinkTest
{
    static LinkParameters params(ServerStandIn server, String password)
    {
        LinkParameters p = new LinkParameters("127.0.0.1", server.port(), false);
        p.setCredentials("admin", password);
        return p;
    }

    @Test
    void connectionInvokesOverTheSessionAndDisconnects() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            // The handler reads name from its input and answers with greeting "hello " plus that
            // name.
            server.on("test:greet", in -> {
                IData out = IDataFactory.create();
                IDataUtil.put(out.getCursor(), "greeting", "hello " + IDataUtil.getString(in.getCursor(), "name"));
                return out;
            });
            WmConnection conn = new WmConnection(params(server, "manage"));
            // "3.6" is only the default, so getting "10.15" shows that the connect reply carried a
            // $version argument.
            assertEquals("10.15", conn.getConnectionParms().getArg("$version", "3.6"));
            IData in = IDataFactory.create();
            IDataUtil.put(in.getCursor(), "name", "ann");
            IDataCursor out = conn.invoke("test", "greet", in).getCursor();
            assertEquals("hello ann", IDataUtil.getString(out, "greeting"));
            // the ssnid cookie of the connect reply carries the session
            assertTrue(server.cookies.contains("ssnid=S" + server.port()));
            ServiceException e = assertThrows(ServiceException.class, () -> conn.invoke("test", "missing", IDataFactory.create()));
            assertTrue(e.getMessage().contains("no such service test:missing"), e.getMessage());
            conn.disconnect();
            assertEquals("wm.server:disconnect", server.calls.get(server.calls.size() - 1));
        }
    }

    @Test
    void refusedCredentialsFailTheLink() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            assertThrows(CommException.class, () -> new SessionHTTPLink(params(server, "wrong")));
        }
    }
}
