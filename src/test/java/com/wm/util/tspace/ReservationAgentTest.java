/*
 * Verifies that IOUtil.copyStream puts content above the large-data threshold into a temporary
 * directory and returns a stream that holds a reservation on it. The file is deleted only once
 * every reference is removed and the streams are closed. A configured size limit for that space
 * makes the copy fail with an IOException. Both tests share static Config settings and a system
 * property, which are cleared after all tests run.
 */
package com.wm.util.tspace;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Config;
import com.zallador.is.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Temporary space for large content copied by IOUtil.copyStream. */
class ReservationAgentTest {

	@BeforeAll
	static void small() {
		// The threshold is set to 100 bytes, so the 60000- and 100000-byte inputs below count as
		// large.
		System.setProperty("watt.server.mime.largeDataThreshold", "100");
	}

	@AfterAll
	static void reset() {
		Config.setProperty("watt.server.tspace.location", null);
		Config.setProperty("watt.server.tspace.max", null);
		System.clearProperty("watt.server.mime.largeDataThreshold");
	}

	@Test
	void largeContentGoesToTspaceUntilReleased() throws Exception {
		File dir = Files.createTempDirectory("tspace").toFile();
		Config.setProperty("watt.server.tspace.location", dir.getPath());
		byte[] data = new byte[100000];
		// A nonzero last byte lets the comparison below catch a copy that was cut short.
		data[99999] = 7;
		InputStream copy = IOUtil.copyStream(new ByteArrayInputStream(data));
		Reservation r = ((ReservationInputStream) copy).getReservation();
		// Copying the reservation stream again adds no file; the count below stays at one, so the
		// second stream shares the same reservation.
		InputStream second = IOUtil.copyStream(copy);
		assertArrayEquals(data, copy.readAllBytes());
		assertArrayEquals(data, second.readAllBytes());
		assertEquals(1, dir.list().length);

		// Two references must be removed, one for each stream.
		r.removeReference();
		// After only one removal the release is refused.
		assertFalse(r.releaseResource(), "one stream still refers to it");
		r.removeReference();
		copy.close();
		second.close();
		// The release succeeds only after both removals and both closes, and then the directory is
		// empty.
		assertTrue(r.releaseResource());
		assertEquals(0, dir.list().length);
	}

	@Test
	void tspaceLimitIsKept() throws Exception {
		Config.setProperty("watt.server.tspace.location", Files.createTempDirectory("tspace").toString());
		// The limit of 50000 bytes is below the 60000-byte input, so the copy must be refused.
		Config.setProperty("watt.server.tspace.max", "50000");
		try {
			IOException e = assertThrows(IOException.class, () -> IOUtil.copyStream(new ByteArrayInputStream(new byte[60000])));
			assertEquals("Not enough storage space in tspace.", e.getMessage());
		} finally {
			// The limit is cleared in finally so that no later copy is held to it.
			Config.setProperty("watt.server.tspace.max", null);
		}
	}
}
