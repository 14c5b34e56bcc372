/*
 * Maps numeric string codes to English message texts for utility-level exceptions and status
 * notices. The public constants serve as lookup keys, the contents table pairs each key with its
 * text, and getContents hands that table to the inherited bundle lookup, while getFacility
 * supplies a fixed facility number that goes with every message.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * The public constants are the only names callers need; each must match exactly one row of
 * contents for its message to be found.
 */
public class UtilExceptionBundle extends B2BListResourceBundle {

	/**
	 * String.valueOf turns each code into its decimal text, so this key is "9001"; codes 9003 and
	 * 9004 are unused, and codes need not be declared in numeric order.
	 */
	public static final String BYTEOUTPUTBUFFER_IO =  String.valueOf( 9001);
	public static final String FASHHASH_NOSUCHELEMENT =  String.valueOf( 9002);
	public static final String STRINGSET_NOSUCHELMENT = String.valueOf( 9005);
	public static final String UNKNOWN_ENCODING =  String.valueOf( 9006);
	public static final String INVALID_ENCODING =  String.valueOf( 9007);
	public static final String INVALID_JOIN_TYPE =  String.valueOf( 9008);
    public static final String INVALID_LOCALNAME0 =  String.valueOf( 9009);
    public static final String INVALID_LOCALNAME1 =  String.valueOf( 9010);
    public static final String EMPTY_NAMESPACE_NAME = String.valueOf( 9011);
    public static final String INVALID_LOCALNAME2 =  String.valueOf( 9012);
    public static final String PREFIX_WO_NAMESPACE =  String.valueOf( 9013);
    public static final String INVALID_NC_NAME =  String.valueOf( 9014);
    public static final String RESV_DATAINUSE_GT_DATARESERVED = String.valueOf(9015);
    public static final String INVALID_PRIVATE_KEY = String.valueOf(9016);
    public static final String IO_EXCEPTION_WHILE_READING_KEY_FILE = String.valueOf(9017);
    public static final String INVALID_CERTIFICATE = String.valueOf(9018);
	/**
	 * Codes 9023 and 9024 sit here, ahead of 9019 to 9022, so scan the whole list before choosing
	 * a new code to avoid reusing one.
	 */
	public static final String INVALID_XML_PROVIDED = String.valueOf(9023);
	public static final String INVALID_REFERENCE_PARAMETER_PROVIDED = String.valueOf(9024);

	/**
	 * The three LVLCHNG codes share a prefix and cover a null or invalid componentCode and a null
	 * listener.
	 */
	public static final String LVLCHNG_COMP_CODE_NULL = String.valueOf(9019);
	public static final String LVLCHNG_COMP_CODE_INVALID = String.valueOf(9020);
	public static final String LVLCHNG_LISTENER_NULL = String.valueOf(9021);

	/**
	 * The codes from here through 9027 are the highest in use; the next free code is 9028.
	 */
	public static final String DUPLICATE_READ_NOT_ALLOWED = String.valueOf(9022);
	public static final String SERVER_NEEDS_RESTART = String.valueOf(9025);
	public static final String RESTART_SERVER_LINK = String.valueOf(9026);
    public static final String METERING_LOG_STATUS_FAILURE = String.valueOf(9027);

	/**
     * <p>Returns the resources managed by this bundle
     * @return the resources associated with a particular locale
     */
    @Override
	public Object[][] getContents()
	{
		// Returns the static array itself rather than a copy, so every caller and the base bundle
		// share the same rows.
		return contents;
	}

	/**
     * <p>Returns the number that specifies the facility.
     *
     * @return the facility code of the message
     */
    @Override
	public int getFacility() {
        // Returns the same constant on every call; every message in this bundle carries this
        // facility number.
        return 77;
    }

	/**
	 * Each row is a key followed by its text. The rows are built as String arrays and typed as
	 * Object[][], so storing a non-String element in any row throws ArrayStoreException. Texts
	 * with {0} to {3} mark where argument values go, and INVALID_XML_PROVIDED uses four of them. A
	 * new message needs both a constant above and a row here.
	 */
	static final Object[][] contents =
		new String[][] {
							new String[] {BYTEOUTPUTBUFFER_IO,"Stream is already closed"},
							new String[] {FASHHASH_NOSUCHELEMENT,"FastHashEnumerator"},
							new String[] {STRINGSET_NOSUCHELMENT, "StringSetEnumerator"},
							new String[] {UNKNOWN_ENCODING,"Could not determine encoding of file {0}"},
							new String[] {INVALID_ENCODING,"Invalid encoding, {0}, specified for file {1}"},
							new String[] {INVALID_JOIN_TYPE,"Invalid Join type"},
                            new String[] {INVALID_LOCALNAME0,"Local name cannot be null"},
                            new String[] {INVALID_LOCALNAME1,"Local name cannot be an empty string."},
                            new String[] {EMPTY_NAMESPACE_NAME, "Namespace name cannot be an empty string."},
                            new String[] {INVALID_LOCALNAME2,"Invalid value {0} specified for local name."},
                            new String[] {PREFIX_WO_NAMESPACE,"Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field" },
                            new String[] {INVALID_NC_NAME,"Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition" },
                            new String[] {RESV_DATAINUSE_GT_DATARESERVED, "The amount of data needed is greater than the amount of data reserved." },
                            new String[] {INVALID_PRIVATE_KEY, "Provided private key {0} is invalid." },
                            new String[] {IO_EXCEPTION_WHILE_READING_KEY_FILE, "Unable to read the key/certificate file(s) {0}."},
                            new String[] {INVALID_CERTIFICATE, "Provided certificate(s) {0} is/are invalid." },
                            new String[] {LVLCHNG_COMP_CODE_NULL, "Parameter \"componentCode\" is required and it cannot be null." },
                            new String[] {LVLCHNG_COMP_CODE_INVALID, "Supplied \"componentCode\" is not valid." },
                            new String[] {LVLCHNG_LISTENER_NULL, "Parameter \"listener\" is required and it cannot be null." },
                            new String[] {DUPLICATE_READ_NOT_ALLOWED, "XOPObject content cannot be read more than once." },
                            new String[] {INVALID_XML_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. Parser error: {2}; XML: {3}" },
                            new String[] {INVALID_REFERENCE_PARAMETER_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. The XML that you specify should be namespace qualified. XML: {2}" },
                            new String[] {SERVER_NEEDS_RESTART, "Server needs restart as configuration has changed."},
                            new String[] {RESTART_SERVER_LINK, "Restart server"},
                            new String[] {METERING_LOG_STATUS_FAILURE, "The metering agent status check for {0} failed. "}
        };
}
