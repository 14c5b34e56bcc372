/*
 * Generates or refreshes four flow services (retrieve, insert, update, delete) for every entity
 * type of an OData service and returns their full names per entity, keyed by HTTP operation. The
 * constructor turns the service's namespace name into a root folder; generate then creates one
 * folder per entity on disk. If any entity is external, it calls the ART service once and gets a
 * map of adapter services, keyed by entity name, that each flow invokes. Per-entity values
 * (folderName, val, isMake) live in fields set in the loop before the four flow helpers read them.
 * Afterwards, cleanup deletes folders under the root that this run did not produce.
 */
package com.zallador.is.odata.runtime.services;

import com.zallador.is.odata.EntityTypeReferences;
import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.common.EntityIDataTransformer;
import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.external.AdapterSvcMap;
import com.zallador.is.odata.external.ExternalODataElements;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *
 * The CRUDServiceGenerator class generates the CRUD services
 *
 */
public class CRUDServiceGenerator {
	private NSODataService odataSvc;
	/**
	 * Namespace path of the generated folders, derived from the OData service name in init.
	 */
	private String rootFolder;
	/**
	 * Folder of the entity currently being processed; rewritten on every loop pass before the flow
	 * helpers use it.
	 */
	private String folderName;
	private Package flowPackage;
	/**
	 * Insert record of the current entity, read only by insertFlow.
	 */
	private Values val;
	private Collection<WmEntityType> entityTypes;
	/**
	 * Copied from the generate argument; _generate uses it to choose between creating and
	 * updating.
	 */
	private boolean isMake;
	/**
	 * Every entity folder produced by generate; cleanup keeps these and deletes other folders
	 * under the root.
	 */
	private List<NSName> entityFolder = new ArrayList<>();
	/**
	 * Adapter services returned by the ART service, keyed by entity name; stays null when no
	 * entity is external.
	 */
	private Map<String, AdapterSvcMap> generatedAdpSvc;
	/**
	 * Service invoked to build adapter services for external entities.
	 */
	public String artService = "wm.art.odata:createOdataServices";

	/**
	 * With a null service, init is skipped and all derived fields stay null.
	 */
	public CRUDServiceGenerator(NSODataService oDataService) {
		this.odataSvc = oDataService;
		if (oDataService != null) {
			init();
		}
	}

	private void init() {
		entityTypes = odataSvc.getODataSchema().getEntityTypes();
		rootFolder = odataSvc.getNSName().getFullName();
		flowPackage = (Package) odataSvc.getPackage();
		StringBuilder sb = new StringBuilder(rootFolder);
		// Replaces the last ':' with "._", so "a.b:svc" becomes "a.b._svc". This expects the name
		// to contain a ':'.
		rootFolder = sb.replace(rootFolder.lastIndexOf(':'), rootFolder.lastIndexOf(':') + 1, "._").toString();
	}

	/**
	 * Factory method to create a CRUDServiceGenerator instance
	 * 
	 * @param oDataService
	 * @return CRUDServiceGenerator, or null if oDataService is null
	 */
	public static CRUDServiceGenerator create(NSODataService oDataService) {
		// Returns null rather than an instance whose fields were never initialised.
		return oDataService == null ? null : new CRUDServiceGenerator(oDataService);
	}

	/**
	 * for each entity type fetch insert update delete services are generated
	 * 
	 * @param isMake
	 * @throws ServiceException
	 */
	public Collection<EntityTypeReferences> generate(boolean isMake) throws ServiceException {

		// Folders are created on disk first; a folder that cannot be created aborts the run before
		// any service is generated.
		createEntityFolders();
		List<WmEntityType> externalEntities = getExternalEntities();
		// The ART service runs only when at least one entity is external, and the flow helpers
		// read its map only for external entities.
		if (!externalEntities.isEmpty()) {
			ExternalODataElements externalODataElements = new ExternalODataElements(externalEntities, null);
			generatedAdpSvc = invokeARTService(externalODataElements);
		}

		Collection<EntityTypeReferences> entityTypeReferenceSet = new HashSet<>();
		EntityTypeReferences entityTypeReferences = null;

		if (entityTypes != null) {
			for (WmEntityType entityType : entityTypes) {
				try {
					// For example, root "a.b._svc" and entity "Order" give "a.b._svc.Order".
					folderName = rootFolder + '.' + entityType.getName();
					val = EntityIDataTransformer.getRecordForCreate(entityType);
					this.isMake = isMake;
					entityFolder.add(NSName.create(folderName));
					entityTypeReferences = EntityTypeReferences.create(entityType);
					// If creating a flow fails, createODataService returns null, getNSName then
					// throws, and the catch below turns that into a ServiceException.
					entityTypeReferences.addServiceReference(EntityTypeReferences.Operation.GET,
							retrieveFlow(entityType).getNSName().getFullName());
					ODataLogger.logDebug(ODataMsgBundle.ODATA_RETRIEVE_SERVICE_CREATED, entityType.getName());
					entityTypeReferences.addServiceReference(EntityTypeReferences.Operation.POST,
							insertFlow(entityType).getNSName().getFullName());
					ODataLogger.logDebug(ODataMsgBundle.ODATA_INSERT_SERVICE_CREATED, entityType.getName());
					entityTypeReferences.addServiceReference(EntityTypeReferences.Operation.PUT,
							updateFlow(entityType).getNSName().getFullName());
					ODataLogger.logDebug(ODataMsgBundle.ODATA_UPDATE_SERVICE_CREATED, entityType.getName());
					entityTypeReferences.addServiceReference(EntityTypeReferences.Operation.DELETE,
							deleteFlow(entityType).getNSName().getFullName());
					ODataLogger.logDebug(ODataMsgBundle.ODATA_DELETE_SERVICE_CREATED, entityType.getName());
					entityTypeReferenceSet.add(entityTypeReferences);
				} catch (Exception e) {
					ODataLogger.logError(ODataMsgBundle.ODATA_CRUD_SERVICES_CREATE_ERROR, entityType.getName());
					throw new ServiceException(e);
				}
			}

		}

		// Cleanup errors are only logged, so the references are still returned.
		try {
			cleanup();
		} catch (Exception e) {
			ODataLogger.logError(ODataMsgBundle.ODATA_CRUD_SERVICES_UPDATE_ERROR, e);
		}
		return entityTypeReferenceSet;
	}

	/**
	 * invoke ART service to generate CRUD service for external entities
	 * 
	 * @param externalODataElements
	 */
	private Map<String, AdapterSvcMap> invokeARTService(ExternalODataElements externalODataElements)
			throws ServiceException {
		// Sends the package name, the root folder as interface, the external elements and the
		// schema's OData version as input.
		try {
			// prepare the document
			IData input = IDataFactory.create();
			IDataUtil.put(input.getCursor(), ODataKeys.EXTERNAL_SOURCE.PACKAGE.toString(), flowPackage.getName());
			IDataUtil.put(input.getCursor(), ODataKeys.EXTERNAL_SOURCE.INTERFACE.toString(), rootFolder);
			IDataUtil.put(input.getCursor(), ODataKeys.EXTERNAL_SOURCE.EXTERNALELEMENTS.toString(),
					externalODataElements);
			IDataUtil.put(input.getCursor(), ODataKeys.ODATA.VERSION.toString(),
					odataSvc.getODataSchema().getoDataVersion().toString());

			// Runs synchronously, and its output holds the generated services.
			IData output = Service.doInvoke(NSName.create(artService), input);

			// The map's keys must match entity names, because the flow helpers look adapters up by
			// entityType.getName().
			return (Map<String, AdapterSvcMap>) IDataUtil.get(output.getCursor(),
					ODataKeys.EXTERNAL_SOURCE.GENERATEDSERVICES.toString());
		} catch (Exception e) {
			// Any failure is printed and rethrown, so generate stops before any flow is built.
			e.printStackTrace();
			throw new ServiceException(e);
		}
	}

	/**
	 * create entity type folders
	 * 
	 * @throws ServiceException
	 */
	private void createEntityFolders() throws ServiceException {

		// Folders that already exist are left unchanged; only missing ones are created, including
		// their parents.
		for (WmEntityType entityType : entityTypes) {
			File f = flowPackage.getStore().getNodePath(NSName.create(rootFolder + '.' + entityType.getName()));
			if (!f.exists()) {
				if (!f.mkdirs()) {
					throw new ServiceException("Could not create the folder: " + f);
				}
			}

		}
	}

	/**
	 * get external entities
	 */
	private List<WmEntityType> getExternalEntities() {
		return entityTypes.stream().filter(WmEntityType::isExternal).collect(Collectors.toList());
	}

	/**
	 * Remove all inactive entities
	 * 
	 * @throws Exception
	 */
	private void cleanup() throws Exception {
		// Does nothing when the root folder is not in the namespace.
		NSInterface ns = Namespace.getInterface(NSName.create(rootFolder));
		if (ns != null) {

			NSNode[] allNodes;
			// When no entity folder was recorded, every node under the root is removed; otherwise
			// only folder nodes are examined.
			if (entityFolder.isEmpty()) {
				allNodes = ns.getNodes();
			} else {
				allNodes = ns.getNodesByType(new NSType[] { NSInterface.TYPE });
			}
			if (allNodes != null) {
				for (NSNode n : allNodes) {
					// Each node is bound to the flow package before NSFacade deletes it, the same
					// step taken for the root below.
					n.setPackage(flowPackage);
					if (!entityFolder.isEmpty()) {
						if (!entityFolder.contains(n.getNSName())) {
							NSFacade.deleteNSNode(n);
							ODataLogger.logDebug(ODataMsgBundle.ODATA_CRUD_SERVICES_DELETED, n.getNSName().getFullName());
						}
					} else {
						NSFacade.deleteNSNode(n);
						ODataLogger.logDebug(ODataMsgBundle.ODATA_CRUD_SERVICES_DELETED, n.getNSName().getFullName());
					}
				}
			}
			// The root folder itself is deleted only when nothing remains under it after the
			// deletions.
			if (ns.getNodes().length == 0) {
				ns.setPackage(flowPackage);
				NSFacade.deleteNSNode(ns);
				ODataLogger.logDebug(ODataMsgBundle.ODATA_CRUD_SERVICES_DELETED, ns.getNSName().getFullName());
			}
		}

	}

	/**
	 * generate the retrieve odata service of the entity
	 * 
	 * @param entityType
	 */
	private FlowSvcImpl retrieveFlow(WmEntityType entityType) {
		// The read records include the schema's associations, unlike the insert and delete
		// records.
		Values readVal = EntityIDataTransformer.getRecordsforRead(entityType,
				odataSvc.getODataSchema().getAssociations());
		ODataService svc = new RetrieveODataService(flowPackage, folderName, readVal);
		String adapterSvc = null;
		if (entityType.isExternal()) {
			// Requires the ART output to hold an entry under this entity's name.
			adapterSvc = generatedAdpSvc.get(entityType.getName()).getRetrieveSvc();
		}
		return _generate(svc, adapterSvc);
	}

	/**
	 * generate the insert odata service of the entity
	 * 
	 * @param entityType
	 */
	private FlowSvcImpl insertFlow(WmEntityType entityType) {
		// Reuses the insert record that generate built for this entity, instead of building its
		// own.
		ODataService svc = new InsertOdataService(flowPackage, folderName, val);
		String adapterSvc = null;
		if (entityType.isExternal()) {
			adapterSvc = generatedAdpSvc.get(entityType.getName()).getInsertSvc();
		}
		return _generate(svc, adapterSvc);
	}

	/**
	 * generate the update odata service of the entity
	 * 
	 * @param entityType
	 */
	private FlowSvcImpl updateFlow(WmEntityType entityType) {
		// Update records are built with the schema's associations, as for retrieve.
		Values readVal = EntityIDataTransformer.getRecordsforUpdate(entityType,
				odataSvc.getODataSchema().getAssociations());
		ODataService svc = new UpdateOdataService(flowPackage, folderName, readVal);
		String adapterSvc = null;
		if (entityType.isExternal()) {
			adapterSvc = generatedAdpSvc.get(entityType.getName()).getUpdateSvc();
		}
		return _generate(svc, adapterSvc);
	}

	/**
	 * generate the delete odata service of the entity
	 * 
	 * @param entityType
	 */
	private FlowSvcImpl deleteFlow(WmEntityType entityType) {
		// Delete needs only an input record, so no associations are passed.
		Values deleteValues = EntityIDataTransformer.getRecordForDelete(entityType);
		ODataService svc = new DeleteODataService(flowPackage, folderName, deleteValues);
		String adapterSvc = null;
		if (entityType.isExternal()) {
			adapterSvc = generatedAdpSvc.get(entityType.getName()).getDeleteSvc();
		}
		return _generate(svc, adapterSvc);
	}

	/**
	 * create the service if isMake is set, else update the service
	 * 
	 * @param svc
	 * @param adaptersvc
	 */
	private FlowSvcImpl _generate(ODataService svc, String adaptersvc) {
		// createODataService always builds a new flow, while updateODataService changes an
		// existing one or creates it when it is missing.
		FlowSvcImpl flw;
		if (isMake) {
			flw = svc.createODataService(adaptersvc);
		} else {
			flw = svc.updateODataService(adaptersvc);
		}
		return flw;
	}

}
