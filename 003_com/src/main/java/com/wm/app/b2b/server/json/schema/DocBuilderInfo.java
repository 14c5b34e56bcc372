package com.wm.app.b2b.server.json.schema;

import com.wm.lang.ns.NSRecord;

import java.util.Hashtable;

import org.everit.json.schema.Schema;

/**
 * What a keyword builder works on: the schema at hand, and the shared context of the document
 * type being made (its folder, root record and name, the records made so far by name, the schema
 * version and the package).
 */
public class DocBuilderInfo {

    private final Schema schema;
    private final String ifcName;
    private final String rootRecordName;
    private final NSRecord rootRecord;
    private final Hashtable nsRecords;
    private final String schemaVersion;
    private final String packageName;

    public DocBuilderInfo(Schema schema, String ifcName, String rootRecordName, NSRecord rootRecord, Hashtable nsRecords,
        String schemaVersion, String packageName) {
        this.schema = schema;
        this.ifcName = ifcName;
        this.rootRecordName = rootRecordName;
        this.rootRecord = rootRecord;
        this.nsRecords = nsRecords;
        this.schemaVersion = schemaVersion;
        this.packageName = packageName;
    }

    public Schema getSchema() {
        return schema;
    }

    public String getIfcName() {
        return ifcName;
    }

    public String getRootRecordName() {
        return rootRecordName;
    }

    public NSRecord getRootNSRecord() {
        return rootRecord;
    }

    public Hashtable getNsRecords() {
        return nsRecords;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public String getPackageName() {
        return packageName;
    }
}
