package com.wm.lang.schema;

/**
 * A content model that reduces to one flat list of names: the first model below single-child
 * groups, whether mixed content was passed on the way, and its flat list.
 */
class CompliantModel {

    private final Model _model;
    private final boolean _mixed;
    private Flat[] _flattened;

    CompliantModel(Model model, boolean mixed) {
        _model = model;
        _mixed = mixed;
    }

    Model getModel() {
        return _model;
    }

    boolean isMixed() {
        return _mixed;
    }

    Flat[] getFlattenedModel() {
        return _flattened;
    }

    void setFlattenedModel(Flat[] flattened) {
        _flattened = flattened;
    }
}
