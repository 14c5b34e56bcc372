package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.JSONSchemaProperties;
import com.wm.lang.ns.JsonPropertiesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON schema properties of a field of a document type made from an OpenAPI 3.0.2 document:
 * the JSON schema keywords of its content type ("core"), and the OpenAPI keywords (nullable,
 * deprecated, example, ...) kept under "extendedProperties" with the extension's name and version.
 */
public class OpenAPIProperties implements JSONSchemaProperties {

    public static final String EXTENSION_NAME = "openapi";
    public static final String EXTENSION_VERSION = "3.0.2";

    private String title;
    private String description;
    private Boolean readOnly;
    private Boolean writeOnly;
    private final List<JsonPropertiesContainer> core = new ArrayList<>();
    private final List<JsonPropertiesContainer> extended = new ArrayList<>();

    public String getExtensionName() {
        return EXTENSION_NAME;
    }

    public String getExtensionVersion() {
        return EXTENSION_VERSION;
    }

    public JsonPropertiesContainer[] getCoreProperties() {
        return core.toArray(new JsonPropertiesContainer[0]);
    }

    public JsonPropertiesContainer[] getExtendedProperties() {
        return extended.toArray(new JsonPropertiesContainer[0]);
    }

    /** The extended properties with the extension's name and version first, as they are stored. */
    public JsonPropertiesContainer[] getExtendedPropertiesForSave() {
        List<JsonPropertiesContainer> all = new ArrayList<>();
        all.add(new JsonPropertiesContainer("extensionName", EXTENSION_NAME));
        all.add(new JsonPropertiesContainer("extensionVersion", EXTENSION_VERSION));
        for (JsonPropertiesContainer p : extended)
            if (!"extensionName".equals(p.getKey()) && !"extensionVersion".equals(p.getKey()))
                all.add(p);
        return all.toArray(new JsonPropertiesContainer[0]);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getWriteOnly() {
        return writeOnly;
    }

    public void setWriteOnly(Boolean writeOnly) {
        this.writeOnly = writeOnly;
    }

    /** Reads the properties from a field's record: its content type record, core and extended. */
    public void setFromIData(IData data) {
        core.clear();
        extended.clear();
        IDataCursor c = data.getCursor();
        IData[] content = IDataUtil.getIDataArray(c, "field_content_type");
        c.destroy();
        if (content == null || content.length == 0 || content[0] == null)
            return;
        IDataCursor cc = content[0].getCursor();
        while (cc.next()) {
            Object v = cc.getValue();
            if (KEY_EXTENDED_PROPERTIES.equals(cc.getKey()) && v instanceof IData) {
                IDataCursor ec = ((IData) v).getCursor();
                while (ec.next())
                    if (ec.getValue() instanceof IData)
                        extended.add(new JsonPropertiesContainer((IData) ec.getValue()));
                ec.destroy();
            } else if (v instanceof IData) {
                core.add(new JsonPropertiesContainer((IData) v));
            }
        }
        cc.destroy();
    }
}
