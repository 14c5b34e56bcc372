/*
 * Supplies extra elements for one editor type, which are merged into that editor's registry.
 */
package com.zallador.is.core.propertyeditor.custom;

import java.util.List;

public interface PropertyProvider {
    public String getEditorName();

    public List getElements();

    public boolean isExtended();

    public String getGroupName();
}
