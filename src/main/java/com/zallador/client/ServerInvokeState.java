/*
 * Holds per-invocation context strings, such as tenant, stage and user, and binds each newly
 * constructed instance to the current thread. getCurrentState returns the latest instance built on
 * this thread, or one inherited from the parent thread, and null if neither exists.
 */
package com.zallador.client;

public class ServerInvokeState {

	/**
	 * Child threads created after a set start with the parent's reference to the same object, so
	 * later setter calls on either thread are seen by both.
	 */
	private static InheritableThreadLocal<ServerInvokeState> currentThreadState = new InheritableThreadLocal<ServerInvokeState>();
	
	private String tenantId;
	
	private String stage;
	
	private String envName;
	
	private String accountId;

	private String userName;
	
	private String realmUrls;

	/**
	 * All fields start null, but the instance still replaces any state already bound to this
	 * thread.
	 */
	public ServerInvokeState() {
		currentThreadState.set(this);
	}

	/**
	 * envName and accountId stay null here and can only be filled through their setters.
	 */
	public ServerInvokeState(String tenantId, String stage, String userName, String realmUrls) {
		this.tenantId = tenantId;
		this.stage = stage;
		this.userName = userName;
		this.realmUrls = realmUrls;
		currentThreadState.set(this);
	}

	public static ServerInvokeState getCurrentState() {
		return currentThreadState.get();
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getStage() {
		return stage;
	}

	public String getUserName() {
		return userName;
	}

	public String getRealmUrls() {
		return realmUrls;
	}

	public String getEnvName() {
		return envName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRealmUrls(String realmUrls) {
		this.realmUrls = realmUrls;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
