/*
 * Validates XML against a W3C XML Schema through the javax.xml.validation API, in two styles. The
 * File and InputStream overloads never throw for validation problems: each returns an array of
 * ValidationMessage, empty when the document is valid, or a single ERROR message built from
 * whatever exception stopped validation. The String and Source overloads instead throw
 * SAXException for the first collected error and let I/O failures propagate. In both styles a
 * SchemaErrorHandler gathers recoverable errors so validation continues past them.
 */
package com.zallador.is.core.validation.schema;

import com.zallador.is.core.validation.ValidationMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.eclipse.core.resources.IMarker;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class XSDValidator {
    static Logger logger = Logger.getLogger(XSDValidator.class.toString());

    /**
     * A missing file prints its stack trace and returns one ERROR message at line 1, column 1.
     */
    public static ValidationMessage[] validate(File file,URL theSchemaFileLocation) {
        try
        {
            FileInputStream fileInputStream= new FileInputStream(file);
            try {
                // Returning inside the try still runs the finally, so the stream is closed after
                // validation; a close failure is only logged.
                return validate(fileInputStream,theSchemaFileLocation);
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException ioe) {
                    logger.info("Could not close " + file);
                }
            }
        }catch(FileNotFoundException fne)
        {
            fne.printStackTrace();
            ValidationMessage[] validationMessage = new ValidationMessage[1];
            validationMessage[0] = new ValidationMessage("ERROR");
            validationMessage[0].setMessage(fne.getMessage());
            validationMessage[0].setLineNo(1);
            validationMessage[0].setColumnNo(1);
            return validationMessage;
        }
        
    }
    
    public static ValidationMessage[] validate(InputStream fileStream,URL theSchemaFileLocation)     
    {
        try {
            Source docSource = new StreamSource(fileStream);
            SchemaFactory schemaFactory = SchemaFactory
                    .newInstance("http://www.w3.org/2001/XMLSchema");		
        		// A null schema URL is reported as an ERROR whose text reads "No validation for
        		// null", rather than skipped as in the Source overload.
        		if(theSchemaFileLocation==null){
        		    logger.info("No validation for "+theSchemaFileLocation);
        			ValidationMessage[] validationMessage = new ValidationMessage[1];
        			validationMessage[0] = new ValidationMessage("ERROR");
        			validationMessage[0].setMessage("No validation for " + theSchemaFileLocation);
        			validationMessage[0].setLineNo(1);
        			validationMessage[0].setColumnNo(1);
        			return validationMessage;
        		}
            	
            // A malformed schema throws here, often as SAXParseException, so the line and column
            // then reported refer to the schema, not to the document.
            Schema schema = schemaFactory.newSchema(theSchemaFileLocation);

            // create a validator
            Validator validator = schema.newValidator();
            // validate
            SchemaErrorHandler mySchemaErrorHandler = new SchemaErrorHandler(null);
            validator.setErrorHandler(mySchemaErrorHandler);

            validator.validate(docSource);
            // Converts the collected messages to an array; a valid document yields an empty array.
            return mySchemaErrorHandler.saxParseExceptionList.toArray(new ValidationMessage[mySchemaErrorHandler.saxParseExceptionList.size()]);
        } catch (SAXParseException spe) {
            ValidationMessage[] validationMessage = new ValidationMessage[1];
            validationMessage[0] = new ValidationMessage("ERROR");
            validationMessage[0].setMessage(spe.getMessage());
            validationMessage[0].setLineNo(spe.getLineNumber());
            validationMessage[0].setColumnNo(spe.getColumnNumber());
            return validationMessage;
        } catch (SAXException saxe) {
            ValidationMessage[] validationMessage = new ValidationMessage[1];
            validationMessage[0] = new ValidationMessage("ERROR");
            validationMessage[0].setMessage(saxe.getMessage());
            validationMessage[0].setLineNo(1);
            validationMessage[0].setColumnNo(1);
            return validationMessage;
        } catch (IOException ioe) {
            ValidationMessage[] validationMessage = new ValidationMessage[1];
            validationMessage[0] = new ValidationMessage("ERROR");
            validationMessage[0].setMessage(ioe.getMessage());
            validationMessage[0].setLineNo(1);
            validationMessage[0].setColumnNo(1);
            return validationMessage;
        }
    }

    /**
     * Wraps the string in a StringReader and hands it to the Source overload, so errors surface as
     * a thrown SAXException instead of messages.
     */
    public static void validate(String document, URL theSchemaFileLocation) throws SAXException, IOException {

        // Calling toString() on a null document throws NullPointerException before any validation.
        logger.entering("Collector", "validate", document.toString());

        Source docSource = new StreamSource(new StringReader(document));

        validate(docSource, theSchemaFileLocation);

        logger.exiting("Collector", "validate");

    }

    /**
     * Only thrown SAXException or IOException reach the caller; recoverable errors are collected
     * by a handler, and the first error, not a warning, is reported as a SAXException.
     */
    public static void validate(Source docSource, URL theSchemaFileLocation)
            throws SAXException, IOException {

    	// Build the reader and create a schema
        SchemaFactory schemaFactory = SchemaFactory
                .newInstance("http://www.w3.org/2001/XMLSchema");
        
        // Unlike the stream overload, a null schema URL returns silently here, and the document is
        // treated as passing.
        if(theSchemaFileLocation==null){
            logger.info("No validation for "+theSchemaFileLocation);
            return;
        }
        Schema schema = schemaFactory.newSchema(theSchemaFileLocation);

        // create a validator
        Validator validator = schema.newValidator();
        // validate
        SchemaErrorHandler mySchemaErrorHandler = new SchemaErrorHandler(null);
        validator.setErrorHandler(mySchemaErrorHandler);

        // Validation itself can still throw SAXException or IOException, which reach the caller
        // unchanged.
        validator.validate(docSource);
        logger.info("Validation done for "+theSchemaFileLocation);
        // Warnings collected by the handler are dropped: they are neither thrown nor returned.
        for (ValidationMessage message : mySchemaErrorHandler.saxParseExceptionList) {
            if (message.getSeverity() == IMarker.SEVERITY_ERROR) {
                throw new SAXException(message.getMessage());
            }
        }
    }

}
