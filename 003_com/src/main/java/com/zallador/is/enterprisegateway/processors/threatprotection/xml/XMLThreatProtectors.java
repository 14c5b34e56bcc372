package com.zallador.is.enterprisegateway.processors.threatprotection.xml;

import com.zallador.is.enterprisegateway.processors.threatprotection.ThreatProtector;

import javax.xml.stream.XMLStreamReader;

/** The limits of the XML threat protection, on a StAX reader. */
public final class XMLThreatProtectors {

    private XMLThreatProtectors() {
    }

    /** A protector keeping its limit. */
    abstract static class Limit implements ThreatProtector<XMLStreamReader> {

        private final int limit;

        Limit(Integer limit) {
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }
    }

    /** The longest element name. */
    public static class ElementNameProtector extends Limit {
        public ElementNameProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest attribute name. */
    public static class AttributeNameProtector extends Limit {
        public AttributeNameProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest namespace prefix. */
    public static class NamespacePrefixProtector extends Limit {
        public NamespacePrefixProtector(Integer limit) {
            super(limit);
        }
    }

    /** The deepest nesting of elements. */
    public static class NodeDepthProtector extends Limit {
        public NodeDepthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The most attributes of an element. */
    public static class AttributeCountProtector extends Limit {
        public AttributeCountProtector(Integer limit) {
            super(limit);
        }
    }

    /** The most namespace declarations of an element. */
    public static class NamespaceCountProtector extends Limit {
        public NamespaceCountProtector(Integer limit) {
            super(limit);
        }
    }

    /** The most children of an element. */
    public static class ChildCountProtector extends Limit {
        public ChildCountProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest text. */
    public static class TextLengthProtector extends Limit {
        public TextLengthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest attribute value. */
    public static class AttributeValueLengthProtector extends Limit {
        public AttributeValueLengthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest namespace URI. */
    public static class NamespaceURIProtector extends Limit {
        public NamespaceURIProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest comment. */
    public static class CommentLengthProtector extends Limit {
        public CommentLengthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest processing instruction target. */
    public static class PITargetLengthProtector extends Limit {
        public PITargetLengthProtector(Integer limit) {
            super(limit);
        }
    }

    /** The longest processing instruction data. */
    public static class PIDataLengthProtector extends Limit {
        public PIDataLengthProtector(Integer limit) {
            super(limit);
        }
    }

}
