/*
 * Builds the test stores once per JVM: it generates two EC key pairs with the JDK's keytool into
 * PKCS12 files, reads their certificates back, writes two JKS trust stores, and registers ks1, ts1
 * and tsOld with the ISKeyStoreManager singleton. The public static fields expose the temp
 * directory, the server store file and both certificates for assertions. All stores and keys use
 * PW.
 */
package com.wm.security.keystore;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Key stores made at test time with keytool and the KeyStore API, registered once with the
 * process-wide ISKeyStoreManager:
 * ks1 (server.p12): key "ssos", CN=localhost, SAN localhost, *.example.com, 127.0.0.1, critical
 * EKU serverAuth, expiring in 10 days; ts1: its certificate and the expired "old" certificate
 * (CN=host.test, critical EKU clientAuth, no SAN); tsOld: the "old" certificate only.
 */
public final class TestKeyStores {

	/**
	 * Used as the store password, the key password and the password in storeData.
	 */
	public static final String PW = "changeit";
	/**
	 * Non-null marks init as done; it is set only after every registration succeeds, so a call
	 * that threw leaves it null.
	 */
	public static File dir;
	public static File serverKs;
	public static X509Certificate serverCert;
	public static X509Certificate oldCert;

	private TestKeyStores() {
	}

	/**
	 * synchronized together with the dir check makes the setup run once even when several test
	 * classes call it.
	 */
	public static synchronized void init() throws Exception {
		if (dir != null)
			return;
		File d = Files.createTempDirectory("secstore").toFile();
		// Set before the manager is used, so its saved config files, such as ks1_ks_config.xml,
		// land in d/config, where ISKeyStoreManagerTest looks for them.
		System.setProperty("watt.security.keyStore.configDir", new File(d, "config").getPath());
		serverKs = new File(d, "server.p12");
		File oldKs = new File(d, "old.p12");
		// The validity of 10 days starts now, which the expiry test relies on.
		keytool("-alias", "ssos", "-dname", "CN=localhost, OU=Dev, O=Acme, C=US", "-validity", "10",
				"-ext", "SAN=dns:localhost,dns:*.example.com,ip:127.0.0.1", "-ext", "EKU:critical=serverAuth",
				"-keystore", serverKs.getPath());
		// It starts 30 days back and is valid for 5, so it expired about 25 days before the run.
		keytool("-alias", "old", "-dname", "CN=host.test", "-startdate", "-30d", "-validity", "5",
				"-ext", "EKU:critical=clientAuth", "-keystore", oldKs.getPath());
		serverCert = (X509Certificate) load(serverKs, "PKCS12").getCertificate("ssos");
		oldCert = (X509Certificate) load(oldKs, "PKCS12").getCertificate("old");
		// ts1 holds both certificates, and tsOld holds only the old one.
		File ts1 = trustStore(new File(d, "ts1.jks"), serverCert, oldCert);
		File tsOld = trustStore(new File(d, "tsold.jks"), oldCert);

		ISKeyStoreManager mgr = ISKeyStoreManager.getInstance();
		// ks1 is the only store registered with a key alias.
		mgr.createKeyStore(storeData("ks1", serverKs, "PKCS12", "ssos"));
		mgr.createTrustStore(storeData("ts1", ts1, "JKS", null));
		mgr.createTrustStore(storeData("tsOld", tsOld, "JKS", null));
		dir = d;
	}

	/** The input of ISKeyStoreManager.createKeyStore/createTrustStore; keyAlias may be null. */
	public static IData storeData(String name, File location, String type, String keyAlias) {
		IData data = IDataFactory.create();
		IDataUtil.put(data.getCursor(), "keyStoreName", name);
		IDataUtil.put(data.getCursor(), "keyStoreType", type);
		IDataUtil.put(data.getCursor(), "keyStoreLocation", location.getPath());
		IDataUtil.put(data.getCursor(), "keyStorePasswordChanged", "true");
		IDataUtil.put(data.getCursor(), "keyStorePassword", PW);
		// A null alias leaves out the whole alias block, which gives a store with no configured
		// key alias.
		if (keyAlias != null) {
			IData aliases = IDataFactory.create();
			// Parallel arrays: the alias and its password share index 0.
			IDataUtil.put(aliases.getCursor(), "keyAliases", new String[] { keyAlias });
			IDataUtil.put(aliases.getCursor(), "keyPasswords", new String[] { PW });
			IDataUtil.put(data.getCursor(), "keyAliasesAndKeyPasswords", aliases);
		}
		return data;
	}

	private static void keytool(String... args) throws Exception {
		// The command uses keytool from java.home of the running JDK, with an EC secp256r1 key in
		// a PKCS12 store and PW for store and key; the caller's alias, name, validity, extension
		// and path options are appended.
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
				new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "EC",
				"-groupname", "secp256r1", "-storetype", "PKCS12", "-storepass", PW, "-keypass", PW));
		cmd.addAll(java.util.Arrays.asList(args));
		// stderr is merged into stdout, so one read drains both, and reading before waitFor keeps
		// a full pipe from blocking keytool.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// A non-zero exit fails with keytool's own output in the message.
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + out);
	}

	private static KeyStore load(File f, String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, PW.toCharArray());
		}
		return ks;
	}

	private static File trustStore(File f, X509Certificate... certs) throws Exception {
		KeyStore ts = KeyStore.getInstance("JKS");
		// load(null, null) starts an empty store.
		ts.load(null, null);
		for (X509Certificate c : certs)
			ts.setCertificateEntry(c.getSubjectX500Principal().getName().replaceAll("\\W", ""), c);
		try (OutputStream out = new FileOutputStream(f)) {
			ts.store(out, PW.toCharArray());
		}
		return f;
	}
}
