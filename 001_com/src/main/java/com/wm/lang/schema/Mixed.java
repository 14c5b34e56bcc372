package com.wm.lang.schema;

/** Mixed content: text may stand between the elements of the one inner model. */
public class Mixed extends ComplexModel {

    Mixed(ComplexType owner) {
        super(SYMBOL_MIXED, 1, 1, TYPE_MIXED, owner);
    }

    /** Mixed content around the model. */
    public static Mixed createMixed(Model inner) {
        Mixed m = new Mixed(null);
        m.addModel(inner);
        return m;
    }

    Flat[] getFlattenedModel() {
        return size() == 0 ? new Flat[0] : first().getFlattenedModel();
    }
}
