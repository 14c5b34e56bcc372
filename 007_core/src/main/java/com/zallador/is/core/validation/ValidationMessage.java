package com.zallador.is.core.validation;

import org.eclipse.core.resources.IMarker;

/**
 * One problem found by a validation, with its position. The severity is given as "ERROR" or
 * "WARNING" and read back as the matching IMarker severity.
 */
public class ValidationMessage {

    private final String severity;
    private int lineNo;
    private int columnNo;
    private String message;
    private String file;

    public ValidationMessage(String severity) {
        this.severity = severity;
    }

    public int getSeverity() {
        if ("WARNING".equals(severity)) { //$NON-NLS-1$
            return IMarker.SEVERITY_WARNING;
        }
        return IMarker.SEVERITY_ERROR;
    }

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
