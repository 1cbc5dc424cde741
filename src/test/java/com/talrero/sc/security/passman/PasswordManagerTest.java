package com.talrero.sc.security.passman;

import static org.junit.jupiter.api.Assertions.*;

import com.talrero.sc.WmSecureString;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Passwords by handle, kept encrypted across restarts. */
class PasswordManagerTest {

	@Test
	void passwordsSurviveARestartEncrypted() throws Exception {
		File store = new File(Files.createTempDirectory("pm").toFile(), "passwords.dat");
		PasswordManager pm = new PasswordManager(store);
		pm.storePassword("wm.security.keystore.ks1", new WmSecureString("s3cr3t-pw"));
		// Erasing a retrieved copy must leave the stored password intact for the next retrieval.
		pm.retrievePassword("wm.security.keystore.ks1").erase();
		assertEquals("s3cr3t-pw", pm.retrievePassword("wm.security.keystore.ks1").toString());
		// ISO-8859-1 maps every byte to one char, so any plaintext in the file would show up here.
		assertFalse(new String(Files.readAllBytes(store.toPath()), "ISO-8859-1").contains("s3cr3t"));

		PasswordManager restarted = new PasswordManager(store);
		assertEquals("s3cr3t-pw", restarted.retrievePassword("wm.security.keystore.ks1").toString());
		assertTrue(restarted.removePassword("wm.security.keystore.ks1"));
		// The second remove finds nothing and returns false.
		assertFalse(restarted.removePassword("wm.security.keystore.ks1"));
		assertNull(new PasswordManager(store).retrievePassword("wm.security.keystore.ks1"));

		// Without the key file beside it, the store cannot be opened.
		new File(store.getPath() + ".key").delete();
		assertThrows(com.wm.passman.PasswordManagerException.class, () -> new PasswordManager(store));
	}
}
