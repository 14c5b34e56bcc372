package com.zallador.is.core;

/**
 * Interface used to define common content data types for Integration Server assets.
 */
public interface IContentTypes {
	/* Before changing the string content of an interface, please check the use of the type id in the plugin.xml. */
	// Common MimeTypes
	public static final String PLUS_XML = "+xml"; //$NON-NLS-1$ 
	/**
	 * Full MIME types follow. PLUS_XML above is only the structured-syntax suffix, so a type such
	 * as application/atom+xml can match it by suffix but never by equals.
	 */
	public static final String TEXT_XML = "text/xml"; //$NON-NLS-1$
	public static final String TEXT_TEXT = "text/text"; //$NON-NLS-1$
	public static final String TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	public static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
	public static final String IMAGE_JPEG = "image/jpeg"; //$NON-NLS-1$
	public static final String IMAGE_GIF = "image/gif"; //$NON-NLS-1$
	public static final String IMAGE_PNG = "image/png"; //$NON-NLS-1$
	public static final String TEXT_CSS = "text/css"; //$NON-NLS-1$
	public static final String APPLICATION_XML = "application/xml"; //$NON-NLS-1$
	public static final String APPLICATION_HTML = "application/html"; //$NON-NLS-1$
	public static final String APPLICATION_PDF = "application/pdf"; //$NON-NLS-1$	
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$
	public static final String APPLICATION_JAVA_ARCHIVE = "application/java-archive"; //$NON-NLS-1$
	public static final String APPLICATION_ZIP = "application/zip"; //$NON-NLS-1$
	// Flow service content-type ID
	public static final String FLOW_SERVICE_CONTENT_TYPE = "com.zallador.is.core.flowServiceContentType"; //$NON-NLS-1$
	// Document content-type ID and document field content-type ID
	public static final String DOCUMENT_TYPE_CONTENT_TYPE = "com.zallador.is.core.documentTypeContentType"; //$NON-NLS-1$
	/**
	 * Publishable document types have an ID separate from plain document types, so code that
	 * handles both has to test each ID.
	 */
	public static final String PUBLISHABLE_DOCUMENT_TYPE_CONTENT_TYPE = "com.zallador.is.core.publishableDocumentTypeContentType"; //$NON-NLS-1$
	public static final String XML_DOCUMENT_TYPE_CONTENT_TYPE = "com.zallador.is.core.xmlDocumentTypeContentType"; //$NON-NLS-1$
	public static final String XML_DOCUMENT_CONTENT_TYPE = "com.zallador.is.core.xmlDocumentContentType"; //$NON-NLS-1$
	/**
	 * The casing inside these IDs is not uniform (gRPC here, mqtttrigger and restdescriptor
	 * below). Content-type IDs are case-sensitive strings, so keep them letter for letter.
	 */
	public static final String GRPC_DOCUMENT_CONTENT_TYPE = "com.zallador.is.core.gRPCDocumentContentType"; //$NON-NLS-1$
	public static final String XML_FIELD_TYPE_CONTENT_TYPE = "com.zallador.is.core.xmlFieldTypeContentType"; //$NON-NLS-1$
	// Adapter notification content-type ID and adapter service content-type ID
	public static final String ADAPTER_NOTIFICATION_CONTENT_TYPE = "com.zallador.is.core.adapterNotificationContentType"; //$NON-NLS-1$
	public static final String ADAPTER_SERVICE_CONTENT_TYPE = "com.zallador.is.core.adapterServiceContentType"; //$NON-NLS-1$
	public static final String C_SERVICE_CONTENT_TYPE = "com.zallador.is.core.cServiceContentType"; //$NON-NLS-1$
	// Schema content-type ID
	public static final String SCHEMA_CONTENT_TYPE = "com.zallador.is.core.schemaContentType"; //$NON-NLS-1$
	// Specification content-type ID
	public static final String SPECIFICATION_SERVICE_CONTENT_TYPE = "com.zallador.is.core.specificationServiceContentType"; //$NON-NLS-1$
	// Trigger content-type ID
	public static final String TRIGGER_CONTENT_TYPE = "com.zallador.is.core.triggerContentType"; //$NON-NLS-1$
	public static final String MQTT_TRIGGER_CONTENT_TYPE = "com.zallador.is.core.mqtttriggerContentType"; //$NON-NLS-1$
	public static final String BROKER_TRIGGER_CONTENT_TYPE = "com.zallador.is.core.brokerTriggerContentType"; //$NON-NLS-1$	
	// REST resource content-type ID
	public static final String REST_RESOURCE_CONTENT_TYPE = "com.zallador.is.core.restResourceContentType"; //$NON-NLS-1$
	// Service descriptor content-type ID and service content-type IDs
	public static final String WEB_SERVICE_DESCRIPTOR_CONTENT_TYPE = "com.zallador.is.core.webServiceDescriptorContentType"; //$NON-NLS-1$
	public static final String JAVA_SERVICE_CONTENT_TYPE = "com.zallador.is.core.javaServiceContentType"; //$NON-NLS-1$
	// JAX RS APIv2
	public static final String BASE_SERVICE_CONTENT_TYPE = "com.zallador.is.core.serviceContentType"; //$NON-NLS-1$
	public static final String SERVICE_AND_WSD_CONTENT_TYPE = "com.zallador.is.core.serviceAndWSDContentType"; //$NON-NLS-1$
	/**
	 * The v2 REST resource and the two descriptor IDs differ only in small parts of the string, so
	 * compare the whole ID when adding a new one.
	 */
	public static final String RESTV2_CONTENT_TYPE = "com.zallador.is.core.restResourcev2ContentType"; //$NON-NLS-1$
	public static final String REST_API_DESCRIPTOR_CONTENT_TYPE = "com.zallador.is.core.restdescriptorContentType"; //$NON-NLS-1$
	public static final String OPEN_API_DESCRIPTOR_CONTENT_TYPE = "com.zallador.is.core.oarestdescriptorContentType"; //$NON-NLS-1$
	
	//Flat file content-type ID
	public static final String FLAT_FILE_SCHEMA_CONTENT_TYPE = "com.zallador.is.ui.navigatorplugin.flatfile.flatfileSchemaContentType"; //$NON-NLS-1$
	/**
	 * The flat file IDs use a different namespace prefix from the others here, so a prefix test on
	 * the core namespace will not match them.
	 */
	public static final String FLAT_FILE_DICTIONARY_CONTENT_TYPE = "com.zallador.is.ui.navigatorplugin.flatfile.flatfileDictionaryContentType"; //$NON-NLS-1$
}
