package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

import org.junit.jupiter.api.Test;

/**
 * JSON invocation through JSONClient against the server stand-in (job C2).
 */
class JSONClientTest
{
    @Test
    void jsonClientInvokesWithTheCsrfTokenOfTheSession() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            // The connect reply hands out t1, and the first call must send it back.
            IDataUtil.put(server.connectReply.getCursor(), "$secureCSRFToken", "t1");
            String[] seenToken = new String[1];
            server.on("test.math:add", in -> {
                seenToken[0] = IDataUtil.getString(in.getCursor(), "secureCSRFToken");
                IData out = ContextTest.add(in);
                // The reply switches the token to t2, and the next call must send that one.
                IDataUtil.put(out.getCursor(), "$secureCSRFToken", "t2");
                return out;
            });
            JSONClient client = new JSONClient();
            client.connect(server.hostPort(), "admin", "manage");
            String out = client.invoke("test.math", "add", "{\"a\":\"2\",\"b\":\"3\"}");
            assertEquals("t1", seenToken[0]);
            assertTrue(out.contains("\"sum\"") && out.contains("\"5\""), out);
            // The token is removed from the JSON text returned to the caller.
            assertFalse(out.contains("secureCSRFToken"), out);
            client.invoke("test.math", "add", "{\"a\":\"1\",\"b\":\"1\"}");
            assertEquals("t2", seenToken[0]);
            client.disconnect();
        }
    }
}
