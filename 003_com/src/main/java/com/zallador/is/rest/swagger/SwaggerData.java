/*
 * Holds the inputs and results of one Swagger-based asset generation run. A nested builder fixes
 * the source inputs once: package, folder, parsed Swagger model, URLs, name, version and
 * namespace. Generation code then records the node names it produced in insertion-ordered maps,
 * keyed by definition name, operationId or resource name. Earlier mappings, selected operations,
 * raw content and a failure level are attached afterwards through setters. Warnings accumulate in
 * a list that can be exported as IData records.
 */
package com.zallador.is.rest.swagger;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.net.HTTPMethod;

import io.swagger.models.Swagger;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class SwaggerData {

	private com.wm.app.b2b.server.Package pkg;
	private String folder;
	private String radName;
	private Swagger swagger;
	private String swaggerUrl;
	private String sourceUri;
	private String radVersion;
	private Namespace namespace;

	/*
	 * Key: Doctype Name (Definition Key) value: doctype
	 */
	private Map<String, NSName> doctypes = new LinkedHashMap<>();

	/*
	 * Key: operationId value: service fullName
	 */

	private Map<String, NSName> services = new LinkedHashMap<>();

	/*
	 * Key: resource name value: restResource fullName
	 */
	private Map<String, NSName> restResources = new LinkedHashMap<>();

	/**
	 * The three prev maps stay null until their setters are called; the builder never fills them,
	 * so readers must allow for null.
	 */
	private Map<String, NSName> prevDoctypes;

	private Map<String, NSName> prevServices;

	private Map<String, NSName> prevResources;

	/**
	 * Starts at -1 and keeps that value until setFailureLevel is called.
	 */
	private int failureLevel = -1;

	/**
	 * Holds the warnings collected while generating assets.
	 */

	private Collection<Warning> warningList = new LinkedList<>();


	/**
	 * Null until setSelectedOperations is called; each key maps to the HTTP methods chosen for it.
	 */
	private Map<String, Collection<HTTPMethod>> selectedOperations;
	private String swaggerContent;

	/**
	 * @return the value of failureLevel
	 */

	public int getFailureLevel() {
		return failureLevel;
	}

	/**
	 * @param failureLevel
	 *            the new value of failureLevel
	 */

	public void setFailureLevel(int failureLevel) {
		this.failureLevel = failureLevel;
	}

	public Map<String, NSName> getPrevDoctypes() {
		return prevDoctypes;
	}

	public void setPrevDoctypes(Map<String, NSName> prevDoctypes) {
		this.prevDoctypes = prevDoctypes;
	}

	public Map<String, NSName> getPrevServices() {
		return prevServices;
	}

	public void setPrevServices(Map<String, NSName> prevServices) {
		this.prevServices = prevServices;
	}

	public Map<String, NSName> getPrevResources() {
		return prevResources;
	}

	public void setPrevResources(Map<String, NSName> prevResources) {
		this.prevResources = prevResources;
	}

	/**
	 * Private, so instances come only from SwaggerDataBuilder.build(), which as a nested class can
	 * assign the private fields directly.
	 */
	private SwaggerData() {
	}

	public com.wm.app.b2b.server.Package getPkg() {
		return pkg;
	}

	public String getFolder() {
		return folder;
	}

	public Swagger getSwagger() {
		return swagger;
	}

	public String getRadVersion() {
		return radVersion;
	}

	public String getSwaggerUrl() {
		return swaggerUrl;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	/**
	 * A second call with the same definition name replaces the stored NSName, but the
	 * LinkedHashMap keeps the key in its original insertion position.
	 */
	public void setDoctype(String definitionName, NSName doctypeName) {
		doctypes.put(definitionName, doctypeName);
	}

	public void setRestResource(String resourceName, NSName resourceNodeName) {
		this.restResources.put(resourceName, resourceNodeName);
	}

	public void setService(String operationId, NSName serviceNodeName) {
		services.put(operationId, serviceNodeName);
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it change this object's
	 * state.
	 */
	public Map<String, NSName> getDoctypes() {
		return doctypes;
	}

	public Map<String, NSName> getRestResources() {
		return restResources;
	}

	public void removeDoctype(String name) {
		doctypes.remove(name);
	}

	public void removeRestResource(String name) {
		this.restResources.remove(name);
	}

	public void removeAllDoctypes() {
		this.doctypes.clear();
	}

	public NSName getDoctype(String name) {
		return doctypes.get(name);
	}

	public NSName getRestResource(String name) {
		return this.restResources.get(name);
	}

	public String getRADName() {
		return radName;
	}

	public void removeService(String operationId) {
		services.remove(operationId);
	}

	public Map<String, NSName> getServices() {
		return services;
	}

	public NSName getService(String operationId) {
		return services.get(operationId);
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	/**
	 * Returns the live warning list as a raw Collection; adding through it has the same effect as
	 * addWarning.
	 */
	public Collection getWarningList() {
		return warningList;
	}

	public void addWarning(Warning warning) {
		warningList.add(warning);
	}

	/**
	 * Sizes the array from the list and fills it in insertion order, so three warnings give a
	 * three-element array and an empty list gives a zero-length one.
	 */
	public IData[] getWarningListAsIData() {
		IData[] warningData = new IData[warningList.size()];

		int i = 0;
		for (Warning warning : warningList) {
			warningData[i++] = warning.getIData();
		}
		return warningData;
	}

	public Map<String, Collection<HTTPMethod>> getSelectedOperations() {
		return selectedOperations;
	}

	public void setSelectedOperations( Map<String, Collection<HTTPMethod>> selectedOperations) {
		this.selectedOperations = selectedOperations;
	}

	public String getSwaggerContent() {
		return swaggerContent;
	}

	public void setSwaggerContent(String swaggerContent) {
		this.swaggerContent = swaggerContent;
	}


	/**
	 * Only the namespace is required, through the constructor. Any field whose setter is not
	 * called stays null in the built object.
	 */
	public static class SwaggerDataBuilder {
		private com.wm.app.b2b.server.Package pkg;
		private String folder;
		private Swagger swagger;
		private String swaggerUrl;
		private String sourceUri;

		private Namespace ns;
		private String radName;
		private String radVersion;

		public SwaggerDataBuilder(Namespace ns) {
			this.ns = ns;
		}

		public SwaggerData build() {

			// Each build call creates a new instance with its own empty maps and warning list. The
			// input objects themselves are shared by reference, not copied, so two builds from one
			// builder point to the same Swagger and Package.
			SwaggerData data = new SwaggerData();
			data.namespace = this.ns;
			data.pkg = this.pkg;
			data.folder = this.folder;
			data.swagger = this.swagger;
			data.swaggerUrl = this.swaggerUrl;
			data.sourceUri = this.sourceUri;
			data.radName = this.radName;
			data.radVersion = this.radVersion;

			return data;
		}

		/**
		 * Each setter returns this so calls can be chained before build.
		 */
		public SwaggerDataBuilder setPackage(com.wm.app.b2b.server.Package pkg) {
			this.pkg = pkg;
			return this;
		}

		public SwaggerDataBuilder setFolder(String folder) {
			this.folder = folder;
			return this;
		}

		public SwaggerDataBuilder setRADName(String radName) {
			this.radName = radName;
			return this;
		}

		public SwaggerDataBuilder setSwagger(Swagger swagger) {
			this.swagger = swagger;
			return this;
		}

		public SwaggerDataBuilder setSwaggerUrl(String swaggerUrl) {
			this.swaggerUrl = swaggerUrl;
			return this;
		}

		public SwaggerDataBuilder setSourceUri(String sourceUri) {
			this.sourceUri = sourceUri;
			return this;
		}

		public SwaggerDataBuilder setRadVersion(String radVersion) {
			this.radVersion = radVersion;
			return this;
		}

	}
}
