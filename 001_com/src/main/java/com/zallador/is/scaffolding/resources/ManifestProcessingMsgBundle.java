/*
 * Supplies the texts of the manifest processing messages as a ListResourceBundle whose keys are
 * decimal code strings. Unlike the configuration variables bundle, it declares no code constants,
 * so each code appears only as a key here.
 */
package com.zallador.is.scaffolding.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the manifest processing at start (facility ISS.0178), keyed by the decimal message
 * code.
 */
public class ManifestProcessingMsgBundle extends ListResourceBundle {

    /**
     * Codes 2 and 4 have no entry. Entries 9 and 16 to 19 take two arguments, {0} and {1}, while
     * entries 1, 5, 6, 8 and 11 take none.
     */
    private static final Object[][] CONTENTS = {
        { "1", "The scaffolding log cannot be created; manifest processing logs to the console only." },
        { "3", "The answer of the cloud at {0} lacks part of the manifest data." },
        { "5", "The cloud answered neither a manifest name nor an agent name." },
        { "6", "The cloud answered an agent name without a tenant ID." },
        { "7", "The request to the cloud at {0} failed." },
        { "8", "The manifest was processed." },
        { "9", "The stored manifest {0} cannot be read: {1}" },
        { "10", "The application properties cannot be written: {0}" },
        { "11", "There is no application properties file to write the manifest variables to." },
        { "12", "The application properties file cannot be created: {0}" },
        { "13", "The application properties file cannot be read: {0}" },
        { "14", "The environment file {0} does not exist." },
        { "15", "The manifest cannot be saved: {0}" },
        { "16", "Package {0} version {1} of the manifest was installed." },
        { "17", "Package {0} of the manifest was not installed: {1}" },
        { "18", "Library {0} of the manifest was fetched into {1}." },
        { "19", "Library {0} of the manifest cannot be fetched: {1}" },
    };

    @Override
    protected Object[][] getContents() {
        // Returns the same array on every call; ListResourceBundle copies its pairs into a lookup
        // map on first use.
        return CONTENTS;
    }
}
