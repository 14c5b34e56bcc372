/*
 * Maps message keys to the texts of quiesce reports; each asset kind has a key ending in 3 for its
 * resume message and one ending in 4 for its stop message.
 */
package com.wm.app.b2b.server.quiesce.resources;

import java.util.ListResourceBundle;

/** The messages of the quiesce handlers' reports. */
public class QuiesceModeMsgBundle extends ListResourceBundle {

    private static final Object[][] CONTENTS = {
        { "145.1003", "Audit loggers resumed" },
        { "145.1004", "Audit loggers disabled" },
        { "145.1303", "Statistics Data Collector resumed" },
        { "145.1304", "Statistics Data Collector stopped" },
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
