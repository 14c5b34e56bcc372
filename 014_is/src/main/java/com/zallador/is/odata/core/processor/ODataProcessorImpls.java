/*
 * Lazily creates and caches one processor instance of each kind, all built from the single
 * ODataContext given to the constructor. Each getter checks its field for null, builds the
 * processor on the first call and returns that same object on every later call, so all callers
 * sharing one holder also share the processor instances and whatever state they keep. Because each
 * processor's constructor resolves the OData service node from the namespace, a processor that is
 * never requested never performs that lookup.
 */
package com.zallador.is.odata.core.processor;

import org.apache.olingo.odata2.api.processor.ODataContext;

/**
 * Class for holding the object reference of the various processor implementation class.
 *
 */
public class ODataProcessorImpls {
    /**
     * Like every processor field below, stays null until its getter is first called, and after
     * that always refers to the same instance.
     */
    private BatchProcessorImpl batchPrcImpl;
    private CustomContentTypeImpl customPrcImpl;
    private EntityComplexPropertyProcessorImpl entityComplexPropertyPrcImpl;
    private EntityLinkProcessorImpl entityLinkPrcImpl;
    private EntityLinksProcessorImpl entityLinksPrcImpl;
    private EntityMediaProcessorImpl entityMediaPrcImpl;
    private EntityProcessorImpl entityPrcImpl;
    private EntitySetProcessorImpl entitySetPrcImpl;
    private EntitySimplePropertyProcessorImpl entitySimplePropertyPrcImpl;
    private EntitySimplePropertyValueProcessorImpl entitySimplePropertyValuePrcImpl;
    private FunctionImportProcessorImpl functionImportPrcImpl;
    private FunctionImportValueProcessorImpl functionImportValuePrcImpl;
    private MetadataProcessorImpl metadataPrcImpl;
    private ServiceDocumentProcessorImpl serviceDocumentPrcImpl;
    /**
     * Handed unchanged to every processor this holder creates; the holder itself never replaces
     * it.
     */
    private ODataContext oDataContext;

    /**
     * A null context is stored without a check; the first getter would then fail inside
     * ProcessorImpl's constructor with a NullPointerException, because that constructor calls
     * getPathInfo on the context and only catches ODataException.
     */
    public ODataProcessorImpls(ODataContext oDataContext) {
        this.oDataContext = oDataContext;
    }

    public BatchProcessorImpl getBatchPrcImpl() {
        // On the first call the field is null, so a new processor is built; on later calls this
        // check is false and the cached one is returned.
        if (batchPrcImpl == null) {
            // The processor gets this holder's context; replacing it later through
            // ProcessorImpl.setContext affects only that one instance.
            batchPrcImpl = new BatchProcessorImpl(this.oDataContext);
        }
        return batchPrcImpl;
    }

    public CustomContentTypeImpl getCustomPrcImpl() {
        if (customPrcImpl == null) {
            customPrcImpl = new CustomContentTypeImpl(this.oDataContext);
        }
        return customPrcImpl;
    }

    public EntityComplexPropertyProcessorImpl getEntityComplexPropertyPrcImpl() {
        if (entityComplexPropertyPrcImpl == null) {
            entityComplexPropertyPrcImpl = new EntityComplexPropertyProcessorImpl(this.oDataContext);
        }
        return entityComplexPropertyPrcImpl;
    }

    public EntityLinkProcessorImpl getEntityLinkPrcImpl() {
        if (entityLinkPrcImpl == null) {
            entityLinkPrcImpl = new EntityLinkProcessorImpl(this.oDataContext);
        }
        return entityLinkPrcImpl;
    }

    public EntityLinksProcessorImpl getEntityLinksPrcImpl() {
        if (entityLinksPrcImpl == null) {
            entityLinksPrcImpl = new EntityLinksProcessorImpl(this.oDataContext);
        }
        return entityLinksPrcImpl;
    }

    public EntityMediaProcessorImpl getEntityMediaPrcImpl() {
        if (entityMediaPrcImpl == null) {
            entityMediaPrcImpl = new EntityMediaProcessorImpl(this.oDataContext);
        }
        return entityMediaPrcImpl;
    }

    public EntityProcessorImpl getEntityPrcImpl() {
        if (entityPrcImpl == null) {
            entityPrcImpl = new EntityProcessorImpl(this.oDataContext);
        }
        return entityPrcImpl;
    }

    public EntitySetProcessorImpl getEntitySetPrcImpl() {
        if (entitySetPrcImpl == null) {
            entitySetPrcImpl = new EntitySetProcessorImpl(this.oDataContext);
        }
        return entitySetPrcImpl;
    }

    public EntitySimplePropertyProcessorImpl getEntitySimplePropertyPrcImpl() {
        if (entitySimplePropertyPrcImpl == null) {
            entitySimplePropertyPrcImpl = new EntitySimplePropertyProcessorImpl(this.oDataContext);
        }
        return entitySimplePropertyPrcImpl;
    }

    public EntitySimplePropertyValueProcessorImpl getEntitySimplePropertyValuePrcImpl() {
        if (entitySimplePropertyValuePrcImpl == null) {
            entitySimplePropertyValuePrcImpl = new EntitySimplePropertyValueProcessorImpl(this.oDataContext);
        }
        return entitySimplePropertyValuePrcImpl;
    }

    public FunctionImportProcessorImpl getFunctionImportPrcImpl() {
        if (functionImportPrcImpl == null) {
            functionImportPrcImpl = new FunctionImportProcessorImpl(this.oDataContext);
        }
        return functionImportPrcImpl;
    }

    public FunctionImportValueProcessorImpl getFunctionImportValuePrcImpl() {
        if (functionImportValuePrcImpl == null) {
            functionImportValuePrcImpl = new FunctionImportValueProcessorImpl(this.oDataContext);
        }
        return functionImportValuePrcImpl;
    }

    public MetadataProcessorImpl getMetadataPrcImpl() {
        if (metadataPrcImpl == null) {
            metadataPrcImpl = new MetadataProcessorImpl(this.oDataContext);
        }
        return metadataPrcImpl;
    }

    public ServiceDocumentProcessorImpl getServiceDocumentPrcImpl() {
        if (serviceDocumentPrcImpl == null) {
            serviceDocumentPrcImpl = new ServiceDocumentProcessorImpl(this.oDataContext);
        }
        return serviceDocumentPrcImpl;
    }
}
