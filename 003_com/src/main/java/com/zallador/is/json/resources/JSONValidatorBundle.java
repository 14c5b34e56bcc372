package com.zallador.is.json.resources;

import java.util.ListResourceBundle;

/** The messages of the JSON validation (facility 164). */
public class JSONValidatorBundle extends ListResourceBundle {

    static final Object[][] contents = {
        { "30", "JSON validation failed: {0}" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
