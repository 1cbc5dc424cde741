/*
 * Holds the OpenAPI info block (title, version, terms of service and optional contact and license)
 * and converts it to and from IData. The field constructors reject a null title or version with a
 * ServiceException, while the IData constructor applies no such check. getAsData writes the string
 * fields even when null, but adds contact and license only when set, each as nested IData from its
 * own getAsData.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

/**
 * The object provides metadata about the API. The metadata MAY be used by the
 * clients if needed, and MAY be presented in editing or documentation
 * generation tools for convenience.
 *
 */
public class Info extends BaseModel {

	public static final String KEY = "info";
	private static final String TITLE_KEY = "title";
	private static final String TERMOFSERVICE_KEY = "termsOfService";
	private static final String VERSION_KEY = "version";

	private String title = null;
	private String termsOfService = null;
	private Contact contact = null;
	private License license = null;
	private String version = null;
	
	/**
	 * Constructor taking the mandatory fields for info
	 */
	public Info(String title, String version) throws ServiceException {
		this(title, version, null, null, null);
	}
	/**
	 * Constructor taking params that can be used to populate the Info instance
	 */
	public Info(String title, String version,
			String termsOfService, Contact contact, License license) throws ServiceException {
		super();
		this.contact = contact;
		this.title = title;
		this.termsOfService = termsOfService;
		this.license = license;
		this.version = version;

		// Only null is rejected; empty strings pass. Message key 101 gets "Info" as its argument,
		// the same key License uses.
		if(this.title == null || this.version == null){
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"Info"});
		}
	}
	/**
	 * Constructor taking an IData
	 */
	public Info(IData iData) {
		this.setFromData(iData);
	}
	
	/**
	 * For doing reverse transformation - converting Info pojo into IData
	 */
	public IData getAsData(){
		// Starts from the base model's IData, so inherited entries come first and these keys are
		// appended after them.
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();

		cursor.insertAfter(TITLE_KEY, this.title);
		cursor.insertAfter(TERMOFSERVICE_KEY, this.termsOfService);
		cursor.insertAfter(VERSION_KEY, this.version);

		if(this.contact != null){
			cursor.insertAfter("contact", this.contact.getAsData());
		}

		if(this.license != null){
			cursor.insertAfter(License.KEY, this.license.getAsData());
		}

		return iData;
	}

	public void setFromData(IData iData) {
		// A null IData leaves every field as it was, so new Info(null) keeps all fields null.
		if(iData == null)
			return;
		super.setFromData(iData);
		this.title = IDataUtil.getString(iData.getCursor(), TITLE_KEY);
		this.termsOfService = IDataUtil.getString(iData.getCursor(), TERMOFSERVICE_KEY);
		this.version = IDataUtil.getString(iData.getCursor(), VERSION_KEY);

		// Contact and license are replaced only when their key holds an IData; when the key is
		// absent, values already set on this object are kept, unlike the string fields, which are
		// reassigned on every call.
		if(IDataUtil.getIData(iData.getCursor(), "contact") != null)
			this.contact = new Contact(IDataUtil.getIData(iData.getCursor(), "contact"));
		if(IDataUtil.getIData(iData.getCursor(), License.KEY) != null)
			this.license = new License(IDataUtil.getIData(iData.getCursor(), License.KEY));

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTermsOfService() {
		return termsOfService;
	}

	public void setTermsOfService(String termsOfService) {
		this.termsOfService = termsOfService;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
