package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client context against the server stand-in: connect, invoke (binary and XML RPC),
 * invokeThreaded, disconnect and cluster failover (job C1).
 */
class ContextTest
{
    @BeforeAll
    static void quietCluster()
    {
        // no pause before a cluster retry
        Config.setProperty("watt.server.cluster.stickyWait", "0");
    }

    /**
     * Service handler: "2" and "3" give "5". Text that is not a number throws
     * NumberFormatException.
     */
    static IData add(IData in)
    {
        IDataCursor c = in.getCursor();
        int sum = Integer.parseInt(IDataUtil.getString(c, "a")) + Integer.parseInt(IDataUtil.getString(c, "b"));
        // The cursor is released before the output is built.
        c.destroy();
        IData out = IDataFactory.create();
        IDataUtil.put(out.getCursor(), "sum", Integer.toString(sum));
        return out;
    }

    static Values numbers()
    {
        Values in = new Values();
        in.put("a", "2");
        in.put("b", "3");
        return in;
    }

    @Test
    void connectInvokeThreadedAndDisconnect() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            server.on("test.math:add", ContextTest::add);
            Context ctx = new Context();
            ctx.connect(server.hostPort(), "admin", "manage");
            assertTrue(ctx.isConnected());
            assertEquals("5", ctx.invoke("test.math", "add", numbers()).getString("sum"));
            // The threaded call must return the same result as the plain invoke.
            InvokeThread it = ctx.invokeThreaded("test.math", "add", numbers());
            assertEquals("5", it.getData().getString("sum"));
            // the session cookie of the connect reply goes with later calls
            assertTrue(server.cookies.contains("ssnid=S" + server.port()));
            ctx.disconnect();
            assertFalse(ctx.isConnected());
            // Disconnect must tell the server, not only clear the local state.
            assertTrue(server.calls.contains("wm.server:disconnect"));
        }
    }

    @Test
    void xmlRpcReportsServiceErrorsAndRejectsCallsWhenNotConnected() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            Context ctx = new Context(BaseContext.RPC_XML);
            // Before connect, invoke fails without reaching any server.
            assertThrows(ServiceException.class, () -> ctx.invoke("test", "x", new Values()));
            ctx.connect(server.hostPort(), "admin", "manage");
            ServiceException e = assertThrows(ServiceException.class, () -> ctx.invoke("test", "missing", new Values()));
            // The server's error class and message are carried into the ServiceException.
            assertEquals("java.lang.IllegalArgumentException", e.getErrorType());
            assertEquals("no such service test:missing", e.getMessage());
            // A second connect on a connected context is refused.
            assertThrows(ServiceException.class, () -> ctx.connect(server.hostPort()));
            ctx.disconnect();
        }
    }

    @Test
    void wrongCredentialsAndServersOtherThanThePartnerAreRefused() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            Context ctx = new Context();
            assertThrows(AccessException.class, () -> ctx.connect(server.hostPort(), "admin", "wrong"));
            // A refused login leaves the context disconnected.
            assertFalse(ctx.isConnected());
            // every client is bound to its partner server (by default this host)
            System.setProperty("watt.server.partner", "127.0.0.2");
            try {
                Context other = new Context();
                ServiceException e = assertThrows(ServiceException.class, () -> other.connect(server.hostPort(), "admin", "manage"));
                assertTrue(e.getMessage().contains("partner"), e.getMessage());
                assertFalse(other.isConnected());
            } finally {
                // Cleared in finally so the partner setting cannot leak into other tests in the
                // same JVM.
                System.clearProperty("watt.server.partner");
            }
        }
    }

    @Test
    void invokeFailsOverToTheNextClusterServer() throws Exception
    {
        try (ServerStandIn a = new ServerStandIn(); ServerStandIn b = new ServerStandIn()) {
            b.on("test.math:add", ContextTest::add);
            Values members = new Values();
            members.put("hosts", new Values[] { host(a), host(b) });
            IDataUtil.put(a.connectReply.getCursor(), "$members", members);
            IDataUtil.put(b.connectReply.getCursor(), "$members", members);
            Context ctx = new Context();
            ctx.connect(a.hostPort(), "admin", "manage");
            assertTrue(ctx.isClusteredEnv());
            // Only b registers add. The invoke succeeds only by moving to b.
            a.close();
            assertEquals("5", ctx.invoke("test.math", "add", numbers()).getString("sum"));
            // After failover, the context reports b as its server.
            assertEquals(b.hostPort(), ctx.getConnectedServer());
            ctx.disconnect();
        }
    }

    @Test
    void aRedirectIsFollowedOnlyToThePartnerServer() throws Exception
    {
        // the partner is this host; the cluster lists only the other server (a cluster host that
        // is the partner would let every server pass)
        try (ServerStandIn a = new ServerStandIn(); ServerStandIn partner = new ServerStandIn();
                ServerStandIn other = new ServerStandIn("127.0.0.2")) {
            partner.on("test.math:add", ContextTest::add);
            other.on("test.math:add", ContextTest::add);
            Values members = new Values();
            members.put("hosts", new Values[] { host(other) });
            IDataUtil.put(a.connectReply.getCursor(), "$members", members);
            // Server a answers add with a redirect naming each target in turn.
            for (ServerStandIn to : new ServerStandIn[] { partner, other }) {
                a.on("test.math:add", in -> IDataFactory.create(new Object[][] { { "$errorType", "com.wm.app.b2b.server.ServiceException" },
                    { "$error", "Redirected to " + to.hostPort() }, { "$redirected", to.hostPort() } }));
                Context ctx = new Context();
                ctx.connect(a.hostPort(), "admin", "manage");
                // The redirect is followed only when it points at the partner. The cluster member
                // other is refused.
                if (to == partner)
                    assertEquals("5", ctx.invoke("test.math", "add", numbers()).getString("sum"));
                else
                    assertThrows(ServiceException.class, () -> ctx.invoke("test.math", "add", numbers()));
            }
            // The refusal happens before any call reaches the other server.
            assertFalse(other.calls.contains("test.math:add"));
        }
    }

    @Test
    void aReplyCutShortFailsTheCall() throws Exception
    {
        // a server that answers the connect in full and every call with half of its reply
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/invoke/", ex -> {
            // The request is read in full before the reply is sent.
            ex.getRequestBody().readAllBytes();
            Values out = new Values();
            out.put("$result", "ok");
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new RPCBinCoder2(RPCBinCoder2.getHighestVersionSupported()).encode(b, out);
            byte[] r = b.toByteArray();
            // The connect reply stays whole so that the session is set up. Only later calls get
            // half, for example 40 bytes cut to 20.
            if (!ex.getRequestURI().getPath().endsWith("/connect"))
                r = Arrays.copyOf(r, r.length / 2);
            ex.getResponseHeaders().add("Content-Type", "application/x-wmrpc2");
            // The length matches the cut body, so the HTTP exchange itself completes and only the
            // RPC reply is short.
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        http.start();
        try {
            Context ctx = new Context();
            ctx.connect("127.0.0.1:" + http.getAddress().getPort(), "admin", "manage");
            // A reply that cannot be decoded surfaces as a ServiceException.
            assertThrows(ServiceException.class, () -> ctx.invoke("test.math", "add", numbers()));
        } finally {
            http.stop(0);
        }
    }

    static Values host(ServerStandIn s)
    {
        Values v = new Values();
        v.put("server", s.hostPort());
        v.put("host", s.hostPort().split(":")[0]);
        v.put("port", Integer.valueOf(s.port()));
        return v;
    }
}
