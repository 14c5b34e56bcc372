/*
 * Supplies English message templates for web-service stack errors as a list resource bundle. Each
 * key is a numeric message code converted to its decimal string, and each value is a template
 * whose {0}, {1} placeholders are filled in by callers in argument order. getProdComponent and
 * getFacility give the base class fixed identifying values for this bundle, and getContents hands
 * it the key/template table.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * A resource bundle for WebServiceStackException messages.
 */
public class WebServiceStackExceptionBundle extends B2BListResourceBundle {

    /**
     * Product to which this bundle belongs.
     */
    public String getProdComponent() {
        // A constant one-letter component tag, the same on every call.
        return "S";
    }

    /**
     * Facility to which this bundle belongs.
     */
    public int getFacility() {
        // A constant facility number, 141, shared by every message in this bundle.
        return 141;
    }

    /**
     * Returns the contents of this resource bundle.
     */
    public Object[][] getContents() {
        // Returns the single static table rather than a copy, so every lookup sees the same rows.
        return contents;
    }

    /**
     * Keys are built with String.valueOf, so NO_ENDPOINT is the string "9101" and not an int.
     * Codes 9101 to 9110 cover message-context, HTTP response and WSDL publishing errors.
     */
    static public final String NO_ENDPOINT = String.valueOf(9101);
    static public final String NO_TRANSPORT = String.valueOf(9102);
    static public final String NO_FORMATTER = String.valueOf(9103);
    static public final String UNABLE_TO_COMPRESS_RESPONSE = String.valueOf(9104);
    static public final String UNABLE_TO_WRITE_RESPONSE = String.valueOf(9105);
    static public final String RESPONSE_CANNOT_BE_NULL = String.valueOf(9106);
    static public final String UNSUPPORTED_ENCODING = String.valueOf(9107);
    static public final String TRANSPORT_ERROR = String.valueOf(9108);
    static public final String ACCESS_DENIED = String.valueOf(9109);
    static public final String CANT_REWRITE_WSDL = String.valueOf(9110);
    /**
     * The numbering jumps from 9110 to 9190, and again from 9191 to 9199. These three codes are
     * for JMS header, timeout and producer-close errors.
     */
    static public final String INVALID_JMS_HEADER = String.valueOf(9190);
    static public final String RESPONSE_TIMEOUT = String.valueOf(9191);
    static public final String ERROR_CLOSING_JMS_PRODUCER = String.valueOf(9199);
    /**
     * Codes 9200 to 9212 run without gaps and cover SOAP-JMS creation and sending, consumer
     * context creation, descriptor deployment, connector execution and transport headers.
     */
    static public final String UNABLE_TO_CREATE_SOAPJMS = String.valueOf(9200);
    static public final String UNABLE_TO_SEND_SOAPJMS = String.valueOf(9201);
    static public final String UNABLE_TO_SEND_SOAPJMS_REPLY = String.valueOf(9202);
    static public final String UNABLE_TO_PROCESS_SOAPJMS_REQUEST_REPLY = String.valueOf(9203);
    static public final String UNABLE_TO_SEND_MISSING_CONFIGURATION = String.valueOf(9204);
    static public final String UNABLE_TO_RETRIEVE_EPR_USING_WSE = String.valueOf(9205);
    static public final String CONSUMER_FAILED_TO_CREATE_CONTEXT = String.valueOf(9206);
    static public final String CONSUMER_FAILED_TO_CREATE_CONTEXT_READ_ERROR = String.valueOf(9207);
    static public final String COULD_NOT_DEPLOY_WSD = String.valueOf(9208);
    static public final String COULD_NOT_EXECUTE_WSC_AS_POLICY_NOT_FOUND = String.valueOf(9209);
    static public final String COULD_NOT_EXECUTE_WSC = String.valueOf(9210);
    static public final String SERVER_NON_SOAP_RESPONSE = String.valueOf(9211);
    static public final String INVALID_HEADER_TYPE = String.valueOf(9212);
    /**
     * Codes 9213 to 9216 describe reliable-messaging sequence states. Each of their templates
     * takes the sequence as {0} and the endpoint URI as {1}.
     */
    static public final String WSRM_UNKNOWN_SEQUENCE =String.valueOf(9213);
    static public final String WSRM_DUPLICATE_SEQUENCE = String.valueOf(9214);
    static public final String WSRM_CLOSED_SEQUENCE = String.valueOf(9215);
    static public final String WSRM_TERMINATED_SEQUENCE =String.valueOf(9216);
    /**
     * Unlike the sequence messages above, this template takes only the consumer descriptor name as
     * {0}.
     */
    static public final String WSRM_POLICY_NOT_ENABLED = String.valueOf(9217);
    /**
     * A generic follow-up text. Its template has no placeholder, so it needs no arguments.
     */
    static public final String REFER_TO_ERRORLOG = String.valueOf(9218);


    /**
     * Each row pairs one key constant with its template, and each key constant appears in one row.
     * For example, TRANSPORT_ERROR expects the HTTP error code as {0} and the error message as
     * {1}. The trailing comma after the last row is allowed in Java array initializers and adds no
     * entry.
     */
    static final Object[][] contents = {
           
        {NO_ENDPOINT, "Both the TO and MessageContext.TRANSPORT_OUT property are null, so nowhere to send"},
        {NO_TRANSPORT, "No transport info in MessageContext"},
        {NO_FORMATTER, "No MessageFormatter in MessageContext"},
        {UNABLE_TO_COMPRESS_RESPONSE, "Could not compress response"},
        {UNABLE_TO_WRITE_RESPONSE, "An error occured writing the response to an HTTP request."},
        {RESPONSE_CANNOT_BE_NULL, "Received a null response."},
        {UNSUPPORTED_ENCODING, "Received unsupported content-encoding: {0}"},
        {TRANSPORT_ERROR, "An HTTP transport error occured.  Error Code: {0}, Error Message: {1} "},
        {ACCESS_DENIED, "Access Denied"},
        {CANT_REWRITE_WSDL, "Unable to rewrite WSDL to publish to WS Stack "},
        {INVALID_JMS_HEADER, "Invalid JMS header property name: {0}"},
        {RESPONSE_TIMEOUT, "JMS timeout; no response message found in {0} ms."},
        {ERROR_CLOSING_JMS_PRODUCER, "Unable to close SOAP-JMS message producer: {0}"},
        {UNABLE_TO_CREATE_SOAPJMS, "Unable to create SOAP-JMS message: {0}"},
        {UNABLE_TO_SEND_SOAPJMS, "Unable to send SOAP-JMS message: {0}"},
        {UNABLE_TO_SEND_SOAPJMS_REPLY, "Unable to send SOAP-JMS response message: {0}"},
        {UNABLE_TO_PROCESS_SOAPJMS_REQUEST_REPLY, "Unable to process the SOAP-JMS request-reply message: {0}"},
        {UNABLE_TO_SEND_MISSING_CONFIGURATION, "Unable to send SOAP-JMS message. Required configuration is missing: {0}"},
        {UNABLE_TO_RETRIEVE_EPR_USING_WSE, "Unable to retrieve EPR using WsEndpoint {0}: {1})"},
        {CONSUMER_FAILED_TO_CREATE_CONTEXT, "Consumer failed to create MessageContext: {0})"},
        {CONSUMER_FAILED_TO_CREATE_CONTEXT_READ_ERROR, "Consumer failed to create MessageContext. Unable to read SOAP envelope: {0}"},
        {COULD_NOT_DEPLOY_WSD, "Could not deploy the Web service descriptor {0}. Cause: {1}"},
        {COULD_NOT_EXECUTE_WSC_AS_POLICY_NOT_FOUND, "Could not execute the connector for Web service descriptor {0} because Integration Server cannot find the WS-Policy with ID {1}"},
        {COULD_NOT_EXECUTE_WSC, "Could not execute the connector for Web service descriptor {0}. Cause: {1}"},
        {SERVER_NON_SOAP_RESPONSE, "Received a plain text response: {0}"},
        {INVALID_HEADER_TYPE,  "Transport header \"{0}\" is invalid and will not be added to the message. Transport headers must be Strings."},
        {WSRM_UNKNOWN_SEQUENCE, "Unknown web services reliable messaging sequence {0} specified for endpoint URI {1}."},
        {WSRM_DUPLICATE_SEQUENCE, "A duplicate web services reliable messaging sequence {0} specified for endpoint URI {1}."},
        {WSRM_CLOSED_SEQUENCE, "A closed web services reliable messaging sequence {0} specified for endpoint URI {1}."},
        {WSRM_TERMINATED_SEQUENCE,"A terminated web services reliable messaging sequence {0} specified for endpoint URI {1}."},
        {WSRM_POLICY_NOT_ENABLED,  "Web services reliable messaging is not enabled for consumer web Services Descriptor {0}."},
        {REFER_TO_ERRORLOG, "Check the error log for details."},

    };
}
