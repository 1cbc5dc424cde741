package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import org.junit.jupiter.api.Test;

/**
 * Browsing the server's namespace through Query over NSQuery, against the server stand-in
 * (job C3).
 */
class QueryTest
{
    @Test
    void queryAsksTheServerAboutNodesAndPackages() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            server.on("wm.server.ns:getNodes", in -> IDataFactory.create());
            server.on("wm.server.ns:nodeExists", in -> {
                IData out = IDataFactory.create();
                boolean known = "pub.flow:debugLog".equals(IDataUtil.getString(in.getCursor(), "service"));
                IDataUtil.put(out.getCursor(), "status", Boolean.toString(known));
                return out;
            });
            server.on("wm.server.packages:packageList", in -> {
                IData pkg = IDataFactory.create();
                IDataUtil.put(pkg.getCursor(), "name", "WmPublic");
                IData out = IDataFactory.create();
                IDataUtil.put(out.getCursor(), "packages", new IData[] { pkg });
                return out;
            });
            Context ctx = new Context();
            ctx.connect(server.hostPort(), "admin", "manage");
            Query query = ctx.getQuery();
            assertTrue(query.nodeExists(NSName.create("pub.flow:debugLog")));
            assertFalse(query.nodeExists(NSName.create("pub.flow:nothing")));
            assertEquals("WmPublic", query.getAllPackages()[0].getName());
            ctx.disconnect();
        }
    }
}
