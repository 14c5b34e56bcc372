package com.wm.app.b2b.server.lic;

/**
 * The outcome of checking the server's licence file for microservices use.
 */
public class MicroServiceLicenseValidationResult {

    public enum ValidationResult {
        Valid, NoLicenseInfo, UnableToParse, SignatureMismatch, Expired, NoMicroServiceLicense
    }

    private final ValidationResult result;
    private final Throwable rootCause;

    public MicroServiceLicenseValidationResult(ValidationResult result, Throwable rootCause) {
        this.result = result;
        this.rootCause = rootCause;
    }

    public ValidationResult getResult() {
        return result;
    }

    /** Why the file could not be read; null when it was. */
    public Throwable getRootCause() {
        return rootCause;
    }
}
