package com.zallador.is.rest.swagger;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.util.Files;
import com.wm.util.JournalLogger;

import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * This class generates the Integration Server REST resources for the Service corresponding to each tag or basepath in {@link Swagger}.
 * 
 */
public class RestResourceBuilder extends GenericBuilder {

	/**
	 * Name of the folder (inside the asset folder) that will hold the generated REST resources.
	 */
	final static String FOLDER_RESOURCES = "resources"; //$NON-NLS-1$

	/**
	 * Tag to indicate in the message journal that whatever is being referred is related to Rest Resource generation.
	 */
	private final static String REST_RESOURCES = "Rest Resources"; //$NON-NLS-1$

	/**
	 * Namespace folder holding the generated REST resources, that is the asset folder followed by {@code .resources}.
	 */
	private String resourcesFolder = assetFolder + "." + FOLDER_RESOURCES; //$NON-NLS-1$

	/**
	 * Class constructor.
	 * Constructs the object by passing the reference of {@code SwaggerData} containing the parsed Swagger specification information, and the next
	 * {@link GenericBuilder} in the {@code GenericBuilder} chain.
	 *
	 * @param swaggerData the {@code SwaggerData} object
	 * @param nestedBuilder the builder to invoke next
	 */
	public RestResourceBuilder(SwaggerData swaggerData, GenericBuilder nestedBuilder) {
		super(swaggerData, nestedBuilder);
	}

	/**
	 * Builds the REST {@link Resource resources} for the Service corresponding to each tag or basepath in the Swagger specification.
	 *
	 */
	@Override
	void buildSelf() throws SwaggerBuilderException {
		createFolder(assetFolder);
		createFolder(resourcesFolder);
		generateResources();
	}

	/**
	 * See {@link #buildSelf()}.
	 *
	 * @throws SwaggerBuilderException
	 */
	private void generateResources() throws SwaggerBuilderException {
		Swagger swagger = swaggerData.getSwagger();
		String radVersion = swaggerData.getRadVersion();
		Map<String, Path> paths = swagger.getPaths();
		Map<String, List<ResourceOperation>> resourceOperationMap;
		// Spec version 2.0 groups operations by tag; any other version groups them by a resource
		// name computed from each path key.
		if ("2.0".equals(radVersion)) {
			resourceOperationMap = getResourceOperationsByTags(paths);
		} else {
			resourceOperationMap = getResourceOperations(paths);
		}
		Map<String, String> resourceToInterfaceMap = null;
		// Only 3.0 places resources in interface subfolders, so the map stays null for other
		// versions and is read only under the same check.
		if ("3.0".equals(radVersion)) {
			resourceToInterfaceMap = mapResourceToInterface();
		}

		List<String> tempNodeNameList = new ArrayList<>();
		for (Map.Entry<String, List<ResourceOperation>> resource : resourceOperationMap.entrySet()) {
			String resourceName = resource.getKey();
			// The node name is the text after the last '/', or the whole name when there is none
			// (lastIndexOf gives -1), e.g. "/pets/store" gives "store".
			String nodeName = resourceName.substring(resourceName.lastIndexOf('/') + 1);
			if (!isValidName(nodeName)) {
				nodeName = replaceIllegalNodeChar(nodeName, "_"); //$NON-NLS-1$
			}
			IData data = IDataFactory.create();
			IDataCursor cursor = data.getCursor();
			NSName resourceNsName;
			RESTResource restResource;
			if ("3.0".equals(radVersion)) {
				resourceNsName = NSName.create(resourcesFolder, nodeName);
				// An empty or missing interface keeps the resource directly under resourcesFolder;
				// otherwise the interface folders are created first so the node has a parent.
				if (!StringUtils.isEmpty(resourceToInterfaceMap.get(resourceName))) {
					resourceNsName = NSName.create(resourcesFolder + "." + resourceToInterfaceMap.get(resourceName), nodeName);
					createFolderRecursively(resourceNsName.getInterfaceName().toString());
				}
				restResource = new RESTResource(resourceNsName.getFullName());
				restResource.setResourceName(resourceName);
			} else {
				// Names already chosen in this run are passed in and recorded, so computeNodeName
				// sees every earlier node in resourcesFolder.
				nodeName = computeNodeName(nodeName, tempNodeNameList);
				tempNodeNameList.add(nodeName);
				resourceNsName = NSName.create(resourcesFolder, nodeName);
				restResource = new RESTResource(resourceNsName.getFullName());
			}

			cursor.insertAfter("node_nsName", resourceNsName);
			cursor.insertAfter("node_pkg", swaggerData.getPkg().getName());
			cursor.insertAfter("node_type", NSRESTResource.TYPE);
			cursor.insertAfter("restResource", restResource.getIData());
			// The cursor is released before data is handed on; all four node keys must already be
			// inserted.
			cursor.destroy();

			NSRESTResource resourceNode = NSRESTResource.create(swaggerData.getNamespace(), data);
			resourceNode.addResourceOperations(resource.getValue());
			resourceNode.setOriginURI(swaggerData.getSourceUri());
			resourceNode.setModifiable(false);
			IData resourceIData = resourceNode.getAsData();
			// makeNode receives LOCK_REQUIRED as "false".
			IDataUtil.put(resourceIData.getCursor(), "LOCK_REQUIRED", "false");
			try {
				Service.doInvoke(NSName.create("wm.server.ns:makeNode"), resourceIData);
			} catch (Exception e) {
				JournalLogger.logInfo(1, 166, resourceNode.getNSName());
				if (e.getMessage() != null) {
					throw new SwaggerBuilderException(e.getMessage());
				}
				throw new SwaggerBuilderException(e);
			}
			JournalLogger.logDebug(6, 166, resourceNode.getNSName());

			// Each created node is recorded here, and rollbackSelf deletes exactly these entries.
			swaggerData.setRestResource(resourceName, resourceNode.getNSName());
		}
	}

	/**
	 * See {@link #buildSelf()}.
	 *
	 * @param paths
	 * @return
	 */
	private Map<String, List<ResourceOperation>> getResourceOperations(Map<String, Path> paths) {
		Map<String, List<ResourceOperation>> resourceOperationMap = new LinkedHashMap<>();
		for (Map.Entry<String, Path> path : paths.entrySet()) {
			String resourceName = computeResourceName(path.getKey());
			List<ResourceOperation> resourceOperationList;
			// Several path keys can compute to the same resource name; they then share one
			// operation list, and LinkedHashMap keeps the spec's order.
			if (resourceOperationMap.containsKey(resourceName)) {
				resourceOperationList = resourceOperationMap.get(resourceName);
			} else {
				resourceOperationList = new LinkedList<>();
				resourceOperationMap.put(resourceName, resourceOperationList);
			}
			Map<HttpMethod, Operation> operationMap = path.getValue().getOperationMap();
			for (Map.Entry<HttpMethod, Operation> operationEntry : operationMap.entrySet()) {
				List<String> methods = new ArrayList<>();
				methods.add(operationEntry.getKey().name());
				// Service lookup key is the path plus the upper-case method name, e.g. "/pets"
				// with GET gives "/pets_GET".
				String opIdentifier = path.getKey() + "_" + operationEntry.getKey().name();
				ResourceOperation resourceOperation = new ResourceOperation(path.getKey(), swaggerData.getService(opIdentifier).getFullName(),
						methods);
				resourceOperationList.add(resourceOperation);
			}
		}
		return resourceOperationMap;
	}

	/**
	 * See {@link #buildSelf()}.
	 *
	 * @param paths
	 * @return
	 */
	private Map<String, List<ResourceOperation>> getResourceOperationsByTags(Map<String, Path> paths) {
		Map<String, List<ResourceOperation>> resourceOperationMap = new LinkedHashMap<>();
		for (Map.Entry<String, Path> path : paths.entrySet()) {
			Map<HttpMethod, Operation> operationMap = path.getValue().getOperationMap();
			for (Map.Entry<HttpMethod, Operation> operationEntry : operationMap.entrySet()) {
				// Grouping happens per operation, so one path can be split across several tag
				// resources.
				String tag = getTagName(operationEntry.getValue().getTags());
				List<String> methods = new ArrayList<>();
				methods.add(operationEntry.getKey().name());
				String opIdentifier = path.getKey() + "_" + operationEntry.getKey().name();
				ResourceOperation resourceOperation = new ResourceOperation(path.getKey(), swaggerData.getService(opIdentifier).getFullName(),
						methods);
				List<ResourceOperation> resourceOperationList;
				if (resourceOperationMap.containsKey(tag)) {
					resourceOperationList = resourceOperationMap.get(tag);
				} else {
					resourceOperationList = new LinkedList<>();
					resourceOperationMap.put(tag, resourceOperationList);
				}
				resourceOperationList.add(resourceOperation);
			}
		}
		return resourceOperationMap;
	}

	/**
	 * Rolls back the REST {@link Resource resources} for the Service corresponding to each tag or basepath in the Swagger specification.
	 *
	 */
	@Override
	void rollbackSelf() throws SwaggerBuilderException {
		JournalLogger.logDebug(8, 166, REST_RESOURCES);
		Map<String, NSName> restResoucres = swaggerData.getRestResources();
		// Entries are removed through the iterator so the shared map can shrink during the loop
		// without a ConcurrentModificationException.
		for (Iterator<String> it = restResoucres.keySet().iterator(); it.hasNext();) {
			String name = it.next();
			NSName nsName = restResoucres.get(name);
			deleteNode(swaggerData.getPkg().getName(), nsName);
			it.remove();
		}
		// The folder is deleted last, after its nodes, and only if it exists.
		if (swaggerData.getNamespace().nodeExists(NSName.create(resourcesFolder))) {
			deleteNode(swaggerData.getPkg().getName(), NSName.create(resourcesFolder));
		}
		JournalLogger.logDebug(9, 166, REST_RESOURCES);
	}

	/**
	 * Refreshes the REST resources: backs up the previous resources, removes them and generates the REST resources again based on the
	 * current Swagger specification.
	 *
	 */
	@Override
	void refreshSelf() throws SwaggerBuilderException {
		try {
			backup(swaggerData.getPrevResources(), FOLDER_RESOURCES);
		} catch (SwaggerBuilderException e) {
			// Level 3 marks a failed backup; rollbackRefreshSelf then only removes the backup,
			// because the previous resources were not touched.
			swaggerData.setFailureLevel(3);
			throw e;
		}
		// Old resources are removed only after the backup succeeded.
		removeAssets(swaggerData.getPrevResources(), resourcesFolder);
		generateResources();
	}

	/**
	 * See {@link #refreshSelf()}.
	 *
	 * @param nodes
	 * @param folder
	 * @throws SwaggerBuilderException
	 */
	@Override
	void backup(Map<String, NSName> nodes, String folder) throws SwaggerBuilderException {
		com.wm.app.b2b.server.Package srcpkg = swaggerData.getPkg();
		File srcDir = srcpkg.getStore().getNodePath(NSName.create(assetFolder + "." + folder));//$NON-NLS-1$
		File tgtDir = srcpkg.getStore().getNodePath(NSName.create(backupFolder + "." + folder));//$NON-NLS-1$
		copy(srcpkg, srcDir, tgtDir);
	}

	/**
	 * See {@link #refreshSelf()}.
	 *
	 * @param srcpkg
	 * @param srcDir
	 * @param tgtDir
	 * @throws SwaggerBuilderException
	 */
	private void copy(com.wm.app.b2b.server.Package srcpkg, File srcDir, File tgtDir) throws SwaggerBuilderException {
		try {
			tgtDir.mkdirs();
			String[] list = srcDir.list();
			// list is null when srcDir is not a readable directory; nothing is copied and no error
			// is raised.
			if (list != null) {
				int len = list.length;
				for (int i = 0; i < len; i++) {
					File srcFile = new File(srcDir, list[i]);
					if (srcFile.isFile()) {
						File tgtFile = new File(tgtDir, list[i]);
						// node.idf files are never copied, neither when backing up nor when
						// restoring.
						if (!list[i].equals("node.idf")) //$NON-NLS-1$
							Files.copy(srcFile, tgtFile);
					} else if (srcFile.isDirectory()) {
						File tgtFile = new File(tgtDir, srcFile.getName());
						copy(srcpkg, srcFile, tgtFile);
					}
				}
			}
		} catch (IOException e) {
			JournalLogger.logError(12, 166, new Object[] { srcDir, tgtDir, e.getMessage() });
			if (e.getMessage() != null) {
				throw new SwaggerBuilderException(e.getMessage());
			}
			throw new SwaggerBuilderException(e);
		}

	}

	/**
	 * See {@link #refreshSelf()}.
	 *
	 * @throws SwaggerBuilderException
	 */
	@Override
	void rollbackRefreshSelf() throws SwaggerBuilderException {
		JournalLogger.logDebug(8, 166, REST_RESOURCES);
		// Otherwise the new resources are removed, the backup is copied back, and the previous
		// nodes are reloaded.
		if (swaggerData.getFailureLevel() == 3) {
			removeBackup(FOLDER_RESOURCES);
		} else {
			removeAssets(swaggerData.getRestResources(), resourcesFolder);
			copyBackFromBackup(swaggerData.getPrevResources(), FOLDER_RESOURCES);
			// The array has one slot per previous resource and is filled in map order.
			NSName[] nodesToReload = new NSName[swaggerData.getPrevResources().size()];
			swaggerData.getPrevResources().entrySet().stream().map(stringNSNameEntry -> stringNSNameEntry.getValue()).collect(Collectors.toList())
					.toArray(nodesToReload);
			PackageManager.loadPackagePartial(swaggerData.getPkg().getName(), nodesToReload);
		}
		JournalLogger.logDebug(9, 166, REST_RESOURCES);
	}

	/**
	 * See {@link #refreshSelf()}.
	 *
	 * @param map
	 * @param folder
	 * @throws SwaggerBuilderException
	 */
	@Override
	void copyBackFromBackup(Map<String, NSName> map, String folder) throws SwaggerBuilderException {
		com.wm.app.b2b.server.Package srcpkg = swaggerData.getPkg();
		File srcDir = srcpkg.getStore().getNodePath(NSName.create(backupFolder + "." + folder));//$NON-NLS-1$
		// With no backup folder on disk, nothing is restored, but the previous nodes are still
		// reloaded.
		if (srcDir.exists()) {
			File tgtDir = srcpkg.getStore().getNodePath(NSName.create(assetFolder + "." + folder));//$NON-NLS-1$
			copy(srcpkg, srcDir, tgtDir);
		}
	}

	/**
	 * See {@link #refreshSelf()}.
	 *
	 */
	@Override
	void deleteBackup() {
		// Delete backup.
		com.wm.app.b2b.server.Package srcpkg = swaggerData.getPkg();
		File srcDir = srcpkg.getStore().getNodePath(NSName.create(backupFolder + "." + FOLDER_RESOURCES)); //$NON-NLS-1$
		deleteRecursively(srcDir);
	}

	/**
	 * See {@link #deleteBackup()}.
	 *
	 * @param file
	 */
	private static void deleteRecursively(File file) {
		File[] children = java.nio.file.Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
