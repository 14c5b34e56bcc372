/*
 * Serves the reference data nodes of the server namespace as an admin REST resource. It can read a
 * node's metadata, page through its records as structured rows or CSV text, list the nodes of a
 * package, and create, replace or delete nodes. Every node lookup goes through the current
 * Namespace, and getReferenceData, put and delete reject a name that is missing or that resolves
 * to a node of another type. Creation and replacement share createOrUpdate, which hands the
 * uploaded file's bytes to a server service and then answers by calling getMetadata on the node.
 * Deletion is delegated to the namespace deleteNode service.
 */
package com.zallador.is.admin.res.referencedata;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.referenceData.NSReferenceDataDescriptor;
import com.wm.app.b2b.server.referenceData.util.RefDataFileUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.referencedata.ReferenceData;
import com.wm.util.ValidationsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@Resource(name = "Reference Data")
public class ReferenceDataResource extends BaseResource {

    // Metadata parameters
    private static final String KEY_NAME = "name";
    /**
     * Used both as the key read from the request (the {descriptorName} URL segment) and as the key
     * written to metadata output.
     */
    private static final String KEY_DESCRIPTOR = "descriptorName";
    /**
     * Output key in metadata, and the optional input key that put checks against the existing
     * node's package.
     */
    private static final String KEY_PKG_NAME = "packageName";
    private static final String KEY_DESC = "description";
    private static final String KEY_COL_DELIMITER = "columnDelimiter";
    private static final String KEY_RELEASE_CHAR = "releaseCharacter";
    private static final String KEY_ENCODING = "encodingType";
    private static final String KEY_COLUMNS = "columnNames";
    private static final String KEY_DATA_RECORDS = "dataRecords";

    // List parameters
    private static final String KEY_REF_DATA_NODES = "referenceDataNodes";
    /**
     * Query key for list; it is distinct from KEY_PKG_NAME, which names a package in metadata and
     * in put requests.
     */
    private static final String KEY_PKG = "package";

    // Pagination parameters
    private static final String KEY_PAGE = "page";
    private static final String KEY_PAGE_SIZE = "pageSize";
    private static final String KEY_PREV_PAGE = "previousPage";
    private static final String KEY_NEXT_PAGE = "nextPage";

    // Generate node parameters
    private static final String KEY_FILE_PATH = "filePath";

    private static final int DEFAULT_PAGE_NUM = 1;
    /**
     * Used by getPageSize when the request has no pageSize key.
     */
    private static final int DEFAULT_PAGE_SIZE = 1000;
    private static final String DEFAULT_PAGE_NUM_STR = "1";
    private static final String DEFAULT_PAGE_SIZE_STR = "1000";

    // Saves a Reference Data node.
    private static final String GENERATE_NODE_IFC = "wm.server.referencedata";
    /**
     * Invoked by createOrUpdate with the file contents under sourceBytes and the whole request
     * under referenceData.
     */
    private static final String GENERATE_NODE_SVC = "saveReferenceDataNode";

    // Delete
    private static final String DELETE_NODE_IFC = "wm.server.ns";
    /**
     * Invoked by delete with node_nsName and node_pkg taken from the node found in the namespace.
     */
    private static final String DELETE_NODE_SVC = "deleteNode";

    /**
     * <p><strong>Request:</strong> <b>GET</b> /admin/referencedata/{descriptorName}/metadata</p>
     * <p>Retrieves metadata for a reference data node.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>descriptorName: Reference Data node name.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves metadata for a reference data node.", method = "GET", url = "/admin/referencedata/{descriptorName}/metadata", out = "com.zallador.is.admin.rec.referencedata.ReferenceDataMetadataOut")
    public IDataMap getMetadata(IDataMap in) throws AdminAPIException {

        String descriptorName = AdminAPIUtils.getRequiredStrParam(in, KEY_DESCRIPTOR);
        try {

            // Fails with 30.750 if no node has this name, or 30.158 if the node is not reference
            // data.
            ReferenceData referenceData = getReferenceData(descriptorName);

            IDataMap outMap = new IDataMap();
            outMap.put(KEY_NAME, referenceData.getName());
            outMap.put(KEY_DESCRIPTOR, referenceData.getDescriptorName());
            outMap.put(KEY_PKG_NAME, referenceData.getPackageName());
            String description = referenceData.getDescription();
            // Replaces a null description so the output always carries a string under description.
            if (null == description) {
                description = "";
            }
            outMap.put(KEY_DESC, description);
            outMap.put(KEY_COL_DELIMITER, referenceData.getColumnDelimiter());
            outMap.put(KEY_RELEASE_CHAR, referenceData.getReleaseCharacter());
            outMap.put(KEY_ENCODING, referenceData.getEncodingType());
            outMap.put(KEY_COLUMNS, referenceData.getColumnNames());

            return outMap;
        } catch (Exception e) {
            // Every failure, including the AdminAPIException from getReferenceData, is passed
            // through newAdminAPIException before being thrown.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * <p><strong>Request:</strong> <b>GET</b> /admin/referencedata/{descriptorName}</p>
     * <p>Retrieves a page of data records for a reference data node.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>descriptorName: Reference Data node name.</li>
     * <li>page (optional): Page number. Default: 1.</li>
     * <li>pageSize (optional): Page size. Default: 1000.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves a page of data records for a reference data node.", method = "GET", url = "/admin/referencedata/{descriptorName}", out = "com.zallador.is.admin.rec.referencedata.ReferenceDataRecordOut")
    @Parameters({@Parameter(name = KEY_PAGE, description = "Page number.", type = "int", defaultValue = "1"), @Parameter(name = KEY_PAGE_SIZE, description = "Page size.", type = "int", defaultValue = "1000")})
    public IDataMap get(IDataMap in) throws AdminAPIException {

        String descriptorName = AdminAPIUtils.getRequiredStrParam(in, KEY_DESCRIPTOR);
        try {
            // get the request header information
            String reqHeaderKey = "";
            String reqHeaderVal = "";
            // The header pair is read only when the caller supplies it; otherwise both stay empty,
            // so the check at the output step picks the structured-rows branch.
            if (in.containsKey("RequestHeaderKey")) {
                reqHeaderKey = in.getAsString("RequestHeaderKey");
                reqHeaderVal = in.getAsString("RequestHeaderValue");
            }

            // Page size is validated before the node is looked up, so a bad pageSize fails even
            // for an unknown name.
            int pageSize = getPageSize(in);
            ReferenceData referenceData = getReferenceData(descriptorName);
            // The first line of the file is the header, so it is left out of the record count.
            int numOfLines = RefDataFileUtil.getNumOfLinesInFile(referenceData) - 1;
            // Ceiling division, e.g. 2500 records with pageSize 1000 gives 2 full pages plus 1 for
            // the remaining 500, so 3 pages.
            int totalPages = (numOfLines / pageSize) + ((numOfLines % pageSize) > 0 ? 1 : 0);
            // Needs totalPages to resolve lastPage and to reject pages past the end.
            int pageNumber = getPageNumber(in, totalPages);
            // Continuing the example with page 3: remaining = 2500 - 2000 = 500, startIndex =
            // 2001, and since 500 <= 1000, endIndex = 2000 + 500 = 2500. For page 2, remaining is
            // 1500, so endIndex = 2 * 1000 = 2000 with startIndex 1001.
            int numOfLinesRemaining = numOfLines - (pageNumber - 1) * pageSize;
            int startIndex = (pageNumber - 1) * pageSize + 1; // +1 for skipping header
            int endIndex;
            if (numOfLinesRemaining <= pageSize) {
                endIndex = (startIndex - 1) + numOfLinesRemaining;
            } else {
                endIndex = pageNumber * pageSize;
            }

            // The previous and next links stay empty on the first and last pages. Each link keeps
            // the current pageSize so that following it yields the same page boundaries.
            String previousPage = "";
            if (pageNumber > 1) {
                previousPage = "/admin/referencedata/" + descriptorName + "?page=" + (pageNumber - 1) + "&pageSize=" + pageSize;
            }
            String nextPage = "";
            if (pageNumber < totalPages) {
                nextPage = "/admin/referencedata/" + descriptorName + "?page=" + (pageNumber + 1) + "&pageSize=" + pageSize;
            }

            IDataMap outMap = new IDataMap();
            // CSV output is chosen only for the exact pair Accept and text/csv; any other header
            // or value returns IData rows.
            if (reqHeaderKey.equals("Accept") && reqHeaderVal.equals("text/csv")) {
                List<String> fileLines = RefDataFileUtil.readReferenceDataFileLinesWithStartEndIndex(referenceData, startIndex, endIndex);
                StringBuilder responseSB = new StringBuilder();
                // adding pagination metadata to response
                if (in.containsKey(KEY_PAGE) || in.containsKey(KEY_PAGE_SIZE)) {
                    // Writes four name:value lines, such as page:2 and
                    // nextPage:/admin/referencedata/..., followed by a blank line that separates
                    // them from the CSV lines.
                    responseSB.append(KEY_PAGE).append(":").append(pageNumber).append("\n").append(KEY_PAGE_SIZE).append(":").append(pageSize).append("\n").append(KEY_PREV_PAGE).append(":").append(previousPage).append("\n").append(KEY_NEXT_PAGE).append(":").append(nextPage).append("\n").append("\n");
                }
                // write the reference data records
                for (String line : fileLines) {
                    responseSB.append(line).append("\n");
                }

                outMap.put("responseString", responseSB.toString());
                outMap.put("contentType", "text/csv");

                // write the response
                HTTPServerUtil.setResponse2(outMap.getIData(), false);
            } else {
                // Uses the same start and end indices as the CSV branch, so both formats cover the
                // same records for a page.
                IData[] dataRecords = RefDataFileUtil.getReferenceDataRowsWithStartEndIndex(referenceData, startIndex, endIndex);
                // adding pagination data to response
                if (in.containsKey(KEY_PAGE) || in.containsKey(KEY_PAGE_SIZE)) {
                    outMap.put(KEY_PAGE, Integer.valueOf(pageNumber));
                    outMap.put(KEY_PAGE_SIZE, Integer.valueOf(pageSize));
                    outMap.put(KEY_PREV_PAGE, previousPage);
                    outMap.put(KEY_NEXT_PAGE, nextPage);
                }
                outMap.put("dataRecords", dataRecords);
            }



            return outMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * <p><strong>Request:</strong> <b>GET</b> /admin/referencedata</p>
     * <p>Retrieves all reference data nodes in a specific package.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>package: Package name.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Retrieves all reference data nodes in a specific package.", method = "GET", url = "/admin/referencedata", out = "com.zallador.is.admin.rec.referencedata.ReferenceDataNodesOut")
    @Parameter(name = KEY_PKG, description = "Package name.")
    public IDataMap list(IDataMap in) throws AdminAPIException {

        String pkgName = AdminAPIUtils.getRequiredStrParam(in, KEY_PKG);

        // An unknown package fails with 30.164 before the namespace is read.
        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(pkgName);
        if (pkg == null) {
            throw new AdminAPIException("30.164", new Object[]{pkgName}, 400);
        }

        try {
            IDataMap outputMap = new IDataMap();
            outputMap.put(KEY_REF_DATA_NODES, createOutputArray(pkg));

            return outputMap;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * <p><strong>Request:</strong> <b>POST</b> /admin/referencedata/</p>
     * <p>Creates a reference data node.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>descriptorName: Reference Data node name.</li>
     * <li>filePath: Path of the reference data file.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Creates a reference data node.", method = "POST", url = "/admin/referencedata/", in = "com.zallador.is.admin.rec.referencedata.ReferenceDataNodeIn", out = "com.zallador.is.admin.rec.referencedata.ReferenceDataMetadataOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {

        String descriptorName = AdminAPIUtils.getRequiredStrParam(in, KEY_DESCRIPTOR);

        // Any existing node with this name blocks creation, whatever its type, not only reference
        // data nodes.
        NSNode node = Namespace.current().getNode(NSName.create(descriptorName));
        if (node != null) {
            throw new AdminAPIException("30.959", new Object[]{descriptorName}, 400);
        }

        try {
            return createOrUpdate(in);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * <p><strong>Request:</strong> <b>PUT</b> /admin/referencedata/{descriptorName}</p>
     * <p>Replaces a reference data node.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>descriptorName: Reference Data node name.</li>
     * <li>filePath: Path of the reference data file.</li>
     * <li>packageName (optional): Must match the package of the existing node.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Replaces a reference data node.", method = "PUT", url = "/admin/referencedata/{descriptorName}", in = "com.zallador.is.admin.rec.referencedata.ReferenceDataNodeIn", out = "com.zallador.is.admin.rec.referencedata.ReferenceDataMetadataOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {

        String descriptorName = AdminAPIUtils.getRequiredStrParam(in, KEY_DESCRIPTOR);

        NSNode node = Namespace.current().getNode(NSName.create(descriptorName));
        // Replacement requires an existing reference data node: 30.750 if absent, 30.158 if it is
        // another kind of node.
        if (node == null) {
            throw new AdminAPIException("30.750", new Object[]{descriptorName}, 400);
        }
        if (!(node instanceof NSReferenceDataDescriptor)) {
            throw new AdminAPIException("30.158", new Object[]{descriptorName}, 400);
        }

        NSReferenceDataDescriptor refDataDescriptor = (NSReferenceDataDescriptor) node;
        String existingNodePkg = refDataDescriptor.getPackageName();
        String inputPkg = in.getAsString(KEY_PKG_NAME);
        // An absent or empty packageName skips this check; a different non-empty one fails with
        // 30.758, so put cannot move a node to another package.
        if (!ValidationsUtil.isNullOREmpty(inputPkg) && !inputPkg.equals(existingNodePkg)) {
            throw new AdminAPIException("30.758", new Object[]{KEY_PKG_NAME}, 400);
        }

        try {
            return createOrUpdate(in);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * Shared by post and put after their existence checks; it does the file reading, the service
     * call and the metadata reply.
     */
    private IDataMap createOrUpdate(IDataMap in) throws Exception {

        // The path is resolved on the server's own filesystem, and a missing file fails with
        // 30.26.
        String filePath = AdminAPIUtils.getRequiredStrParam(in, KEY_FILE_PATH);

        File refDataFile = new File(filePath);
        if (!refDataFile.exists()) {
            throw new AdminAPIException("30.26", new Object[]{filePath}, 400);
        }

        // The whole file is loaded into memory and sent as bytes to the save service.
        byte[] bytes = Files.readAllBytes(Paths.get(filePath));

        IDataMap input = new IDataMap();
        input.put("sourceBytes", bytes);
        // The full request map goes to the service, so fields such as descriptorName, packageName
        // and delimiters reach it unchanged.
        input.put("referenceData", in.getIData());
        IData output = Service.doInvoke(GENERATE_NODE_IFC, GENERATE_NODE_SVC, input.getIData());
        IDataMap outputMap = new IDataMap(output);
        // Only the exact status success counts; any other status throws 30.9999 carrying the
        // service's message.
        if (outputMap.getAsString("status").equals("success")) {
            // We need descriptorName in order to look up the metadata.
            outputMap.put(KEY_DESCRIPTOR, in.getAsString(KEY_DESCRIPTOR));
            // Re-reading through getMetadata makes the POST and PUT replies match the GET metadata
            // output for the saved node.
            return this.getMetadata(outputMap);
        } else {
            throw new AdminAPIException("30.9999", new Object[]{outputMap.getAsString("message")}, 400);
        }

    }

    /**
     * <p><strong>Request:</strong> <b>DELETE</b> /admin/referencedata/{descriptorName}</p>
     * <p>Deletes a reference data node.</p>
     *
     * @param in {@link IDataMap} containing the following fields:
     * <ul>
     * <li>descriptorName: Reference Data node name.</li>
     * </ul>
     * @return {@link IDataMap}
     * @throws AdminAPIException
     */
    @ResourceOperation(description = "Deletes a reference data node.", method = "DELETE", url = "/admin/referencedata/{descriptorName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {

        String descriptorName = AdminAPIUtils.getRequiredStrParam(in, KEY_DESCRIPTOR);
        try {
            // Same name and type checks as getReferenceData, repeated here because the raw NSNode
            // is needed for its namespace name and package.
            NSNode node = Namespace.current().getNode(NSName.create(descriptorName));
            if (node == null) {
                throw new AdminAPIException("30.750", new Object[]{descriptorName}, 400);
            }
            if (!(node instanceof NSReferenceDataDescriptor)) {
                throw new AdminAPIException("30.158", new Object[]{descriptorName}, 400);
            }

            // Identifies the node to deleteNode by its namespace name and the name of the package
            // that holds it.
            Object[][] inputParams
                    = {
                        {"node_nsName", node.getNSName()},
                        {"node_pkg", node.getPackage().getName()}
                    };
            IData input = IDataFactory.create(inputParams);
            Service.doInvoke(DELETE_NODE_IFC, DELETE_NODE_SVC, input);
            // A successful delete returns an empty map; any service failure is wrapped by the
            // catch below.
            return new IDataMap();
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * @param pkg Package whose reference data nodes are listed.
     * @return Array of links, one for each reference data node in the package.
     */
    private IData[] createOutputArray(com.wm.app.b2b.server.Package pkg) {

        List<IData> nodeList = new ArrayList<IData>();
        // Returns nodes of every type in the package, so the loop below keeps only reference data
        // descriptors.
        Vector<NSNode> nodes = Namespace.current().getNodes(pkg);
        // A null vector leaves the list empty, and an empty array is returned.
        if (nodes != null) {
            for (int j = 0; j < nodes.size(); j++) {
                NSNode node = nodes.elementAt(j);
                if (node != null && node instanceof NSReferenceDataDescriptor) {
                    NSReferenceDataDescriptor refDataDesc = (NSReferenceDataDescriptor) node;
                    ReferenceData referenceData = refDataDesc.getReferenceData();
                    // The path segments make each link point at
                    // /admin/referencedata/{descriptorName}, the GET records operation for that
                    // node.
                    String[] path = new String[]{"admin", "referencedata", referenceData.getDescriptorName()};
                    IData link = AdminAPIUtils.makeLink(referenceData.getDescriptorName(), path, null, false);
                    nodeList.add(link);
                }
            }
        }
        // The typed array passed to toArray gives the result the IData[] type.
        IData[] taskArray = new IData[nodeList.size()];
        return nodeList.toArray(taskArray);
    }

    /**
     * Gets pageSize from the request
     *
     * @param in
     * @return pageSize
     * @throws AdminAPIException
     */
    private int getPageSize(IDataMap in) throws AdminAPIException {
        int pageSize;
        // Only an absent key falls back to 1000; a key that is present but empty fails with 30.158
        // instead.
        if (!in.containsKey(KEY_PAGE_SIZE)) {

            pageSize = DEFAULT_PAGE_SIZE;
        } else {

            String pageSizeStr = in.getAsString(KEY_PAGE_SIZE);
            if (ValidationsUtil.isNullOREmpty(pageSizeStr)) {
                throw new AdminAPIException("30.158", new Object[]{KEY_PAGE_SIZE}, 400);
            }
            try {
                // A non-numeric value throws here and is turned into 30.158 by the catch below.
                pageSize = in.getAsInteger(KEY_PAGE_SIZE);
                // Zero or a negative size fails with 30.170. That exception is rethrown unchanged
                // at the next check rather than being replaced with 30.158.
                if (pageSize <= 0) {
                    throw new AdminAPIException("30.170", new Object[]{KEY_PAGE_SIZE}, 400);
                }
            } catch (Exception e) {
                if (e instanceof AdminAPIException) {
                    throw e;
                }
                throw new AdminAPIException("30.158", new Object[]{KEY_PAGE_SIZE}, 400);
            }
        }
        return pageSize;
    }

    /**
     * Gets pageNumber from the request
     *
     * @param in
     * @param totalPages
     * @return pageNumber
     * @throws AdminAPIException
     */
    private int getPageNumber(IDataMap in, int totalPages) throws AdminAPIException {
        int pageNumber;
        // An absent page or the word firstPage selects page 1.
        if (!in.containsKey(KEY_PAGE) || (in.containsKey(KEY_PAGE) && in.getAsString(KEY_PAGE) != null && in.getAsString(KEY_PAGE).equals("firstPage"))) {

            // use the default page if page is not in the request
            pageNumber = DEFAULT_PAGE_NUM;
        } else if (in.containsKey(KEY_PAGE) && in.getAsString(KEY_PAGE) != null && in.getAsString(KEY_PAGE).equals("lastPage")) {

            // The word lastPage selects the final page. Math.max yields 1 when a file has only its
            // header and totalPages is 0.
            pageNumber = Math.max(totalPages, 1);
        } else {

            // get page from the request
            String pageNumberStr = in.getAsString(KEY_PAGE);
            // verify the parameter
            if (ValidationsUtil.isNullOREmpty(pageNumberStr)) {
                throw new AdminAPIException("30.158", new Object[]{KEY_PAGE}, 400);
            }
            try {
                // Numeric values must parse and be at least 1. A parse error gives 30.158, and
                // zero or less gives 30.170.
                pageNumber = in.getAsInteger(KEY_PAGE);
                if (pageNumber <= 0) {
                    throw new AdminAPIException("30.170", new Object[]{KEY_PAGE}, 400);
                }
            } catch (Exception e) {
                if (e instanceof AdminAPIException) {
                    throw e;
                }
                throw new AdminAPIException("30.158", new Object[]{KEY_PAGE}, 400);
            }

        }
        // make sure the page number is valid
        if (pageNumber > Math.max(totalPages, 1)) {
            throw new AdminAPIException("30.388", new Object[]{KEY_PAGE}, 400);
        }
        return pageNumber;
    }

    /**
     * Resolves a name to its ReferenceData, used by getMetadata and get. It throws 30.750 for an
     * unknown name and 30.158 for a node of another type.
     */
    private ReferenceData getReferenceData(String descriptorName) throws AdminAPIException {

        NSNode node = Namespace.current().getNode(NSName.create(descriptorName));
        if (node == null) {
            throw new AdminAPIException("30.750", new Object[]{descriptorName}, 400);
        }
        if (!(node instanceof NSReferenceDataDescriptor)) {
            throw new AdminAPIException("30.158", new Object[]{descriptorName}, 400);
        }
        NSReferenceDataDescriptor refDataDescriptor = (NSReferenceDataDescriptor) node;
        return refDataDescriptor.getReferenceData();
    }

}
