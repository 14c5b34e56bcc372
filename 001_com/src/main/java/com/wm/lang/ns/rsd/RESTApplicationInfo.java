/*
 * Holds the descriptive block of a REST API: title, description, version, terms, contact and
 * licence. The record constructor reads each of the nine keys into a field, and getIData writes
 * back only the fields that are set, so a field left unset comes back as a missing key. Starting
 * from the no-argument constructor, the setters fill the object one field at a time.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** What a REST API is: title, description, version, terms, contact and licence. */
public class RESTApplicationInfo {

	private String title;
	private String description;
	/**
	 * Stored under the key "appVersion" in the record.
	 */
	private String appVersion;
	private String termsOfService;
	private String contactName;
	private String contactUrl;
	private String contactEmail;
	private String licenseName;
	private String licenseUrl;

	/**
	 * Every field starts null, so getIData on a new object gives a record with no keys.
	 */
	public RESTApplicationInfo() {
	}

	/**
	 * A key missing from the record leaves its field null, the same state the no-argument
	 * constructor gives.
	 */
	public RESTApplicationInfo(IData data) {
		IDataMap map = new IDataMap(data);
		title = map.getAsString("title");
		description = map.getAsString("description");
		appVersion = map.getAsString("appVersion");
		termsOfService = map.getAsString("termsOfService");
		contactName = map.getAsString("contactName");
		contactUrl = map.getAsString("contactUrl");
		contactEmail = map.getAsString("contactEmail");
		licenseName = map.getAsString("licenseName");
		licenseUrl = map.getAsString("licenseUrl");
	}

	/**
	 * Every field goes through putNonNull, so passing this record back to the record constructor
	 * gives the same field values.
	 */
	public IData getIData() {
		IDataMap map = new IDataMap();
		RsdUtil.putNonNull(map, "title", title);
		RsdUtil.putNonNull(map, "description", description);
		RsdUtil.putNonNull(map, "appVersion", appVersion);
		RsdUtil.putNonNull(map, "termsOfService", termsOfService);
		RsdUtil.putNonNull(map, "contactName", contactName);
		RsdUtil.putNonNull(map, "contactUrl", contactUrl);
		RsdUtil.putNonNull(map, "contactEmail", contactEmail);
		RsdUtil.putNonNull(map, "licenseName", licenseName);
		RsdUtil.putNonNull(map, "licenseUrl", licenseUrl);
		return map.getIData();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getTermsOfService() {
		return termsOfService;
	}

	public void setTermsOfService(String termsOfService) {
		this.termsOfService = termsOfService;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactUrl() {
		return contactUrl;
	}

	public void setContactUrl(String contactUrl) {
		this.contactUrl = contactUrl;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	/**
	 * The licence and contact values are flat keys of the same record, not nested records.
	 */
	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}
}
