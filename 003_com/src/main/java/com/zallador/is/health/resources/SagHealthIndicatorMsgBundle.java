/*
 * Supplies the texts that SagHealthIndicatorHelper loads by this class's full name and picks by
 * numeric id, filling {0} and {1} from the caller's arguments.
 */
package com.zallador.is.health.resources;

import java.util.ListResourceBundle;

/** The messages of the health indicators (facility 67); each key is "67." and the message id. */
public class SagHealthIndicatorMsgBundle extends ListResourceBundle {

    /**
     * Callers pass these constants as ids; a new message needs both a constant here and a CONTENTS
     * row built from it, or no key exists for it.
     */
    public static final int HEALTH_INDICATOR_IS_NULL = 1;
    public static final int HEALTH_INDICATOR_FAILED = 2;
    public static final int HEALTH_INDICATOR_CONFIG_LOAD_FAILED = 3;
    public static final int HEALTH_INDICATOR_CONFIG_SAVE_FAILED = 4;
    public static final int HEALTH_INDICATOR_CLASS_NOT_FOUND = 5;
    public static final int HEALTH_INDICATOR_CLASS_INSTANCE_FAILED = 6;

    /**
     * Each key is made from its constant, e.g. HEALTH_INDICATOR_CLASS_NOT_FOUND gives "67.5", so
     * an id and its text cannot drift apart.
     */
    private static final Object[][] CONTENTS = {
        { "67." + HEALTH_INDICATOR_IS_NULL, "The health indicator or its name is null." },
        { "67." + HEALTH_INDICATOR_FAILED, "Running the health indicators failed: {0}" },
        { "67." + HEALTH_INDICATOR_CONFIG_LOAD_FAILED, "The health indicators cannot be read: {0}" },
        { "67." + HEALTH_INDICATOR_CONFIG_SAVE_FAILED, "The health indicators cannot be saved: {0}" },
        { "67." + HEALTH_INDICATOR_CLASS_NOT_FOUND, "Health indicator class {0} cannot be loaded: {1}" },
        { "67." + HEALTH_INDICATOR_CLASS_INSTANCE_FAILED, "Health indicator class {0} cannot be made: {1}" },
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
