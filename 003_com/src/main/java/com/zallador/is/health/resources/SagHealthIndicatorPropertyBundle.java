package com.zallador.is.health.resources;

import java.util.ListResourceBundle;

/** The display names of health indicator properties; a name without an entry is shown as it is. */
public class SagHealthIndicatorPropertyBundle extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[0][];
    }
}
