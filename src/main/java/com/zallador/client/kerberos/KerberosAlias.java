/*
 * Carries the settings of one named Kerberos alias and converts them to and from an IData document
 * through IDataCodable. setIData reads each value under a fixed key, and getIData writes the same
 * keys in the same order. A document made by getIData therefore restores every field when it is
 * passed back to setIData. The IData constructor delegates to setIData, so both construction paths
 * fill the fields the same way.
 */
package com.zallador.client.kerberos;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

public class KerberosAlias implements IDataCodable{

	private String krbAliasName;
	private String jaasContext;
	private String principalName;
	private String principalPassword;
	private String servicePrincipalName;
	private String servicePrincipalNameFormat;
	
	/**
	 * The document must be non-null, because setIData calls getCursor on it right away.
	 */
	public KerberosAlias(IData krbAlias) {
		setIData(krbAlias);
	}
	
	public KerberosAlias(String krbAliasName,
						String jaasContext,
						String principalName,
						String principalPassword,
						String servicePrincipalName,
						String servicePrincipalNameFormat){
		
		this.krbAliasName = krbAliasName;
		this.jaasContext = jaasContext;
		this.principalName = principalName;
		this.principalPassword = principalPassword;
		this.servicePrincipalName = servicePrincipalName;
		this.servicePrincipalNameFormat = servicePrincipalNameFormat;
		
	}
	
	public String getKrbAliasName() {
		return krbAliasName;
	}

	public void setKrbAliasName(String krbAliasName) {
		this.krbAliasName = krbAliasName;
	}

	public String getJaasContext() {
		return jaasContext;
	}

	public void setJaasContext(String jaasContext) {
		this.jaasContext = jaasContext;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getPrincipalPassword() {
		return principalPassword;
	}

	public void setPrincipalPassword(String principalPassword) {
		this.principalPassword = principalPassword;
	}

	public String getServicePrincipalName() {
		return servicePrincipalName;
	}

	public void setServicePrincipalName(String servicePrincipalName) {
		this.servicePrincipalName = servicePrincipalName;
	}

	public String getServicePrincipalNameFormat() {
		return servicePrincipalNameFormat;
	}

	public void setServicePrincipalNameFormat(String servicePrincipalNameFormat) {
		this.servicePrincipalNameFormat = servicePrincipalNameFormat;
	}


	@Override
	public void setIData(IData idata) {
		IDataCursor idc = idata.getCursor();
		
		// These keys must stay identical to the ones getIData inserts, or a round trip drops the
		// field whose key differs.
		setKrbAliasName(IDataUtil.getString(idc, "KrbAliasName"));
		setJaasContext(IDataUtil.getString(idc, "JaasContext"));
		setPrincipalName(IDataUtil.getString(idc, "PrincipalName"));
		setPrincipalPassword(IDataUtil.getString(idc, "PrincipalPassword"));
		setServicePrincipalName(IDataUtil.getString(idc, "ServicePrincipalName"));
		setServicePrincipalNameFormat((IDataUtil.getString(idc, "ServicePrincipalNameFormat")));

		// The cursor is released only after all six values have been read into the fields.
		idc.destroy();
		
	}

	@Override
	public IData getIData() {
		// A new document is built on each call, so later edits to the returned IData do not reach
		// this object.
		IData krbAlias = IDataFactory.create();
		IDataCursor idc = krbAlias.getCursor();
		
		// Each insertAfter places its pair behind the previous one, so the document ends up with
		// the keys in the order shown.
		idc.insertAfter("KrbAliasName", krbAliasName);
		idc.insertAfter("JaasContext", jaasContext);
		idc.insertAfter("PrincipalName", principalName);
		idc.insertAfter("PrincipalPassword", principalPassword);
		idc.insertAfter("ServicePrincipalName", servicePrincipalName);
		idc.insertAfter("ServicePrincipalNameFormat", servicePrincipalNameFormat);
		
		idc.destroy();
		
		return krbAlias;
	}

}
