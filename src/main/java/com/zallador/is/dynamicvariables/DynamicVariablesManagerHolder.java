/*
 * Holds one shared dynamic-variables manager and one encryptor in static fields; both stay null
 * until their setters run, and DynamicVariablesHelper treats a null manager as having no
 * variables.
 */
package com.zallador.is.dynamicvariables;

public class DynamicVariablesManagerHolder {

	private static IDynamicVariablesManager instance;

	private static IDynamicVariablesEncryptor encryptor;

	public static IDynamicVariablesManager getDynamicVariablesManager() { return instance; }

	public static void setDynamicVariablesManager(IDynamicVariablesManager manager) { instance = manager; }

	public static IDynamicVariablesEncryptor getDynamicVariablesEncryptor() { return encryptor; }

	public static void setDynamicVariablesEncryptor(IDynamicVariablesEncryptor encryptor) { DynamicVariablesManagerHolder.encryptor = encryptor; }

}
