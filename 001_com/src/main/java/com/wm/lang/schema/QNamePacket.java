package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * The name of an element being validated, with what matching it found: the validator that looks
 * up declarations, whether a wildcard took it and how the wildcard checks it.
 */
class QNamePacket extends QName {

    private static final long serialVersionUID = 1L;

    final transient NodeValidator _validator;
    private boolean _matchedByAny;
    private int _processContents;

    QNamePacket(String namespace, String localName, NodeValidator validator) {
        super(namespace, localName);
        _validator = validator;
    }

    /** The global declaration of the name; null when there is none. */
    WmElement getElementDeclaration() {
        return _validator == null ? null : _validator.retrieveElementDecl(this);
    }

    boolean isMatchedByAny() {
        return _matchedByAny;
    }

    void setMatchedByAny(boolean matched) {
        _matchedByAny = matched;
    }

    int getProcessContents() {
        return _processContents;
    }

    void setProcessContents(int processContents) {
        _processContents = processContents;
    }
}
