package com.wm.datacollector;

/**
 * MESSAGES_KEY and STATUS_MESSAGE_KEY hold the same value "messages", so both name one element.
 * STATUS_SUCCESS and STATUS_FAILURE are the int values stored under STATUS_KEY.
 */
public interface DataCollectorConstants {
    
    // A String holding the key for the element which contains a human-readable description of the payload.
    String DESC_KEY = "desc";
    
    // A String holding the key for the element which contains the date the payload occurred
    String DATE_KEY = "date";
    
    // int holding the status of the payload. 1 means ok/success
    String STATUS_KEY = "status";
    
    // String containing the contextual info for the payload
    String INFO_KEY = "info";
    
    // IData containing details pertaining to the attached state
    String STATE_KEY = "state";
    
    // Integer indicating the payload is successful
    int STATUS_SUCCESS = 1;
    
    // Failure of payload
    int STATUS_FAILURE = -1;
    
    // IData containing resources
    String RESOURCES_KEY = "resources";
    
    // IData containing index metadata
    String INDEX_METADATA_KEY = "indexMetadata";
    
    // String[] containing human-readable messages
    String MESSAGES_KEY = "messages";

    // IData holding the resource for the payload
    String STATUS_RESOURCE_KEY = "resource";
    
    // List or Array of String holding the critical messages details for the payload
    String STATUS_MESSAGE_KEY = "messages";
    
    // IData holding the metadata information about the payload
    String STATUS_METADATA_KEY = "metadata";
    
    // Key for the lucene mbean
    String LUCENE_MBEAN_KEY = "lucene";

}
