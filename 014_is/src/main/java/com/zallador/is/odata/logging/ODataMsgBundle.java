/*
 * Resource bundle of OData log message templates. Each public constant is a message ID whose value
 * N matches the row keyed FAC + "." + N in contents, for example ODATAHANDLER_SERVICENAME 32 and
 * key "158.32". Templates use {n} placeholders filled in order from the params passed with the ID
 * through ODataLogger. Adding a message needs both a new constant and a new row with the matching
 * suffix.
 */
package com.zallador.is.odata.logging;

import com.wm.util.B2BListResourceBundle;

public class ODataMsgBundle extends B2BListResourceBundle {

    /**
     * Prefix of every key in contents. int + String concatenation yields keys such as "158.0"; it
     * has the same value as ODataLogger.FAC_CODE.
     */
    private static final int FAC = 158;
    /**
     * IDs run from 0 to 54 without gaps, in the same order as the rows of contents.
     */
    public static final int ODATA_INITIALIZED = 0;
    public static final int ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD = 1;
    public static final int ODATA_RECEIVED_HTTP_GET = 2;
    public static final int ODATA_RECEIVED_HTTP_POST = 3;
    public static final int ODATA_RECEIVED_HTTP_PUT = 4;
    public static final int ODATA_RECEIVED_HTTP_DELETE = 5;
    public static final int ODATA_LOG_RESPONSE_CODE = 6;
    public static final int ODATA_LOG_RESPONSE = 7;
    /**
     * ODataHandler logs this ID when an AccessException occurs, together with the exception; the
     * template takes no parameters.
     */
    public static final int ODATA_ERROR_DURING_PROCESSING = 8;
    public static final int ODATA_ERROR_DURING_POPULATING = 9;
    public static final int ODATA_REQUEST_NULL = 10;
    public static final int ODATA_LOG_HOST_PORT = 11;
    public static final int ODATA_REQUEST_INFO = 12;
    public static final int ODATA_REQUEST_INFO_DUPLICATE = 13;
    public static final int ODATA_INCORRECT_URI = 14;
    public static final int ODATA_RETRIEVE_SERVICE_CREATED = 15;
    public static final int ODATA_INSERT_SERVICE_CREATED = 16;
    public static final int ODATA_UPDATE_SERVICE_CREATED = 17;
    public static final int ODATA_DELETE_SERVICE_CREATED = 18;
    public static final int ODATA_CRUD_SERVICES_DELETED = 19;
    public static final int ODATA_CRUD_SERVICES_CREATE_ERROR = 20;
    public static final int ODATA_CRUD_SERVICES_UPDATE_ERROR = 21;
    public static final int ODATA_TRANSFORMATION_SUCCESS = 22;
    public static final int ODATA_CRUD_SERVICES_ERROR_WHILE_CREATION = 23;
    public static final int ODATA_CRUD_SERVICES_ERROR_WHILE_UPDATE = 24;
    public static final int ODATA_INLINE_COUNT = 25;
    public static final int ODATA_TRANFORMER_INIT_ERROR = 26;
    public static final int ODATA_TRANFORMER_FOR_VALUE = 27;
    public static final int ODATA_METADATA_FOR_SCHEMA = 28;
    public static final int ODATA_SPEC_VERSION = 29;
    public static final int ODATA_SCHEMA_TRANSFORMATION_ERROR = 30;
    public static final int WMDEFAULTSERVICEFACTORY_CREATE = 31;
    /**
     * ODataHandler passes the request URL as {0} and the resolved NSName as {1}.
     */
    public static final int ODATAHANDLER_SERVICENAME = 32;
    /**
     * ODataHandler passes the request URL and the IData view built by createResponse.
     */
    public static final int ODATAHANDLER_RESPONSE = 33;
    public static final int ODATA_COMPLEXPROPERTY_READ = 34;
    public static final int ODATA_COMPLEXPROPERTY_UPDATE = 35;
    public static final int INITIALIZATION_ERROR = 36;
    public static final int ODATA_NAVIGATIONS_DETAILS = 37;
    public static final int ODATA_ENCODING_ERROR = 38;
    public static final int ODATA_SIMPLEPROPERTY_READ = 39;
    public static final int ODATA_SIMPLEPROPERTY_UPDATE = 40;
    public static final int ODATA_SIMPLEPROPERTY_DELETE = 41;
    public static final int ODATA_VISITLITERAL_FILTER_ERROR = 42;
    public static final int ODATA_VISITPROPERTY_FILTER_ERROR = 43;
    public static final int ODATA_INVALID_FILTER_EXPRESSION = 44;
    public static final int ODATA_FILTER_EXPRESSION_EVALUATE = 45;
    /**
     * The template takes the removed row as {0} and the filter expression as {1}.
     */
    public static final int FILTERED_OUT_ROW = 46;
    public static final int ODATA_SERVER_ERROR = 47;
    /**
     * Its template expects three parameters: the request, the error code and the reason.
     */
    public static final int ODATA_SERVER_ERROR_CAUSE = 48;
    public static final int ODATA_ENTITY_NOT_FOUND = 49;
    /**
     * ODataHandler passes the exception message as its single parameter before it writes the 400
     * response.
     */
    public static final int ODATA_REQUEST_PROCCESSING_ERROR = 50;
    public static final int ODATA_FILTER_FLAG = 51;
    public static final int ODATA_CONTEXT_ERROR = 52;
    public static final int ODATA_CRUD_SERVICES_MKDIR = 53;
    /**
     * Row 54 has nine placeholders, {0} to {8}: the request, then $orderby, $top, $skip,
     * $inlinecount, $select, $filter, $format and $expand, each on its own line through the
     * embedded \n.
     */
    public static final int QUERY_OPTIONS_LOG = 54;

    
    /**
     * Each row pairs a key string with a template. Keys are built once when the class loads, and
     * lookups match the exact key, so a row whose suffix differs from its constant's value would
     * not be found under that ID. Double quotes around placeholders are literal text in the logged
     * message.
     */
    private static final Object[][] contents = {
			{ 
				FAC + ".0", "OData Server module is initialized."
			},
			{
				FAC + ".1", "The specified HTTP method is either not valid or not supported."
			},
			{
				FAC + ".2", "Received an HTTP GET OData request." 
			},
			{
				FAC + ".3", "Received an HTTP POST OData request." 
			},
			{
				FAC + ".4", "Received an HTTP PUT OData request." 
			},
			{
				FAC + ".5", "Received an HTTP DELETE OData request." 
			},
			{
				FAC + ".6", "Response Code for OData service request  \"{0}\" is \"{1}\""
			},
			{
				FAC + ".7", "Response for OData service request \"{0}\" is \"{1}\""
			},
			{
				FAC + ".8", "Error while processing OData service request."
			},
			{
				FAC + ".9", "Error while populating OData service request."
			},
			{
				FAC + ".10", "OData service request is null."
			},
			{
				FAC + ".11", "OData service request received on host \"{0}\" at port \"{1}\""
			},
			{
				FAC + ".12", "OData service request information is \"{0}\""
			},
			{
				FAC + ".13", "OData service request information is \"{0}\""
			},
			{
				FAC + ".14", "URI syntax provided is incorrect."
			},
			{
				FAC + ".15", "Retrieve service created for OData Entity Type \"{0}\""
			},
			{
				FAC + ".16", "Insert service created for OData Entity Type \"{0}\""
			},
			{
				FAC + ".17", "Update service created for OData Entity Type \"{0}\""
			},
			{
				FAC + ".18", "Delete service created for OData Entity Type \"{0}\""
			},
			{
				FAC + ".19", "The OData CRUD service \"{0}\" corresponding to an OData Entity Type is deleted."
			},
			{
				FAC + ".20", "Error while creating OData CRUD services for Entity Type \"{0}\""
			},
			{
				FAC + ".21", " Error while updating the OData CRUD services."
			},
			{
				FAC + ".22", "Successfully transformed Entity \"{0}\" to NSRecord."
			},
			{
				FAC + ".23", "Error while creating an OData CRUD service corresponding to an OData Entity Type."
			},
			{
				FAC + ".24", "Error while creating an OData CRUD service corresponding to an OData Entity Type."
			},
			{
				FAC + ".25", "Inline count is \"{0}\""
			},
			{
				FAC + ".26", "Error while initiating or is it initializing  or instantiating Transformer class."
			},
			{
				FAC + ".27", " Invoking Transformer class \"{0}\" for value \"{1}\""
			},
			{
				FAC + ".28", " Metadata for the OData schema is  \"{0}\""
			},
			{
				FAC + ".29", " OData specification version is \"{0}\""
			},
			{
				FAC + ".30", "Error encountered during OData schema transformation."
			},
			{
				FAC + ".31", "Odata WmDefault Factory created for the service \"{0}\"."
			},
			{
				FAC + ".32", "OData service  for URI \"{0}\" is \"{1}\"."
			},
			{
				FAC + ".33", "OData response for URI \"{0}\" is \"{1}\"."
			},
			{
				FAC + ".34", "Successfully retrieved the complex property of OData entity \"{0}\"."
			},
			{
				FAC + ".35", "Successfully updated the complex property of OData entity \"{0}\"."
			},
			{
				FAC + ".36", "Unable to initialize the OData context."
			},
			{
				FAC + ".37", "Navigating from entityset \"{0}\" to \"{1}\"."
			},
			{
				FAC + ".38", "Unsupported encoding error."
			},
			{
				FAC + ".39", "Successfully retrieved the simple property of OData entity \"{0}\"."
			},
			{
				FAC + ".40", "Successfully updated the simple property of OData entity \"{0}\"."
			},
			{
				FAC + ".41", "Deleting  property \"{0}\" from \"{1}\""
			},
			{
				FAC + ".42", "Error in parsing EDM simple type \"{0}\" while evaluating the filter query."
			},
			{
				FAC + ".43", "Error in parsing property \"{0}\" in the Entity Data Model (EDM) while evaluating the filter query."
			},
			{
				FAC + ".44", "Error in evaluating the filter expression \"{0}\"."
			},
			{
				FAC + ".45", "Evaluating the filter expression \"{0}\"."
			},
			{
				FAC + ".46", "The row \"{0}\" is removed from the result set because it does not conform to the filter expression \"{1}\"."
			},
			{
				FAC + ".47", "Internal server error for request \"{0}\" due to \"{1}\""
			},
			{
				FAC + ".48", "OData request \"{0}\" failed with error code \"{1}\" reason \"{2}\"."
			},
			{
				FAC + ".49", "Entity type \"{0}\" not found in the entity data model."
			},
			{
				FAC + ".50", "Odata data request failed with the error \"{0}\"."
			},
			{
				FAC + ".51", "Use of custom user filter in the odata service is set to \"{0}\"."
			},
			{
				FAC + ".52", "Error in retrieving NSOdata service node from OData Context."
			},
			{
				FAC + ".53", "Node dir already exists"
			},
			{
				FAC + ".54",  "The query options for the OData service request {0}: \n$orderby = {1} \n$top = {2} \n$skip = {3} \n$inlinecount = {4} \n$select = {5} \n$filter = {6} \n$format = {7} \n$expand = {8}"
			}
    };

    /**
     * Returns the shared static array itself.
     */
    protected Object[][] getContents() { 
    	return contents; 
    }
}
