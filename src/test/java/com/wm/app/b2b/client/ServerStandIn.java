package com.wm.app.b2b.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/**
 * A stand-in for the integration server on localhost, answering the client's protocols:
 * RPC calls POSTed to /invoke/folder/service in the coder their Content-Type names (RPC binary,
 * IData binary, XML or JSON), and message-layer envelopes POSTed to /msg (SERVICE and BODY in, BODY or ERROR
 * out). Every call needs basic
 * authentication as admin/manage; wm.server:connect, ping and disconnect are built in and issue
 * an ssnid cookie; tests add services with on().
 */
public final class ServerStandIn implements AutoCloseable
{
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    public final List<String> cookies = new CopyOnWriteArrayList<String>();
    private final Map<String, UnaryOperator<IData>> services = new ConcurrentHashMap<String, UnaryOperator<IData>>();
    private final HttpServer http;
    /** What wm.server:connect answers with besides $result; tests may add to it. */
    public final IData connectReply = IDataFactory.create();

    public ServerStandIn() throws IOException
    {
        IDataUtil.put(connectReply.getCursor(), "$version", "10.15");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/invoke/", this::rpc);
        http.createContext("/msg", this::msg);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public String hostPort()
    {
        return "127.0.0.1:" + port();
    }

    /** Adds the service "folder:name". */
    public ServerStandIn on(String service, UnaryOperator<IData> body)
    {
        services.put(service, body);
        return this;
    }

    public void close()
    {
        http.stop(0);
    }

    private boolean authorized(HttpExchange ex) throws IOException
    {
        String expected = "Basic " + Base64.getEncoder().encodeToString("admin:manage".getBytes(StandardCharsets.UTF_8));
        if (expected.equals(ex.getRequestHeaders().getFirst("Authorization")))
            return true;
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"standin\"");
        ex.sendResponseHeaders(401, -1);
        ex.close();
        return false;
    }

    /** Runs a service; built-in ones first. Failures go back in the $error fields. */
    private IData call(String service, IData in, HttpExchange ex)
    {
        calls.add(service);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null)
            cookies.add(cookie);
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        try {
            switch (service) {
            case "wm.server:connect":
                IDataUtil.put(c, "$result", "ok");
                IDataUtil.merge(connectReply, out);
                ex.getResponseHeaders().add("Set-Cookie", "ssnid=S" + port() + "; Path=/");
                break;
            case "wm.server:ping":
            case "wm.server:disconnect":
                break;
            default:
                UnaryOperator<IData> s = services.get(service);
                if (s == null)
                    throw new IllegalArgumentException("no such service " + service);
                IDataUtil.merge(s.apply(in), out);
            }
        } catch (RuntimeException e) {
            IDataUtil.put(c, "$errorType", e.getClass().getName());
            IDataUtil.put(c, "$error", e.getMessage());
            IDataUtil.put(c, "$localizedError", e.getMessage());
        }
        c.destroy();
        return out;
    }

    private void rpc(HttpExchange ex) throws IOException
    {
        if (!authorized(ex))
            return;
        String[] path = ex.getRequestURI().getPath().split("/");
        String service = path[2] + ":" + path[3];
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            if ("application/x-wmrpc2".equals(type)) {
                RPCBinCoder2 coder = new RPCBinCoder2(RPCBinCoder2.getHighestVersionSupported());
                IData out = call(service, coder.decodeFromBytes(body).getIData(), ex);
                coder.encode(reply, Values.use(out));
            } else if ("application/x-wmidatabin".equals(type)) {
                IDataBinCoder coder = new IDataBinCoder();
                IData out = call(service, coder.decode(new java.io.ByteArrayInputStream(body)), ex);
                coder.encode(reply, out);
            } else if ("text/xml".equals(type)) {
                XMLCoder coder = new XMLCoder(true);
                IData out = call(service, coder.decodeFromBytes(body).getIData(), ex);
                coder.encode(reply, Values.use(out));
            } else {
                IDataJSONCoder coder = new IDataJSONCoder();
                IData out = call(service, coder.decode(new java.io.ByteArrayInputStream(body)), ex);
                coder.encode(reply, out);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, type, reply.toByteArray());
    }

    /** The message layer: an IData binary envelope in, the reply envelope out. */
    private void msg(HttpExchange ex) throws IOException
    {
        if (!authorized(ex))
            return;
        IDataBinCoder coder = new IDataBinCoder();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            IData env = coder.decode(ex.getRequestBody());
            IDataCursor c = env.getCursor();
            IData out = call(IDataUtil.getString(c, "SERVICE"), IDataUtil.getIData(c, "BODY"), ex);
            c.destroy();
            IData replyEnv = IDataFactory.create();
            IDataCursor r = replyEnv.getCursor();
            IDataCursor oc = out.getCursor();
            if (oc.first("$error")) {
                IData err = IDataFactory.create();
                IDataCursor ec = err.getCursor();
                IDataUtil.put(ec, "message", oc.getValue());
                IDataUtil.put(ec, "errorType", IDataUtil.getString(oc, "$errorType"));
                ec.destroy();
                IDataUtil.put(r, "ERROR", err);
            } else {
                IDataUtil.put(r, "BODY", out);
            }
            oc.destroy();
            r.destroy();
            coder.encode(reply, replyEnv);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, "application/x-wmidatabin", reply.toByteArray());
    }

    private static void send(HttpExchange ex, String type, byte[] b) throws IOException
    {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
