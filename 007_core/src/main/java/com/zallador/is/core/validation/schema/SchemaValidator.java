/*
 * Validates a workspace file's contents against an XML schema located by URL, as the validate step
 * of the marker run. The file's stream is passed to XSDValidator, closed in a finally block
 * whatever the outcome, and the returned messages are stored so the base class can turn them into
 * markers.
 */
package com.zallador.is.core.validation.schema;

import com.zallador.is.core.validation.ValidationMarker;
import com.zallador.is.core.validation.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class SchemaValidator extends ValidationMarker {

    private URL _schemaURL;

    public SchemaValidator(IFile file, URL schemaPath) {
        super(file);
        _schemaURL = schemaPath;
    }

    @Override
    protected void validate() throws CoreException {
        // getContents throws CoreException when the file cannot be read, which ends run() before
        // any markers are created.
        InputStream contents = _file.getContents();
        ValidationMessage[] messages;
        try {
            messages = XSDValidator.validate(
                    contents, _schemaURL);
        } finally {
            try {
                // A close failure is ignored because the messages have already been computed by
                // then.
                contents.close();
            } catch (IOException e) {
                // ignore failure to close the contents stream
            }
        }
        setValidationMessages(messages);
    }

}
