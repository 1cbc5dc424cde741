package com.talrero.sc.security.passman;

import com.talrero.sc.WmSecureString;
import com.wm.passman.PasswordManagerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps passwords under handles such as "wm.security.keystore.ks1", so that configuration files
 * name a handle and never the password itself. With a store file the passwords survive a restart:
 * the file is encrypted with AES/GCM under a random key kept in a sibling file ending in ".key".
 * Without one the passwords live in memory only.
 */
public class PasswordManager {

	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	/**
	 * Each value is a private copy owned by this map and is zeroed when it is replaced or removed.
	 */
	private final Map<String, char[]> passwords = new HashMap<String, char[]>();
	private final File storeFile;

	/**
	 * @param storeFile the encrypted store, created on the first store call; null keeps the
	 * passwords in memory only.
	 */
	public PasswordManager(File storeFile) {
		this.storeFile = storeFile;
		// A missing store file starts empty. A store file that exists must decrypt, or
		// construction fails.
		if (storeFile != null && storeFile.exists())
			load();
	}

	/**
	 * Stores a copy of the password under the handle, replacing any earlier one.
	 */
	public synchronized void storePassword(String handle, WmSecureString password) {
		// A null handle or password is ignored and nothing is saved.
		if (handle == null || password == null)
			return;
		// getChars hands over a copy, so the caller may erase its secret afterwards.
		char[] old = passwords.put(handle, password.getChars());
		if (old != null)
			Arrays.fill(old, '\0');
		// Every change rewrites the whole file. A failing save throws after the change in memory
		// has already been made.
		save();
	}

	/**
	 * Returns a fresh copy of the password stored under the handle, or null when there is none,
	 * so that a caller may erase what it gets.
	 */
	public synchronized WmSecureString retrievePassword(String handle) {
		char[] pw = handle == null ? null : passwords.get(handle);
		// WmSecureString clones the array, so erasing the result leaves the stored password
		// intact.
		return pw == null ? null : new WmSecureString(pw);
	}

	/**
	 * Removes the password stored under the handle; returns false when there was none.
	 */
	public synchronized boolean removePassword(String handle) {
		char[] old = handle == null ? null : passwords.remove(handle);
		if (old == null)
			return false;
		Arrays.fill(old, '\0');
		save();
		return true;
	}

	private void load() {
		try {
			// The file holds a 12-byte IV followed by the GCM ciphertext, whose last 16 bytes are
			// the 128-bit tag.
			byte[] data = Files.readAllBytes(storeFile.toPath());
			Cipher c = Cipher.getInstance(CIPHER);
			// Passing false means a missing key file fails here and no new key is made, since a
			// new key could not decrypt this file.
			c.init(Cipher.DECRYPT_MODE, key(false), new GCMParameterSpec(128, data, 0, IV_LENGTH));
			// GCM checks the tag, so a changed file or a wrong key throws instead of yielding bad
			// passwords.
			byte[] plain = c.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			Properties p = new Properties();
			p.load(new ByteArrayInputStream(plain));
			Arrays.fill(plain, (byte) 0);
			for (String handle : p.stringPropertyNames()) {
				// Values are Base64 of UTF-8, so any character survives the properties format. A
				// malformed value throws IllegalArgumentException, which is caught below.
				byte[] pw = Base64.getDecoder().decode(p.getProperty(handle));
				passwords.put(handle, new String(pw, StandardCharsets.UTF_8).toCharArray());
			}
		} catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
			throw new PasswordManagerException("Cannot read password store " + storeFile, e);
		}
	}

	private void save() {
		// With no store file the passwords stay in memory only.
		if (storeFile == null)
			return;
		try {
			Properties p = new Properties();
			for (Map.Entry<String, char[]> e : passwords.entrySet()) {
				byte[] pw = new String(e.getValue()).getBytes(StandardCharsets.UTF_8);
				p.setProperty(e.getKey(), Base64.getEncoder().encodeToString(pw));
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			p.store(bos, null);
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV is drawn for every save, because GCM must never reuse an IV under
			// the same key.
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.ENCRYPT_MODE, key(true), new GCMParameterSpec(128, iv));
			byte[] enc = c.doFinal(bos.toByteArray());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(iv);
			out.write(enc);
			// The new content goes to a sibling .tmp file that is then moved over the store, so a
			// failed write leaves the previous store in place.
			File tmp = new File(storeFile.getPath() + ".tmp");
			Files.write(tmp.toPath(), out.toByteArray());
			Files.move(tmp.toPath(), storeFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | GeneralSecurityException e) {
			throw new PasswordManagerException("Cannot write password store " + storeFile, e);
		}
	}

	/**
	 * Reads the store key, making a new random one when asked to and none exists yet.
	 */
	private SecretKeySpec key(boolean create) throws IOException {
		// For example, passwords.dat takes its key from passwords.dat.key.
		File keyFile = new File(storeFile.getPath() + ".key");
		if (!keyFile.exists()) {
			if (!create)
				throw new IOException("Missing key file " + keyFile);
			File dir = keyFile.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			// 32 random bytes give an AES-256 key.
			byte[] k = new byte[32];
			new SecureRandom().nextBytes(k);
			Files.write(keyFile.toPath(), k);
			// Read access is first removed for everyone and then given back to the owner alone.
			keyFile.setReadable(false, false);
			keyFile.setReadable(true, true);
		}
		return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
	}
}
