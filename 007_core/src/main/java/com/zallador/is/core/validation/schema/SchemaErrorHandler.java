/*
 * Collects SAX validation callbacks as ValidationMessage objects instead of throwing, so a
 * validator keeps going past recoverable problems and every reported issue ends up in one list.
 * Each callback copies the exception's line, column and message text. Both error and fatalError
 * record severity "ERROR", while warning records "WARNING". A non-null file name is attached to
 * each message. Callers read saxParseExceptionList once validation returns, in the order the
 * callbacks fired.
 */
package com.zallador.is.core.validation.schema;

import com.zallador.is.core.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class SchemaErrorHandler implements ErrorHandler {

    /**
     * Public and filled in callback order; an empty list after validation means no errors or
     * warnings were reported.
     */
    public List<ValidationMessage> saxParseExceptionList = new ArrayList<ValidationMessage>();

    private String xmlFile;

    public SchemaErrorHandler(String fileName) {
        super();
        this.xmlFile = fileName;
    }

    @Override
    public void error(SAXParseException saxParseException) throws SAXException {
        ValidationMessage validationMessage = new ValidationMessage("ERROR");
        validationMessage.setLineNo(saxParseException.getLineNumber());
        validationMessage.setColumnNo(saxParseException.getColumnNumber());
        validationMessage.setMessage(saxParseException.getMessage());

        // With a null name, as XSDValidator always passes, the message's file is left unset.
        if (xmlFile != null)
            validationMessage.setFile(xmlFile);

        saxParseExceptionList.add(validationMessage);
    } // end error

    /**
     * A fatal error is recorded like any other error rather than rethrown, so it reaches the
     * caller as a message.
     */
    @Override
    public void fatalError(SAXParseException saxParseException)
            throws SAXException {
        ValidationMessage validationMessage = new ValidationMessage("ERROR");
        validationMessage.setLineNo(saxParseException.getLineNumber());
        validationMessage.setColumnNo(saxParseException.getColumnNumber());
        validationMessage.setMessage(saxParseException.getMessage());

        if (xmlFile != null)
            validationMessage.setFile(xmlFile);

        saxParseExceptionList.add(validationMessage);
    } // end fatalError

    @Override
    public void warning(SAXParseException saxParseException) throws SAXException {
        // Warnings are kept in the same list, told apart only by their severity string.
        ValidationMessage validationMessage = new ValidationMessage("WARNING");
        validationMessage.setLineNo(saxParseException.getLineNumber());
        validationMessage.setColumnNo(saxParseException.getColumnNumber());
        validationMessage.setMessage(saxParseException.getMessage());

        if (xmlFile != null)
            validationMessage.setFile(xmlFile);

        saxParseExceptionList.add(validationMessage);
    } // end warning
} // end class
