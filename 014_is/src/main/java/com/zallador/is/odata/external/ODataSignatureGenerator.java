package com.zallador.is.odata.external;

import com.zallador.is.odata.common.EntityIDataTransformer;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmEntityType;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

import java.util.Collection;

/**
 * Builds one NSSignature per CRUD operation for a single entity type. Retrieve and update also
 * take the associations; insert and delete use only the entity type.
 */
public class ODataSignatureGenerator implements SignatureGenerator {
	
    private WmEntityType entityType;
    private Collection<WmAssociation> associations;

    /**
     * Constructor for ODataSignatureGenerator
     * @param entityType - the entity type the signatures are generated for
     *@param associations - A collection of associations.
     */
    ODataSignatureGenerator(WmEntityType entityType, Collection<WmAssociation> associations) {
        this.entityType = entityType;
        this.associations = associations;
    }


    /**
     * To generate the signature while reading entities from the data source.
     */
    public NSSignature getSignatureForRetrieve() {
        Values sig = EntityIDataTransformer.getRecordsforRead(entityType,associations);
        // The key names "inputrecord" and "outrecord" must match the keys EntityIDataTransformer
        // fills. If a value there is not an NSRecord, the cast throws ClassCastException.
        return new NSSignature((NSRecord) sig.get("inputrecord"), (NSRecord) sig.get("outrecord"));
    }

    /**
     * To generate the signature while updating the entities in the data source.
     */
    public NSSignature getSignatureForUpdate() {
        Values sig = EntityIDataTransformer.getRecordsforUpdate(entityType,associations);
        return new NSSignature((NSRecord) sig.get("inputrecord"), (NSRecord) sig.get("outrecord"));
    }

    /**
     * To generate the signature while creating the entities in the data source.
     */
    public NSSignature getSignatureForInsert() {
        // The associations are deliberately not passed, so the insert input is built from the
        // entity type alone.
        Values sig = EntityIDataTransformer.getRecordForCreate(entityType);
        return new NSSignature((NSRecord) sig.get("inputrecord"), (NSRecord) sig.get("outrecord"));
    }

    /**
     * To generate the signature while deleting the entities from the data source.
     */
    public NSSignature getSignatureForDelete() {
        Values sig = EntityIDataTransformer.getRecordForDelete(entityType);
        return new NSSignature((NSRecord) sig.get("inputrecord"), (NSRecord) sig.get("outrecord"));
    }
}
