/*
 * Supplies the REST support's message texts as a list resource bundle, keyed by "166." and a
 * number; some texts hold {0} and {1} argument placeholders.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

/** The messages of the REST support (facility 166), by "166." and their number. */
public class RESTMsgBundle extends ListResourceBundle {

    /**
     * Each row pairs a key with its text; a repeated key would leave only one text reachable.
     */
    private static final Object[][] contents = {
        { "166.18", "The Swagger document refers to a definition for which no document type was generated." },
        { "166.20", "A body parameter that is an array of inline objects is not supported." },
        { "166.22", "An array property without a supported item type is made an Object list." },
        { "166.38", "The base path {0} is already the alias of another target." },
        { "166.55", "The value {0} does not match the data type of the parameter {1}." },
    };

    /**
     * Returns the shared array itself, from which ListResourceBundle builds its lookup.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
