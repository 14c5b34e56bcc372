package com.wm.util.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 
 * MessageFormatter is used to retrieve a message from a provided <code>ResourceBundle</code>, based on a
 * facility number and message code. Once a message is obtained, any specified parameters are applied.
 *
 * Note: The number of parameters should match the number of parameter placeholders specified by the message string.
 */
public class MessageFormatter {
    
    protected ResourceBundle bundle;
    
    /**
     * Creates a new formatter.
     * 
     * @param bundle The <code>ResourceBundle</code> to use when retrieving messages.
     */
    public MessageFormatter(ResourceBundle bundle) {
        super();
        this.bundle = bundle;
    }

    /**
     * Obtains a message based on its facility number and code and applies parameter substitution if specified.
     * 
     * @param facility The message facility number.
     * @param code The message code.
     * @param params Parameter substitution values. Useful for providing detailed message info.
     * @return The requested message with parameter substitution.
     */
    public String format(int facility, int code, Object... params) {
        // The key is "facility.code", so facility 12 and code 5 look up "12.5". A missing key
        // makes getString throw MissingResourceException.
        StringBuffer key = new StringBuffer().append(facility).append('.').append(code);
        String msg = bundle.getString(key.toString());
        return format(msg, params);
    }
    
    /**
     * Helper method used to apply parameter substitution to a specified message string.
     * 
     * @param msg The message string with parameter placeholders.
     * @param params Parameter values to substitute.
     * @return The message with parameters applied.
     */
    public static String format(String msg, Object... params) {
        // MessageFormat quoting applies: text inside single quotes is literal, and an apostrophe
        // must be written as two.
        return MessageFormat.format(msg, params);
    }
    
    /**
     * Helper method used to format a message string without any parameter values.
     *  
     * @param msg The message string with parameter placeholders.
     * @return The formatted message.
     */
    public static String format(String msg) {
        // An empty array still goes through MessageFormat, so quotes and braces are processed even
        // without parameters.
        return format(msg, new Object[0]);
    }

}
