/*
 * Stand-in for the integration server the client talks to, which cannot be had here: a small
 * server on this host that answers the client's protocols, its session and namespace services,
 * and whatever services its user adds.
 */
package com.wm.app.b2b.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.JavaWrapperType;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;
import com.zallador.util.IDataMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the integration server on a local address, answering the client's protocols:
 * RPC calls POSTed to /invoke/folder/service in the coder their Content-Type names (RPC binary,
 * IData binary, XML or JSON), and message-layer envelopes POSTed to /msg (SERVICE and BODY in, BODY or ERROR
 * out). Every call needs basic
 * authentication as admin/manage; wm.server:connect, ping and disconnect are built in and issue
 * an ssnid cookie; callers add services with on().
 * <p>
 * The namespace services NSQuery calls are built in too, over nodes and packages kept in memory
 * (inputs and outputs as NSQuery names them). A node is the data NSQuery sends; a taken name, a
 * second package of one name and deleting a folder that is not empty without cascade are refused.
 * Copying or moving a folder takes what is under it along. The batch services take makeNodes
 * {nodes}, deleteNodes {nsnames, cascade}, copyNodes and moveNodes {nodes: sourceNSName,
 * targetNSName, targetPackage}, in order, up to the first refusal. An export is a zip with an
 * entry ns/folder/.../node/node.ndf (the node data in XML) for each node. A package is inactive
 * from packageCreate until packageActivate (packageList gives name and enabled); the supported
 * data types are the Java types a field's value may be declared as.
 */
public final class ServerStandIn implements AutoCloseable
{
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    public final List<String> cookies = new CopyOnWriteArrayList<String>();
    private final Map<String, UnaryOperator<IData>> services = new ConcurrentHashMap<String, UnaryOperator<IData>>();
    private final HttpServer http;
    /** Node data by full name, and whether each package is active, by name. */
    private final Map<String, IData> nodes = new TreeMap<String, IData>();
    private final Map<String, Boolean> packages = new LinkedHashMap<String, Boolean>();
    /** What wm.server:connect answers with besides $result; tests may add to it. */
    public final IData connectReply = IDataFactory.create();

    public ServerStandIn() throws IOException
    {
        this("127.0.0.1");
    }

    /** A stand-in listening on a free port of that local address. */
    public ServerStandIn(String host) throws IOException
    {
        IDataUtil.put(connectReply.getCursor(), "$version", "10.15");
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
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
        return http.getAddress().getHostString() + ":" + port();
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
                IDataUtil.merge(s != null ? s.apply(in) : namespace(service, new IDataMap(in)), out);
            }
        } catch (RuntimeException e) {
            IDataUtil.put(c, "$errorType", e.getClass().getName());
            IDataUtil.put(c, "$error", e.getMessage());
            IDataUtil.put(c, "$localizedError", e.getMessage());
        }
        c.destroy();
        return out;
    }

    /** The namespace and package services NSQuery calls. */
    private synchronized IData namespace(String service, IDataMap in)
    {
        IDataMap out = new IDataMap();
        String name = in.getAsString("name");
        boolean cascade = Boolean.parseBoolean(in.getAsString("cascade"));
        String pkg = in.getAsString("package");
        switch (service) {
        case "wm.server.ns:getNode":
            out.put("node", nodes.get(name));
            break;
        case "wm.server.ns:nodeExists":
            out.put("status", Boolean.toString(nodes.containsKey(in.getAsString("service"))));
            break;
        case "wm.server.ns:makeNode":
            make(in.getAsIData("node"));
            break;
        case "wm.server.ns:makeNodes":
            for (IData node : in.getAsIDataArray("nodes"))
                make(node);
            break;
        case "wm.server.ns:putNode":
            nodes.put(new IDataMap(in.getAsIData("node")).getAsString("node_nsName"), in.getAsIData("node"));
            break;
        case "wm.server.ns:deleteNode":
            delete(name, cascade);
            break;
        case "wm.server.ns:deleteNodes":
            for (String n : in.getAsStringArray("nsnames"))
                delete(n, cascade);
            break;
        case "wm.server.ns:copyNode":
        case "wm.server.ns:moveNode":
            copy(in.getAsString("source"), in.getAsString("target"), in.getAsString("targetpkg"), service.endsWith("moveNode"));
            break;
        case "wm.server.ns.dependency:copyNodes":
        case "wm.server.ns.dependency:moveNodes":
            for (IData d : in.getAsIDataArray("nodes")) {
                IDataMap m = new IDataMap(d);
                copy(m.getAsString("sourceNSName"), m.getAsString("targetNSName"), m.getAsString("targetPackage"), service.endsWith("moveNodes"));
            }
            break;
        case "wm.server.ns:getNodes":
            List<String> types = in.getAsStringArray("types") == null ? null : Arrays.asList(in.getAsStringArray("types"));
            List<IData> found = new ArrayList<IData>();
            for (IData d : nodes.values()) {
                IDataMap node = new IDataMap(d);
                NSName n = NSName.create(node.getAsString("node_nsName"));
                NSName parent = n.isInterface() ? n.getParent() : n.getInterfaceNSName();
                if (Objects.equals(name, parent == null ? null : parent.getFullName()) && (pkg == null || pkg.equals(node.getAsString("node_pkg")))
                        && (types == null || types.contains(node.getAsString("node_type"))))
                    found.add(!Boolean.parseBoolean(in.getAsString("stubs")) ? d : IDataFactory.create(new Object[][] {
                        {"node_type", node.get("node_type")}, {"node_subtype", node.get("node_subtype")},
                        {"node_nsName", node.get("node_nsName")}, {"node_pkg", node.get("node_pkg")}}));
            }
            out.put("nodes", found.toArray(new IData[0]));
            break;
        case "wm.server.ns:touchNode":
            // no use times are kept here, so only a missing node shows
            under(name);
            break;
        case "wm.server.ns:exportNode":
            out.put("zipdata", zip(under(in.getAsString("nodename")), in.getAsString("pkgname")));
            break;
        case "wm.server.ns:exportPackage":
            if (!packages.containsKey(in.getAsString("pkgname")))
                throw new IllegalArgumentException("no such package " + in.getAsString("pkgname"));
            out.put("zipdata", zip(new ArrayList<String>(nodes.keySet()), in.getAsString("pkgname")));
            break;
        case "wm.server.ns:getSupportedDataTypes":
            out.put("dataTypes", JavaWrapperType.getNames());
            break;
        case "wm.server.packages:packageList":
            List<IData> list = new ArrayList<IData>();
            packages.forEach((p, active) -> list.add(new IDataMap("name", p, "enabled", active.toString()).getIData()));
            out.put("packages", list.toArray(new IData[0]));
            break;
        case "wm.server.packages:packageCreate":
            if (packages.putIfAbsent(pkg, false) != null)
                throw new IllegalArgumentException("package " + pkg + " exists");
            break;
        case "wm.server.packages:packageActivate":
            if (packages.replace(pkg, true) == null)
                throw new IllegalArgumentException("no such package " + pkg);
            break;
        default:
            throw new IllegalArgumentException("no such service " + service);
        }
        return out.getIData();
    }

    private void make(IData node)
    {
        String name = new IDataMap(node).getAsString("node_nsName");
        if (nodes.putIfAbsent(name, node) != null)
            throw new IllegalArgumentException("node " + name + " exists");
    }

    /** The node of that name and every node under it; refused when there is no such node. */
    private List<String> under(String name)
    {
        if (!nodes.containsKey(name))
            throw new IllegalArgumentException("no such node " + name);
        List<String> out = new ArrayList<String>();
        for (String n : nodes.keySet())
            if (n.equals(name) || n.startsWith(name + ".") || n.startsWith(name + ":"))
                out.add(n);
        return out;
    }

    private void delete(String name, boolean cascade)
    {
        List<String> all = under(name);
        if (all.size() > 1 && !cascade)
            throw new IllegalArgumentException("folder " + name + " is not empty");
        nodes.keySet().removeAll(all);
    }

    /** Copies (or moves) the node and what is under it to the target name, into pkg when given. */
    private void copy(String source, String target, String pkg, boolean move)
    {
        List<String> all = under(source);
        for (String n : all)
            if (nodes.containsKey(target + n.substring(source.length())))
                throw new IllegalArgumentException("node " + target + n.substring(source.length()) + " exists");
        for (String n : all) {
            String to = target + n.substring(source.length());
            IDataMap node = new IDataMap(IDataUtil.clone(move ? nodes.remove(n) : nodes.get(n)));
            node.put("node_nsName", to);
            if (pkg != null)
                node.put("node_pkg", pkg);
            nodes.put(to, node.getIData());
        }
    }

    /** The named nodes of that package (of any package when null) as a zip of node.ndf entries. */
    private byte[] zip(List<String> names, String pkg)
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            for (String n : names) {
                if (pkg != null && !pkg.equals(new IDataMap(nodes.get(n)).getAsString("node_pkg")))
                    continue;
                zip.putNextEntry(new ZipEntry("ns/" + n.replace('.', '/').replace(':', '/') + "/node.ndf"));
                new IDataXMLCoder().encode(zip, nodes.get(n));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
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
