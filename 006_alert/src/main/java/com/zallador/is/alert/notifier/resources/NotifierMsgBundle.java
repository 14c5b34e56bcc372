/*
 * Message catalog for the notifier facility: each int constant is a message id, and contents maps
 * the string key "facility.id" to a message pattern. Logging calls such as NotifierLogger's pass
 * FAC together with one of these ids.
 */
package com.zallador.is.alert.notifier.resources;

import com.wm.util.B2BListResourceBundle;

public class NotifierMsgBundle extends B2BListResourceBundle {
    /**
     * The facility number that prefixes every key in contents and is passed to each logging call.
     */
    public static final int FAC = 175;
    /**
     * Ids 0 to 21 run consecutively and must match the suffix of their key in contents; for
     * example, SENDING_EMAIL, which is 9, pairs with the key "175.9".
     */
    public static final int ENABLING_NOTIFIER = 0;
    public static final int DISABLING_NOTIFIER = 1;
    public static final int DELETING_NOTIFIER = 2;
    public static final int ENABLING_WEBSOCKET_EVICTOR = 3;
    public static final int DISABLING_WEBSOCKET_EVICTOR = 4;
    public static final int SENDING_PING_TO_WEBSOCKET_SESSION = 5;
    public static final int ERROR_WHILE_SENDING_TO_WEBSOCKET = 6;
    public static final int EVICTING_STALE_WEBSOCKET_SESSION = 7;
    public static final int PROCESSING_ALERT_WITH_ID = 8;
    public static final int SENDING_EMAIL = 9;
    public static final int STORING_OUTBOUND_PASSWORD = 10;
    public static final int RETRIEVING_OUTBOUND_PASSWORD = 11;
    public static final int DELETING_OUTBOUND_PASSWORD = 12;
    public static final int NOT_A_VALID_URI = 13;
    public static final int NOT_A_VALID_NS_NAME = 14;
    public static final int UPDATE_COUNT = 15;
    public static final int RETRIEVED_COUNT = 16;
    public static final int NOTIFIER_CREATED_SUCCESSFULLY = 17;
    public static final int NOTIFIER_UPDATED_SUCCESSFULLY = 18;
    public static final int NOTIFIER_DELETED_SUCCESSFULLY = 19;
    public static final int NOTIFIER_ENABLED_SUCCESSFULLY = 20;
    public static final int NOTIFIER_DISABLED_SUCCESSFULLY = 21;

    /**
     * The generic ids sit apart at 997 to 999; ERROR_OCCURRED, which is 999, maps to the key
     * "175.999" with the pattern "Error: {0}".
     */
    public static final int RUNNING_SQL = 997;
    public static final int INFO = 998;
    public static final int ERROR_OCCURRED = 999;

    /**
     * FAC + ".0" is int-plus-String concatenation, giving "175.0". Doubled single quotes are
     * MessageFormat escapes, so ''{0}'' prints the argument inside single quotes.
     */
    private static final Object[][] contents = {
        { FAC + ".0", "Enabling notifier: {0}" }, { FAC + ".1", "Disabling notifier: {0}" },
        { FAC + ".2", "Deleting notifier: {0}" }, { FAC + ".3", "Enabling websocket evictor: {0}" },
        { FAC + ".4", "Disabling websocket evictor: {0}" }, { FAC + ".5", "Sending ping to websocket session: {0}" },
        { FAC + ".6", "Error while sending to websocket: {0}" }, { FAC + ".7", "Evicting stale websocket session" },
        { FAC + ".8", "Processing alert with id: {0}" }, { FAC + ".9", "Sending email, details: ''{0}''" },
        { FAC + ".10", "Storing outbound password" }, { FAC + ".11", "Retrieving outbound password" },
        { FAC + ".12", "Deleting outbound password" }, { FAC + ".13", "{0} is not a valid URI" },
        { FAC + ".14", "{0} is not a valid nsName" }, { FAC + ".16", "Retrieved count for {0}: {1}" },
        { FAC + ".15", "Update count for {0}: {1}" },
        { FAC + ".17", "Notifier with name: ''{0}'' created successfully" },
        { FAC + ".18", "Notifier with name: ''{0}'' updated successfully" },
        { FAC + ".19", "Notifier with name: ''{0}'' deleted successfully" },
        { FAC + ".20", "Notifier with name: ''{0}'' enabled successfully" },
        { FAC + ".21", "Notifier with name: ''{0}'' disabled successfully" }, { FAC + ".997", "Running sql: {0}" },
        { FAC + ".998", "Info: {0}" }, { FAC + ".999", "Error: {0}" } };

    @Override
    protected Object[][] getContents() {
        return contents;
    }

}
