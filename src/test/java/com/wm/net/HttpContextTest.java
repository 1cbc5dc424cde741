/*
 * Starts one HTTP server on a free loopback port before all tests and points HttpContext, this
 * package's HttpURLConnection and the registry HTTP client at its handlers. Each context plays one
 * server behaviour: a redirect, a redirect to itself, a Basic-protected page that sets a cookie,
 * an echo with a chunked reply, a Digest challenge checked with MD5, and fixed 503 and 504
 * replies. The tests share the static server and base URL, and stop shuts the server after the
 * last test. Every handler closes its exchange, through reply or directly, which ends the
 * response.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.util.Values;
import com.zallador.client.registry.http.HttpClient;
import com.zallador.client.registry.http.HttpRequest;
import com.zallador.client.registry.http.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HTTP client (job C5) against a small web server on localhost: authentication, cookies,
 * redirects, chunked replies, digest authentication and the treatment of server errors.
 */
class HttpContextTest
{
    /**
     * Shared by all tests and stopped once in stop.
     */
    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws IOException
    {
        // Port 0 makes the system pick a free port, which is read back after start, and a backlog
        // of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/redir", ex -> {
            // The Location is relative, so the client must resolve it against the base URL and
            // keep the query; /secure then sees x=1.
            ex.getResponseHeaders().add("Location", "/secure?x=1");
            reply(ex, 302, "moved");
        });
        server.createContext("/loop", ex -> {
            // Points back to itself, so a client that follows redirects never reaches a final
            // answer and must give up.
            ex.getResponseHeaders().add("Location", "/loop");
            reply(ex, 302, "again");
        });
        server.createContext("/secure", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any Authorization header other than Basic for user:pass, including a missing one,
            // gets a 401 with a Basic challenge.
            String expected = "Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(auth)) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                reply(ex, 401, "no");
                return;
            }
            // The Cookie header is read before Set-Cookie is added, so a first visit reports
            // cookie=null and a later one reports the cookie set by the earlier reply.
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            ex.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
            reply(ex, 200, "hello " + ex.getRequestURI().getQuery() + " cookie=" + cookie);
        });
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Method, content type and body are joined by single spaces; with an empty body the
            // reply ends in a space, as the chunked-POST test expects.
            String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8);
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // The reply bytes are written only after the headers, and closing the exchange sends
            // the final chunk.
            ex.sendResponseHeaders(200, 0); // chunked reply
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.createContext("/digest", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Digest ")) {
                // Fixed nonce n1, qop auth and opaque o let the handler recompute the expected
                // digest below.
                ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"n1\", qop=\"auth\", opaque=\"o\"");
                reply(ex, 401, "challenge");
                return;
            }
            // The offset 7 skips the "Digest " prefix, which is seven characters long.
            Map<String, String> p = DigestAuthScheme.parseParams(auth.substring(7));
            // The user, realm and password here must match digestUser and digestPassword in
            // digestChallengeIsAnswered and the realm in the challenge.
            String ha1 = md5("dig:r:secret");
            String ha2 = md5("GET:" + p.get("uri"));
            // Follows the qop=auth form of HTTP Digest: MD5 of HA1, nonce, nc, cnonce, qop and HA2
            // joined by colons, with nc and cnonce taken from the client's header.
            String want = md5(ha1 + ":n1:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
            // The body is "digest ok" even on 403, so a test must check the status as well as the
            // body.
            reply(ex, want.equals(p.get("response")) && "o".equals(p.get("opaque")) ? 200 : 403, "digest ok");
        });
        server.createContext("/down", ex -> reply(ex, 503, "down"));
        server.createContext("/gateway", ex -> reply(ex, 504, "late"));
        // A cached pool runs each exchange on its own thread, so a handler waiting for a request
        // body does not hold up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop()
    {
        server.stop(0);
    }

    /**
     * Sends the exact byte length, so these replies carry a Content-Length instead of chunks.
     */
    static void reply(HttpExchange ex, int code, String body) throws IOException
    {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /**
     * Renders the 16-byte MD5 as 32 lowercase hex digits; the checked exception is wrapped so the
     * method can be called from handler lambdas.
     */
    static String md5(String s)
    {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void getFollowsRedirectWithAuthenticationAndKeepsCookies() throws IOException
    {
        // These credentials match the Basic header that /secure expects.
        HttpContext ctx = new HttpContext("user", "pass");
        ctx.setUseCookies(true);
        // The request goes through the 302 to /secure?x=1 and is answered with credentials; the
        // cookie is still null because none was stored yet.
        assertEquals("hello x=1 cookie=null", new String(ctx.get(base + "/redir").readAllBytes(), StandardCharsets.UTF_8));
        // The Set-Cookie from /secure was stored under the name visit.
        assertEquals("visit", ctx.getUserCookies().firstElement().name);
        ctx.disconnect();
        // the cookie of the first reply goes out with the next request
        assertEquals("hello x=1 cookie=visit=1", new String(ctx.get(base + "/secure?x=1").readAllBytes(), StandardCharsets.UTF_8));
        ctx.disconnect();
    }

    @Test
    void missingCredentialsFailWithAuthorizationRequired()
    {
        // Without credentials the 401 surfaces as an IOException whose message mentions
        // Authorization Required.
        IOException e = assertThrows(IOException.class, () -> new HttpContext().get(base + "/secure"));
        assertTrue(e.getMessage().contains("Authorization Required"), e.getMessage());
    }

    @Test
    void postSendsBodyAndReadsChunkedReply() throws IOException
    {
        HttpContext ctx = new HttpContext();
        // post sends the string as a form-encoded body, which the echo shows as the method, the
        // content type and the body.
        String reply = new String(ctx.post(base + "/echo", "a=1&b=2").readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("POST application/x-www-form-urlencoded a=1&b=2", reply);
        // The echo handler sends length 0, so the reply header must report chunked coding.
        assertTrue(ctx.getResponseHeader().isChunked());
        ctx.disconnect();
    }

    @Test
    void chunkedPostWithAnEmptyBodyIsEnded() throws IOException
    {
        // This is the package's own HttpURLConnection, not the java.net class.
        HttpURLConnection uc = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"));
        uc.setRequestMethod("POST");
        uc.setRequestProperty("Content-Type", "text/plain");
        uc.setRequestProperty("Transfer-Encoding", "chunked");
        // The output stream is opened but nothing is written, giving an empty chunked body.
        uc.getOutputStream();
        // without the terminating chunk the server waits for the rest of the body
        assertEquals("POST text/plain ", assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
                () -> new String(uc.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
        uc.disconnect();
    }

    @Test
    void registryClientSendsPutWithBytes() throws com.zallador.client.registry.http.HttpException
    {
        // The echo reply checked below shows this request goes out as PUT.
        HttpRequest req = new HttpRequest(1, base + "/echo");
        req.setRequestBody("{}".getBytes(StandardCharsets.UTF_8));
        req.setContentType("application/json");
        HttpResponse resp = HttpClient.sendRequest(req);
        assertEquals(200, resp.getResponseHeader().getResponseCode());
        assertEquals("PUT application/json {}", resp.getResponseBodyAsString());
    }

    @Test
    void digestChallengeIsAnswered() throws IOException
    {
        // These keys turn on Digest handling and give the user and password that the /digest
        // handler hashes.
        Values context = new Values();
        context.put("isDigestAuthentication", "true");
        context.put("digestUser", "dig");
        context.put("digestPassword", "secret");
        // The connection must answer the 401 challenge on its own before getInputStream returns
        // the "digest ok" body.
        HttpURLConnection uc = HttpURLConnection.getHttpURLConnection(new URL(base + "/digest"), context);
        assertEquals("digest ok", new String(uc.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(200, uc.getResponseCode());
        uc.disconnect();
    }

    @Test
    void serverErrorsAndRedirectLoopsFail() throws IOException
    {
        // A 503 is thrown as a NetException that still gives access to the error body through
        // getInputStream.
        NetException e = assertThrows(NetException.class, () -> HttpURLConnection.getHttpURLConnection(new URL(base + "/down")).getInputStream());
        assertEquals("down", new String(e.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // A 504 gets its own exception subtype.
        assertThrows(Net504Exception.class, () -> HttpURLConnection.getHttpURLConnection(new URL(base + "/gateway")).getInputStream());
        // The self-redirect ends in an exception instead of looping, and its message mentions
        // redirect.
        NetException loop = assertThrows(NetException.class, () -> HttpURLConnection.getHttpURLConnection(new URL(base + "/loop")).getInputStream());
        assertTrue(loop.getMessage().contains("redirect"), loop.getMessage());
    }
}
