package com.wm.xmldata;

/**
 * Thrown by the XML data model when a tree, a tag or an index does not fit the request.
 * Each kind of fault is a nested subclass.
 */
public class XmlDataException extends RuntimeException {

    public XmlDataException(String message) {
        super(message);
    }

    /** An argument has a form the operation cannot take. */
    public static class ArgumentError extends XmlDataException {
        public ArgumentError() { super("invalid argument"); }
    }

    /** The data does not have the structure its tag implies. */
    public static class FormatError extends XmlDataException {
        public FormatError() { super("data is not in XML data format"); }
    }

    /** The document type is not an XML document type with content. */
    public static class ImproperDocumentType extends XmlDataException {
        public ImproperDocumentType(String name) { super("improper document type: " + name); }
    }

    /** An index is past the items present or the field's maximum. */
    public static class IndexOutOfRange extends XmlDataException {
        public IndexOutOfRange(int index) { super("index out of range: " + index); }
    }

    /** The element repeats, so an index is needed. */
    public static class IndexRequired extends XmlDataException {
        public IndexRequired() { super("index required"); }
        public IndexRequired(String name) { super("index required: " + name); }
    }

    /** An any or substitution member lacks the tag of the element it holds. */
    public static class IndirectItemError extends XmlDataException {
        public IndirectItemError(String name) { super("no qualifier for indirect item: " + name); }
    }

    /** An item's type does not match the other items of the element. */
    public static class MemberConflict extends XmlDataException {
        public MemberConflict(String type) { super("member type conflict: " + type); }
    }

    /** The data is out of the order or choice its content model allows. */
    public static class ModelConflict extends XmlDataException {
        public ModelConflict(String name) { super("content model conflict: " + name); }
    }

    /** The value cannot be held by an element of this tag. */
    public static class TagAndContentConflict extends XmlDataException {
        public TagAndContentConflict() { super("tag and content conflict"); }
    }

    /** The tag is not of the kind the operation needs. */
    public static class TagConflict extends XmlDataException {
        public TagConflict(String name) { super("tag conflict: " + name); }
    }

    /** The tag names no field of the current content. */
    public static class UnknownField extends XmlDataException {
        public UnknownField(String name) { super("unknown field: " + name); }
    }

    /** The cursor is at home, not on an element. */
    public static class UnpositionedCursor extends XmlDataException {
        public UnpositionedCursor() { super("cursor is not positioned"); }
    }

    /** The value's type cannot be stored in XML data. */
    public static class UnsupportedType extends XmlDataException {
        public UnsupportedType(String type) { super("unsupported type: " + type); }
    }
}
