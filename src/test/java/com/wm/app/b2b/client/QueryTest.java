package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * Browsing and editing the server's namespace through Query over NSQuery, against the server
 * stand-in's own namespace (job C3).
 */
class QueryTest
{
    @Test
    void queryBrowsesAndEditsTheServersNamespace() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            Context ctx = new Context();
            ctx.connect(server.hostPort(), "admin", "manage");
            Query query = ctx.getQuery();
            NSPackage pkg = query.createPackage("Demo");
            // The package is activated before it is listed.
            query.activatePackage("Demo");
            assertEquals("Demo", query.getAllPackages()[0].getName());
            NSInterface folder = query.createInterface(pkg, NSName.create("demo"));
            // makeNode saves the folder on the server. Until then it exists only locally.
            query.makeNode(folder);
            NSService svc = query.createService(pkg, NSName.create("demo:hello"), NSServiceType.create(NSServiceType.SVC_FLOW, null));
            assertTrue(query.nodeExists(NSName.create("demo:hello")));
            assertFalse(query.nodeExists(NSName.create("demo:nothing")));
            // Drops cached nodes so that the root listing is read from the server again.
            query.clearCache();
            NSNode[] top = query.getRootNode().getNodes();
            assertEquals("demo", top[0].getNSName().getFullName());
            NSNode hello = ((NSInterface) top[0]).getNodes()[0];
            assertEquals("demo:hello", hello.getNSName().getFullName());
            assertEquals("Demo", hello.getPackage().getName());
            assertEquals("service", query.getNode(NSName.create("demo:hello")).getNodeTypeObj().getType());

            // Copying the folder takes its service along, which gives copy:hello.
            query.copyNode(folder, pkg, NSName.create("copy"));
            assertTrue(query.nodeExists(NSName.create("copy:hello")));
            // The service is moved into the copy folder as copy:moved, so demo:hello disappears.
            query.moveNode(svc, pkg, NSName.create("copy:moved"), false);
            assertFalse(query.nodeExists(NSName.create("demo:hello")));
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(query.exportPackage(pkg)))) {
                // After the copy and move, the export's first zip entry is the copy folder's
                // node.ndf.
                assertEquals("ns/copy/node.ndf", zip.getNextEntry().getName());
            }
            // Deleting with true removes the folder together with its contents.
            query.deleteNode(query.getNode(NSName.create("copy")), true);
            assertFalse(query.nodeExists(NSName.create("copy:moved")));
            // The supported types are Java class names.
            assertTrue(query.getSupportedDataTypes().contains("java.util.Date"));
            ctx.disconnect();
        }
    }

    @Test
    void aTakenNameASecondPackageAndDeletingAFullFolderAreRefused() throws Exception
    {
        try (ServerStandIn server = new ServerStandIn()) {
            Context ctx = new Context();
            ctx.connect(server.hostPort(), "admin", "manage");
            Query query = ctx.getQuery();
            NSPackage pkg = query.createPackage("Demo");
            NSInterface folder = query.createInterface(pkg, NSName.create("demo"));
            query.makeNode(folder);
            query.createService(pkg, NSName.create("demo:hello"), NSServiceType.create(NSServiceType.SVC_FLOW, null));
            // A node name that is already taken is refused, even for the same folder.
            assertEquals("node demo exists", assertThrows(ServiceException.class, () -> query.makeNode(folder)).getMessage());
            assertEquals("package Demo exists", assertThrows(ServiceException.class, () -> query.createPackage("Demo")).getMessage());
            // Deleting with false refuses a folder that still has contents.
            assertEquals("folder demo is not empty", assertThrows(ServiceException.class, () -> query.deleteNode(folder, false)).getMessage());
            // The refused delete leaves the service in place.
            assertTrue(query.nodeExists(NSName.create("demo:hello")));
            ctx.disconnect();
        }
    }
}
