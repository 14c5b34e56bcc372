package com.wm.app.b2b.server.lic;

import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult.ValidationResult;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Checks the licence file config/licenseKey.xml. A licence is valid only with the maker's
 * signature, and no signing key ships with this project, so no file verifies: a missing or
 * unreadable file is UnableToParse, a readable one SignatureMismatch.
 */
public final class LicUtil {

    private LicUtil() {
    }

    public static MicroServiceLicenseValidationResult validateMicroServiceLicense(Resources resources) {
        File licenseFile = new File(resources.getConfigDir(), "licenseKey.xml");
        if (!licenseFile.isFile()) {
            return new MicroServiceLicenseValidationResult(ValidationResult.UnableToParse,
                new FileNotFoundException(licenseFile.getAbsolutePath()));
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.newDocumentBuilder().parse(licenseFile);
        } catch (Exception e) {
            return new MicroServiceLicenseValidationResult(ValidationResult.UnableToParse, e);
        }
        return new MicroServiceLicenseValidationResult(ValidationResult.SignatureMismatch, null);
    }
}
