/*
 * Supplies the English text for numbered validation errors as a list resource bundle. Each public
 * constant is a message key made by turning a number from 9001 to 9051 into a string. The contents
 * table pairs each key with a pattern whose {0}, {1} and {2} placeholders are filled in at
 * run-time. getContents hands that table to the base bundle, and getProdComponent and getFacility
 * return fixed values to it.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Resource bundle holding the translatable validation error messages.
 */
public class ValidationExceptionBundle extends B2BListResourceBundle {
    /**
     * Each key is the decimal text of its number, so 9001 becomes "9001"; lookups must use these
     * string constants, since the bare int would not match.
     */
    public static final String ERROR_PARAM_NULL = String.valueOf(9001);
    public static final String ERROR_PARAM_EMPTY = String.valueOf(9002);
    /**
     * The pattern takes two arguments, the parameter name and the list of forbidden characters, so
     * a caller must pass both.
     */
    public static final String ERROR_CONTAINS_INVALID_CHARS = String
            .valueOf(9003);
    /**
     * Here {1} is the maximum character count, for example {"name", 64} gives "name cannot exceed
     * 64 characters."
     */
    public static final String ERROR_INVALID_LENGTH = String.valueOf(9004);
    /**
     * Three arguments are needed: the field, the low bound and the high bound, so {"port", 1,
     * 65535} yields a message naming "port" and the range 1 to 65535.
     */
    public static final String ERROR_NOT_IN_RANGE = String.valueOf(9005);
    public static final String ERROR_INVALID_NUMBER = String.valueOf(9006);
    public static final String ERROR_INVALID_PARAM_TYPE = String.valueOf(9007);

    /**
     * The keys from here to 9016 share one sentence shape, each with only the field name as {0}.
     */
    public static final String ERROR_NOT_AN_INTEGER = String.valueOf(9008);
    /**
     * Unlike its neighbours, this pattern puts the rejected value in {0} rather than the field
     * name.
     */
    public static final String ERROR_NOT_AN_EMAIL = String.valueOf(9009);
    public static final String ERROR_NOT_A_SHORT = String.valueOf(9010);
    public static final String ERROR_NOT_A_BOOLEAN = String.valueOf(9011);
    public static final String ERROR_NOT_A_DOUBLE = String.valueOf(9012);
    public static final String ERROR_NOT_A_FLOAT = String.valueOf(9013);
    public static final String ERROR_NOT_A_CHAR = String.valueOf(9014);
    public static final String ERROR_NOT_A_BYTE = String.valueOf(9015);
    public static final String ERROR_NOT_A_LONG = String.valueOf(9016);
    /**
     * The argument order differs from the text order: {0} is the parameter name, {1} is the
     * rejected value shown first, and {2} is the allowed list, for example {"mode", "fast",
     * "earliest, latest"}.
     */
    public static final String ERROR_PARAM_INVALID_VALID_VALUE = String.valueOf(9017);
    public static final String ERROR_NOT_A_POSITIVE_INTEGER = String.valueOf(9018);
    public static final String ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER = String.valueOf(9019);
    /**
     * {0} names the field that must hold the smaller value and {1} the field it is compared with.
     */
    public static final String ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2 = String.valueOf(9020);
    /**
     * The message names the URL-encoded line feed and carriage return as the forbidden sequences.
     */
    public static final String ERROR_CANNOT_CONTAIN_EOLN = String.valueOf(9021);
    /**
     * This pattern takes no arguments; the 255-character limit is written into the text itself.
     */
    public static final String ERROR_EMAIL_TOO_LONG = String.valueOf(9022);
    public static final String ERROR_IDATA_ARRAY = String.valueOf(9023);
    /**
     * Paired with the next key: both take the field name as {0} and the limit as {1}, and the
     * limit counts as allowed in each case.
     */
    public static final String ERROR_VAL_LESS_THAN_MIN_LIMIT = String.valueOf(9024);
    public static final String ERROR_VAL_MORE_THAN_MAX_LIMIT = String.valueOf(9025);
    /**
     * These two patterns have no placeholders; the bounds 10 and 3600 are fixed in the text, so
     * arguments passed with them are not shown.
     */
    public static final String ATLEAST_ONE_SENDER_SHOULD_BE_ENABLED = String.valueOf(9026);
    public static final String INTERVAL_IN_SECONDS_SHOULD_BE_BETWEEN = String.valueOf(9027);

    /**
     * The numbers resume at 9029; no constant in this class uses 9028.
     */
    public static final String SEVERITY_CUTOFF_IS_INVALID = String.valueOf(9029); 
    public static final String SYSTEM_NOTIFIER_SEVERITY_IS_INVALID = String.valueOf(9030);

    /**
     * The channel keys mix patterns with and without placeholders; CHANNEL_ID_REFERENCED needs
     * both the channel id and the notifier name.
     */
    public static final String CHANNEL_DISPLAY_NAME_HAS_SPECIAL_CHARS = String.valueOf(9031);
    public static final String CHANNEL_ID_INVALID = String.valueOf(9032);
    public static final String CHANNEL_ID_REFERENCED = String.valueOf(9033);
    public static final String CHANNEL_DISPLAY_NAME_TOO_LONG = String.valueOf(9034);
    public static final String CHANNEL_DESCRIPTION_CANNOT_BE_CHANGED = String.valueOf(9035);
    public static final String CHANNEL_DESCRIPTION_TOO_LONG = String.valueOf(9036);
    /**
     * The REQD variants add "non-empty" to the wording of 9039 and 9040, so the choice between
     * them sets whether an empty array is reported.
     */
    public static final String CHANNEL_IDS_REQD_AND_INVALID = String.valueOf(9037);
    public static final String SEVERITIES_REQD_AND_INVALID = String.valueOf(9038);
    public static final String CHANNEL_IDS_INVALID = String.valueOf(9039);
    public static final String SEVERITIES_INVALID = String.valueOf(9040);	

    /**
     * Both take the rejected text as {0}; the nsName and URI checks share one sentence form.
     */
    public static final String NOT_A_VALID_URI = String.valueOf(9041);
    public static final String NOT_A_VALID_NS_NAME = String.valueOf(9042);
    public static final String EMAIL_BOTH_USER_PASSWD_REQUIRED = String.valueOf(9043);
    public static final String CONSUMPTION_MODE_IS_INVALID = String.valueOf(9044);

    /**
     * These patterns wrap {0} in doubled apostrophes; under MessageFormat quoting '' prints one
     * apostrophe, so the value appears in single quotes.
     */
    public static final String ALERT_FETCH_STARTTIME_INVALID = String.valueOf(9045);
    public static final String ALERT_FETCH_ENDTIME_INVALID = String.valueOf(9046);
    public static final String ALERT_FETCH_SORTORDER_INVALID = String.valueOf(9047);
    public static final String ALERT_FETCH_SORTBY_INVALID = String.valueOf(9048); 
    /**
     * Despite the key name, the text treats {0} as the start time and {1} as the end time, so
     * callers pass start then end.
     */
    public static final String ALERT_FETCH_STARTTIME_GREATER = String.valueOf(9049); 
    /**
     * This is the highest key; a new message needs a new number, a constant here and a matching
     * row in contents.
     */
    public static final String CHANNEL_ALREADY_EXISTS = String.valueOf(9050);
    public static final String CHANNEL_DISPLAY_NAME_CANNOT_BE_CHANGED = String.valueOf(9051);


    /**
     * A fixed component code returned to the base bundle; it does not depend on which message is
     * looked up.
     */
    @Override
    public String getProdComponent() {
        return "S";
    }

    /**
     * A constant facility number returned to the base bundle, the same for every key in this
     * class.
     */
    @Override
    public int getFacility() {
        return 148;
    }

    /**
     * Message keys mapped to their patterns; the patterns are formatted at
     * run-time, so they use {0} {1} style arguments.
     */
    static final Object[][] contents = new Object[][] {

            { ERROR_PARAM_NULL, "{0} cannot be null." },
            { ERROR_PARAM_EMPTY, "{0} cannot be empty." },
            { ERROR_CONTAINS_INVALID_CHARS,
                    "{0} cannot contain any of these characters: {1}" },
            { ERROR_INVALID_LENGTH, "{0} cannot exceed {1} characters." },
            {
                    ERROR_NOT_IN_RANGE,
                    "The value specified for \"{0}\" must be an integer between {1} and {2}." },
            { ERROR_INVALID_NUMBER, "A number must be provided for {0}." },
            { ERROR_INVALID_PARAM_TYPE,
                    "Parameter [{0}] is not of type: [{1}]" },

            { ERROR_NOT_AN_INTEGER,
                    "A valid integer value must be specified for \"{0}\"." },
            { ERROR_NOT_AN_EMAIL, "The value \"{0}\" is not a valid email id." },
            { ERROR_NOT_A_SHORT,
                    "A valid short value must be specified for \"{0}\"." },
            { ERROR_NOT_A_BOOLEAN,
                    "A valid boolean value must be specified for \"{0}\"." },
            { ERROR_NOT_A_DOUBLE,
                    "A valid double value must be specified for \"{0}\"." },
            { ERROR_NOT_A_FLOAT,
                    "A valid float value must be specified for \"{0}\"." },
            { ERROR_NOT_A_CHAR,
                    "A valid character value must be specified for \"{0}\"." },
            { ERROR_NOT_A_BYTE,
                    "A valid byte value must be specified for \"{0}\"." },
            { ERROR_NOT_A_LONG,
                    "A valid long value must be specified for \"{0}\"." },
            {
                    ERROR_PARAM_INVALID_VALID_VALUE,
                    "{1} is not a valid value for {0}. Allowed values are {2}" },
            { ERROR_NOT_A_POSITIVE_INTEGER,
                    "Specify a valid positive integer value  for \"{0}\"." },
            { ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER,
                    "Specify a valid non-zero positive integer value for \"{0}\"." },
            {
                    ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2,
                    "The value specified for \"{0}\" must be less than the value specified for \"{1}\"." },
            {
                    ERROR_CANNOT_CONTAIN_EOLN, 
                    "{0} cannot contain \"%0a\" or \"%0d\"" },
            {
                    ERROR_EMAIL_TOO_LONG,
                    "Specify valid Email-IDs (Maximum limit per Email-ID is 255 characters)" },
            { ERROR_IDATA_ARRAY, "A valid IData array must be specified for \"{0}\"." },
            { ERROR_VAL_LESS_THAN_MIN_LIMIT,
                "The value specified for \"{0}\" must be greater than or equal to \"{1}\"." },
            { ERROR_VAL_MORE_THAN_MAX_LIMIT,
                "The value specified for \"{0}\" must be less than or equal to \"{1}\"." },
            { ATLEAST_ONE_SENDER_SHOULD_BE_ENABLED, "At-least one sender must be enabled" },
            { INTERVAL_IN_SECONDS_SHOULD_BE_BETWEEN, "intervalInSeconds should be an integer between 10 and 3600 (inclusive)" },
            { SEVERITY_CUTOFF_IS_INVALID, "severityCutoff should be one of Critical, Error, Warning or Information" },
            { SYSTEM_NOTIFIER_SEVERITY_IS_INVALID, "systemNotifierSeverityCutoff should be one of Critical, Error, Warning or Information" },    	
            { CHANNEL_DISPLAY_NAME_HAS_SPECIAL_CHARS, "displayName must start with an alphabet and can contain only alphanumeric characters" },
            { CHANNEL_ID_INVALID, "channelId \"{0}\" is invalid" },
            { CHANNEL_ID_REFERENCED, "Deregistration not allowed, as channelId \"{0}\" is being referenced by notifier \"{1}\"" },
            { CHANNEL_DISPLAY_NAME_TOO_LONG, "displayName is too long, must be less than {0} chars." },
            { CHANNEL_DESCRIPTION_CANNOT_BE_CHANGED, "description cannot be changed for system channel." },
            { CHANNEL_DESCRIPTION_TOO_LONG, "description is too long, must be less than {0} chars." },
            { CHANNEL_IDS_REQD_AND_INVALID, "{0} should be a non-empty array of unique and valid channel identifiers." },
            { SEVERITIES_REQD_AND_INVALID, "{0} should be a non-empty array of unique and valid severity identifiers [Critical, Error, Warning, Information]." },
            { CHANNEL_IDS_INVALID, "{0} should be an array of unique and valid channel identifiers." },
            { SEVERITIES_INVALID, "{0} should be an array of unique and valid severity identifiers [Critical, Error, Warning, Information]." },
            { NOT_A_VALID_URI, "{0} is not a valid URI" },
            { NOT_A_VALID_NS_NAME, "{0} is not a valid nsName" },
            { EMAIL_BOTH_USER_PASSWD_REQUIRED, "Both user and pass must be specified." },
            { CONSUMPTION_MODE_IS_INVALID, "consumptionMode must be one of earliest or latest" },
            { ALERT_FETCH_STARTTIME_INVALID, "Start Time ''{0}'' is invalid, should be a positive number or zero." },
            { ALERT_FETCH_ENDTIME_INVALID, "End Time ''{0}'' is invalid, should be a positive number or zero." },
            { ALERT_FETCH_SORTORDER_INVALID, "Sort Order ''{0}'' is invalid, should be one of ['ASC', 'DESC']." },
            { ALERT_FETCH_SORTBY_INVALID, "Sort By ''{0}'' is invalid, should be one of ['timestamp', 'channel', 'severity', 'subject']." },
            { ALERT_FETCH_STARTTIME_GREATER, "End Time ''{1}'' should be greater than Start Time ''{0}''." },
            { CHANNEL_ALREADY_EXISTS, "Channel with id ''{0}'' already exists" },
            { CHANNEL_DISPLAY_NAME_CANNOT_BE_CHANGED, "displayName cannot be changed for system channel." }
    };

    /**
     * Returns the contents of this ListResourceBundle.
     * 
     * @return the contents of this ListResourceBundle.
     */
    @Override
    public Object[][] getContents() {
        // The static table is shared by every instance of the bundle, so each call returns the
        // same array object rather than building a new one.
        return contents;
    }

}
