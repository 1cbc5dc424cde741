/*
 * Starts one loopback TLS server for the whole class, using key store ks1 and trust store ts1.
 * Each client socket is then opened through the same factory with a chosen trust store, to test
 * the handshake, the host name check and trust store chaining. A daemon thread answers every
 * single byte with that byte plus one, so a client that writes 41 and reads 42 has completed a
 * full round trip. Both verification properties are switched on before the server starts and set
 * to null in the teardown. One test switches host name checking to log mode and sets it back to
 * true in a finally block.
 */
package com.wm.ext.jsse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.security.keystore.TestKeyStores;
import com.wm.util.Config;
import com.wm.util.Debug;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K3 TLS server and client sockets from the registered stores, with host name and key purpose checks. */
class JSSESecureSocketFactoryTest {

	static ServerSocket server;

	@BeforeAll
	static void startServer() throws Exception {
		TestKeyStores.init();
		Config.setProperty("watt.net.ssl.client.hostnameverification", "true");
		Config.setProperty("watt.security.ssl.keypurposeverification", "true");
		Values ctx = new Values();
		ctx.put("keyStore", "ks1");
		ctx.put("alias", "ssos");
		ctx.put("trustStore", "ts1");
		// Port 0 lets the system pick a free port, which clients read back through getLocalPort; 5
		// is the backlog of pending connections.
		server = new JSSESecureSocketFactory(ctx).createServerSocket(0, 5, InetAddress.getLoopbackAddress(), ctx);
		Thread t = new Thread(() -> {
			// The loop ends only once the server is closed: accept then throws, the exception is
			// swallowed, and isClosed stops the loop.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					// Reads exactly one byte and replies with one byte; a client that never writes
					// would hold this thread until the socket closes.
					int b = s.getInputStream().read();
					s.getOutputStream().write(b + 1);
				} catch (IOException e) {
					// handshake refused by the client, or the server closed
				}
			}
		});
		// Daemon, so a thread blocked in accept cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		// Undoes the two settings made in startServer by setting them to null.
		Config.setProperty("watt.net.ssl.client.hostnameverification", null);
		Config.setProperty("watt.security.ssl.keypurposeverification", null);
	}

	/**
	 * The context holds only a trust store, and the host name given is localhost, the name the
	 * server certificate is checked against.
	 */
	private static Socket connect(String trustStore) throws IOException {
		Values ctx = new Values();
		ctx.put("trustStore", trustStore);
		return new JSSESecureSocketFactory(ctx).createSocket("localhost", server.getLocalPort(), ctx);
	}

	@Test
	void clientTrustingTheServerTalksToIt() throws Exception {
		try (Socket s = connect("ts1")) {
			s.getOutputStream().write(41);
			assertEquals(42, s.getInputStream().read());
		}
	}

	@Test
	void mismatchedHostIsRefusedOrLogged() throws Exception {
		try (Socket s = connect("ts1")) {
			// The handshake has already succeeded; calling the extended check again with a
			// different expected host forces the mismatch, which throws in true mode.
			IOException e = assertThrows(IOException.class, () -> JSSEUtils.extendedCertificateValidations(s, "other.test"));
			assertTrue(e.getMessage().contains("'localhost' but the host is 'other.test'"), e.getMessage());
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			// Debug output goes to a buffer so the line written in log mode can be asserted.
			Debug.dbg.setLogStream(sink);
			Config.setProperty("watt.net.ssl.client.hostnameverification", "log");
			try {
				// In log mode the same mismatch does not throw; the failure is written to the
				// debug log instead.
				JSSEUtils.extendedCertificateValidations(s, "other.test");
			} finally {
				Config.setProperty("watt.net.ssl.client.hostnameverification", "true");
				Debug.dbg.setLogStream(System.out);
			}
			assertTrue(sink.toString().contains("Host name verification failed"), sink.toString());
		}
	}

	@Test
	void plainSocketFailsTheHostCheck() throws Exception {
		try (Socket s = new Socket()) {
			// An unconnected plain socket has no TLS session, so the check fails even for the
			// matching host name.
			IOException e = assertThrows(IOException.class, () -> JSSEUtils.extendedCertificateValidations(s, "localhost"));
			assertTrue(e.getMessage().contains("Host name verification failed"), e.getMessage());
		}
	}

	@Test
	void trustStoreWithASecondaryStillTrustsItsOwnCertificates() throws Exception {
		// Registers tsPlus over the same ts1.jks file with tsOld as its secondary store; the
		// connection must still succeed through ts1's own certificates.
		com.wm.data.IData data = TestKeyStores.storeData("tsPlus", new java.io.File(TestKeyStores.dir, "ts1.jks"), "JKS", null);
		com.wm.data.IDataUtil.put(data.getCursor(), "secondaryTS", "tsOld");
		com.wm.security.keystore.ISKeyStoreManager.getInstance().createTrustStore(data);
		try (Socket s = connect("tsPlus")) {
			s.getOutputStream().write(41);
			assertEquals(42, s.getInputStream().read());
		}
	}

	@Test
	void clientNotTrustingTheServerIsRefused() {
		// The handshake is refused with trust store tsOld; the exception may come from
		// createSocket itself, and close is reached only if it does not.
		assertThrows(IOException.class, () -> connect("tsOld").close());
	}
}
