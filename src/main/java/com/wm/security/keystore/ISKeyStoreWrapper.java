package com.wm.security.keystore;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreAccessorException;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;

import java.security.KeyStore;

/**
 * A key store or trust store as the server keeps it: the opened store, when it could be opened,
 * with the server's settings for it (ACL, HSM flag, secondary trust store, tenant package, config
 * file). A store that failed to open has no opened store and carries the error message instead.
 */
public class ISKeyStoreWrapper {

	/**
	 * Null marks a store that did not open. Every method that reads it checks for null first.
	 */
	private final KeyStoreWrapper wrapper;
	private TrustStoreConfig config;
	private String packageName;
	private String secondaryTS;
	private String errorMessage;
	private String acl;
	private boolean hsm;
	private SecurityConfigParams securityConfigParams;
	private String configFileName;

	/**
	 * @param wrapper the opened store, or null for a store that is not opened
	 */
	public ISKeyStoreWrapper(KeyStoreWrapper wrapper) {
		this.wrapper = wrapper;
		// For a store that did not open, config stays null until setConfig is called, so getName
		// and getProviderName return null until then.
		if (wrapper != null)
			this.config = wrapper.getConfig();
	}

	public TrustStoreConfig getConfig() {
		return config;
	}

	public void setConfig(TrustStoreConfig config) {
		this.config = config;
	}

	/**
	 * Name of the configured store, or null without a configuration.
	 */
	public String getName() {
		return config == null ? null : config.getName();
	}

	/**
	 * The opened store, or null when it is not opened.
	 */
	public KeyStore getKeyStore() {
		return wrapper == null ? null : wrapper.getKeyStore();
	}

	/**
	 * All aliases of the opened store; none when it is not opened.
	 */
	public String[] getAliases() {
		// An empty array rather than null, so callers can iterate without a check.
		return wrapper == null ? new String[0] : wrapper.getAliases();
	}

	/**
	 * The store password, or null when it is not opened or has no stored password.
	 */
	public WmSecureString getPassword() {
		return wrapper == null ? null : wrapper.getPassword();
	}

	public String getProviderName() {
		// Prefers the opened store's provider, then the configured provider name, and gives null
		// when neither is known.
		if (wrapper != null)
			return wrapper.getProviderName();
		return config == null ? null : config.getKeyStoreProviderName();
	}

	/**
	 * @throws KeyStoreAccessorException when the store is not opened, or the alias is not
	 * configured or has no stored password
	 */
	public WmSecureString lookupAliasPassword(String keyAlias) {
		// The message names the store and the reason it failed to open, when one was set, e.g.
		// "Store ks1 is not loaded: bad password". Without a configuration the name prints as
		// "null".
		if (wrapper == null)
			throw new KeyStoreAccessorException("Store " + getName() + " is not loaded"
					+ (errorMessage != null ? ": " + errorMessage : ""));
		return wrapper.lookupAliasPassword(keyAlias);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSecondaryTS() {
		return secondaryTS;
	}

	public void setSecondaryTS(String secondaryTS) {
		this.secondaryTS = secondaryTS;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public boolean isHsm() {
		return hsm;
	}

	public void setHsm(boolean hsm) {
		this.hsm = hsm;
	}

	public void setSecurityConfigParams(SecurityConfigParams securityConfigParams) {
		this.securityConfigParams = securityConfigParams;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}
}
