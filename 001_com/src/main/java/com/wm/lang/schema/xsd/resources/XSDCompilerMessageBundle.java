/*
 * Maps each message key of the XML Schema compiler to the text shown for it. Where a text holds
 * {0}, one argument, such as a name or a root element, fills that place. getContents hands the key
 * and text pairs to the bundle.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the XML Schema compiler. */
public class XSDCompilerMessageBundle extends B2BListResourceBundle {

    public static final String MESSAGE_FOLDER_IN_USE = "XSDC-001";
    /**
     * Each constant is the key of one row of contents. The codes need not run in order, as
     * XSDC-082 shows.
     */
    public static final String MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE = "XSDC-082";
    public static final String MESSAGE_UNRESOLVED_TYPE = "XSDC-010";
    public static final String MESSAGE_UNRESOLVED_ELEMENT = "XSDC-011";
    public static final String MESSAGE_UNRESOLVED_ATTRIBUTE = "XSDC-012";
    public static final String MESSAGE_UNRESOLVED_GROUP = "XSDC-013";
    public static final String MESSAGE_DUPLICATE = "XSDC-014";
    public static final String MESSAGE_NOT_A_SCHEMA = "XSDC-015";
    /**
     * Its text is only {0}, so the caller's argument is the whole message.
     */
    public static final String MESSAGE_INVALID = "XSDC-016";

    /**
     * Each row is a key followed by its text, and no key appears in two rows.
     */
    static final Object[][] contents = {
        { MESSAGE_FOLDER_IN_USE, "The folder for the document types already holds other nodes" },
        { MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "The XML Schema 1.1 feature {0} is not supported and is ignored" },
        { MESSAGE_UNRESOLVED_TYPE, "Type {0} is not defined" },
        { MESSAGE_UNRESOLVED_ELEMENT, "Element {0} is not declared" },
        { MESSAGE_UNRESOLVED_ATTRIBUTE, "Attribute {0} is not declared" },
        { MESSAGE_UNRESOLVED_GROUP, "Group {0} is not defined" },
        { MESSAGE_DUPLICATE, "{0} is declared more than once" },
        { MESSAGE_NOT_A_SCHEMA, "The document is not an XML schema: its root is {0}" },
        { MESSAGE_INVALID, "{0}" },
    };

    /**
     * Returns the shared static table itself, not a copy.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
