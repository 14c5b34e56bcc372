/*
 * Serves an admin API for namespace nodes by turning REST-style requests into calls to the
 * server's namespace and service-audit services. A listing walks a package's folder tree and keeps
 * only the leaf nodes whose "since" version passes a filter. A single read gathers the node's
 * properties, four ACL settings, audit settings and logged fields into one map. A patch changes
 * one category of settings, chosen in a fixed order, and then rereads the node, so the response
 * always shows the stored state.
 */
package com.zallador.is.admin.res.node;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NodeHelper {

	/**
	 * Service folder whose getNodes, getNode, putNode and setACLInfo services are invoked here.
	 */
	private static final String NS_SERVICE = "wm.server.ns";
	/**
	 * Service folder holding the get/set services for audit log fields and custom logged fields.
	 */
	private static final String AUDIT_SERVICE = "wm.server.monitor.serviceAudit";
	private static final String GET_NODE = "getNode";
	private static final String GET_NODES = "getNodes";
	private static final String PATCH_NODE = "putNode";
	public static final String TAG_REGEX = "[,]";
	/**
	 * A name must start with a letter, followed by letters, digits, underscores or dots; for
	 * example "pub.flow" matches and "1abc" does not.
	 */
	public static final String NODE_NAME_REGEX = "^[a-zA-Z]{1,}[0-9a-zA-Z_.]{0,}$";
	public static final String INCLUDE_PIPELINE = "includePipeline";
	public static final String ENABLE_AUDITING = "enableAuditing";
	public static final String LOGON = "logOn";

	/**
	 * Needs a non-empty "package"; "since" is optional and, when given, filters out nodes newer
	 * than it. Returns a map with a single "nodes" entry holding an IData array, one per
	 * non-folder node.
	 */
	protected IDataMap list(final IDataMap in) throws AdminAPIException {
		final String pkgName = in.getAsNonEmptyString("package");
		final String since = in.getAsString("since");
		try {
			final List<NSNode> nodeList = new ArrayList<>();
			// A null interface starts the walk at the package root; the fresh list is filled in
			// place by every recursive call.
			List<NSNode> resultList = getNsNodes(pkgName, null, nodeList, since);
			NSNode[] nodeArr = resultList.toArray(new NSNode[0]);
			IData inputs = getIData(nodeArr);
			return new IDataMap(inputs);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Converts each node to its IData form in order and stores the array under "nodes".
	 */
	private IData getIData(NSNode[] nodeArr) {
		final IData[] dataAry = new IData[nodeArr.length];
		for (int i = 0; i < nodeArr.length; i++) {
			dataAry[i] = nodeArr[i].getAsData();
		}
		IData inputs = IDataFactory.create();
		IDataCursor inputsCr = inputs.getCursor();
		inputsCr.insertAfter("nodes", dataAry);
		inputsCr.destroy();
		return inputs;
	}

	/**
	 * Depth-first walk: each call lists one folder level, adds the non-folder nodes that pass the
	 * filter to nodeList, and recurses into each interface, so folders themselves never appear in
	 * the result.
	 */
	private List<NSNode> getNsNodes(final String pkgName, NSNode ifc,
			List<NSNode> nodeList, String since) throws Exception {
		boolean isFolder = false;
		NSNode[] nodes;
		IDataMap dataMap = new IDataMap();
		dataMap.put("package", pkgName);
		if (null == ifc) {
			dataMap.put("interface", null);
		} else {
			dataMap.put("interface", ifc.getNSName().getFullName());
		}
		IData svcOut = Service.doInvoke(NS_SERVICE, GET_NODES,
				Values.use(dataMap.getIData()));
		// A null reply from getNodes is reported as not found, with the package name as the
		// message argument.
		if (svcOut == null) {
			throw new AdminAPIException("30.750", new Object[] { pkgName }, 404);
		} else {
			IDataMap outputMap = new IDataMap(svcOut);
			nodes = (NSNode[]) outputMap.get("nodes");
		}
		for (NSNode node : nodes) {
			if ((node instanceof NSInterface)) {
				isFolder = true;
			} else {
				// A node is kept when either version is missing, or when its own since is at or
				// below the requested one; for example node "1.2" with filter "1.10" is kept
				// because 2 < 10 in the second part.
				if (((node.getSince() == null) || (since == null))
						|| ((node.getSince() != null) && (since != null)
								&& (compareSince(node.getSince(), since) <= 0)))
					nodeList.add(node);
				isFolder = false;
			}
			// isFolder is set on every pass, so only the current node decides whether to descend.
			if (isFolder) {
				getNsNodes(pkgName, node, nodeList, since);
			}
		}
		return nodeList;
	}

	/**
	 * Reads the node through getNode, then merges its stored properties with live ACL, audit and
	 * logged-field data.
	 */
	protected IDataMap get(final String nodeName) throws AdminAPIException {
		final IData svcIn = IDataFactory.create(new Object[][] { { "name",
				nodeName } });
		try {
			final IData svcOut = Service.doInvoke(NS_SERVICE, GET_NODE, svcIn);
			if (svcOut == null) {
				throw new AdminAPIException("30.750",
						new Object[] { nodeName }, 404);
			}
			final IDataMap out = new IDataMap(svcOut);
			IDataMap nodeMap = getNodeMap(out);
			return getResultMap(nodeName, out, nodeMap);
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Only one category is applied per request, checked in this order: permissions, audit
	 * settings, logged fields, and otherwise the plain node properties; any other keys sent
	 * alongside a matched category are ignored.
	 */
	protected IDataMap patch(final IDataMap in, String nodeName)
			throws AdminAPIException {
		try {
			if (in.containsKey("nodePermissions")) {
				patchNodePermissions(nodeName, in);
			} else if (in.containsKey("auditSettings")) {
				patchAuditSettings(nodeName, in);
			} else if (in.containsKey("loggedFields")) {
				patchCustomLogFields(nodeName, in);
			} else {
				patchNodeInfo(in, nodeName);
			}
			// Rereads the node so the caller gets the values as stored after the change.
			return get(nodeName);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * The "node" entry may come back as an NSNode or as plain IData; both become an IDataMap, and
	 * a missing entry yields null.
	 */
	private IDataMap getNodeMap(IDataMap out) {
		IDataMap nodeMap = null;
		Object o = null;
		Object node = out.get("node");
		if (node != null) {
			if ((node instanceof NSNode)) {
				o = ((NSNode) (out.get("node"))).getAsData();
			} else if ((node instanceof ISMemDataImpl)) {
				o = (ISMemDataImpl) out.get("node");
			}
			nodeMap = new IDataMap((IData) o);
		}
		return nodeMap;
	}

	/**
	 * Maps the stored property names onto the API's names and turns flag strings into Booleans.
	 */
	private IDataMap getResultMap(final String nodeName, final IDataMap out,
			IDataMap nodeMap) throws AdminAPIException {
		// favorite and deprecated are true only for "Yes" in any case, isVisible only for "true";
		// any other or missing value gives false.
		IDataMap resultMap = new IDataMap(
				IDataFactory
						.create(new Object[][] {
								{ "name", out.getAsString("name") },
								{ "packageName",
										nodeMap.getAsString("node_pkg") },
								{ "nodeType",
										nodeMap.getAsString("node_type") },
								{ "displayName",
										nodeMap.getAsString("displayName") },
								{
										"favorite",
										Boolean.valueOf((nodeMap
												.getAsString("favorite") != null)
												&& (nodeMap
														.getAsString("favorite")
														.equalsIgnoreCase("Yes"))) },
								{
										"tags",
										Strings.getPropertyValueAsStringArray(nodeMap
												.getAsString("tags")) },
								{ "since", nodeMap.getAsString("since") },
								{
										"deprecated",
										Boolean.valueOf((nodeMap
												.getAsString("deprecated") != null)
												&& (nodeMap
														.getAsString(
																"deprecated")
														.equalsIgnoreCase("Yes"))) },
								{
										"isVisible",
										Boolean.valueOf((nodeMap
												.getAsString("is_visible") != null)
												&& (nodeMap
														.getAsString(
																"is_visible")
														.equalsIgnoreCase("true"))) },
								{ "nodePermissions",
										getNodePermission(nodeName) },
								{ "auditSettings", getAuditSettings(nodeName) },
								{ "loggedFields", getLoggedSettings(nodeName) } }));
		// The internal ACL check flag only exists on services, so it is added to nodePermissions
		// just for that node type.
		if ("service".equals(nodeMap.getAsString("node_type"))) {
			NSNode node = Namespace.current().getNode(nodeName);
			BaseService service = Namespace.getService(node.getNSName());
			boolean checkAclsInternally = service.checkAclsInternally();
			resultMap.getAsIDataMap("nodePermissions").put(
					"enforceInternalAclChecks",
					Boolean.valueOf(checkAclsInternally));
		}
		return resultMap;
	}

	/**
	 * Applies each field present in the request to the live namespace node and returns it unsaved;
	 * fields not in the request keep their values.
	 */
	private NSNode preparePatchData(IDataMap in, String nodeName)
			throws AdminAPIException {
		try {
			NSNode node = Namespace.current().getNode(nodeName);

			if (node == null) {
				throw new AdminAPIException("30.750",
						new Object[] { nodeName }, 404);
			}

			// A node without a package takes the one named by "packageName", which must then be
			// given and non-empty.
			if (node.getPackage() == null) {
				String packageName = com.wm.util.Strings.getAsTrimmedString(in
						.getAsNonEmptyString("packageName"));
				node.setPackage(Namespace.current().getPackage(packageName));
			}

			// Folders cannot be patched this way and are rejected with a 400.
			if (node.getNodeTypeObj().getType().equals("interface")) {
				throw new AdminAPIException("30.758",
						new Object[] { "interface/folder" }, 400);
			}

			// A blank display name clears it by storing null; otherwise it is trimmed and must be
			// at most 255 characters.
			if (in.containsKey("displayName")) {
				String displayName = com.wm.util.Strings.getAsTrimmedString(in
						.getAsNonEmptyString("displayName"));
				boolean displayNameEmpty = Strings.isEmpty(displayName);
				if (displayNameEmpty) {
					displayName = null;
				} else {
					ValidationsUtil.validateForLength("displayName",
							displayName, 255);
				}
				node.setDisplayName(displayName);
			}

			// A null tags array clears the tags; otherwise each tag is trimmed, the set is
			// validated and stored as one comma-joined string.
			if (in.containsKey("tags")) {
				String tags = null;
				if (in.getAsStringArray("tags") != null) {
					List<String> tagList = Arrays.asList(in
							.getAsStringArray("tags"));
					// Arrays.asList is backed by the request's array, so trimming also changes
					// that array.
					tagList.replaceAll(String::trim);
					try {
						ValidationsUtil.validateTags(tagList
								.toArray(new String[0]));
					} catch (ValidationException ve) {
						throw new AdminAPIException("30.756", new Object[] {
								"tags" }, 400);
					}
					tags = String.join(",", tagList);
				}
				node.setTags(tags);
			}

			// A missing or false Boolean stores "No", true stores "Yes", matching what the read
			// side treats as true.
			if (in.containsKey("favorite")) {
				String favorite = (in.getAsBoolean("favorite") != null)
						&& (in.getAsBoolean("favorite").booleanValue()) ? "Yes"
						: "No";
				node.setFavorite(favorite);
			}

			// A blank since clears the value; otherwise it must pass the version check, or the
			// request fails with 400 naming the bad value.
			if (in.containsKey("since")) {
				String since = com.wm.util.Strings.getAsTrimmedString(in
						.getAsNonEmptyString("since"));
				boolean sinceEmpty = Strings.isEmpty(since);
				if (sinceEmpty) {
					since = null;
				} else {
					try {
						ValidationsUtil.validateSince(since);
					} catch (ValidationException ve) {
						throw new AdminAPIException("30.760", new Object[] {
								since }, 400);
					}
				}
				node.setSince(since);
			}

			if (in.containsKey("deprecated")) {
				String deprecated = (in.getAsBoolean("deprecated") != null)
						&& (in.getAsBoolean("deprecated").booleanValue()) ? "Yes"
						: "No";
				node.setDeprecated(deprecated);
			}

			// Visibility is stored as "true"/"false", not "Yes"/"No".
			if (in.containsKey("isVisible")) {
				String isVisible = (in.getAsBoolean("isVisible") != null)
						&& (in.getAsBoolean("isVisible").booleanValue()) ? "true"
						: "false";
				node.setVisible(isVisible);
			}

			return node;
		} catch (Exception e) {
			// Every failure in preparation, including the not-found and folder checks above, is
			// rethrown through the 400 wrapper.
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	/**
	 * Saves the prepared node through putNode and puts back the earlier values if the save fails.
	 */
	private void patchNodeInfo(IDataMap in, String nodeName)
			throws AdminAPIException {
		NSNode current = Namespace.current().getNode(nodeName);
		// The snapshot must be taken before preparePatchData, because that method changes the same
		// live node.
		IDataMap before = (current == null) ? null : new IDataMap(current.getAsData());
		NSNode node = preparePatchData(in, nodeName);

		Values val = node.getValues();
		try {
			Service.doInvoke("wm.server.ns", "putNode",
					val.getIData());
		} catch (Exception e) {
			// Those fields were changed on the live node, so when saving fails they are put back
			// to their earlier values rather than left with the rejected values.
			node.setDisplayName(before.getAsString("displayName"));
			node.setFavorite(before.getAsString("favorite"));
			node.setTags(before.getAsString("tags"));
			node.setSince(before.getAsString("since"));
			node.setDeprecated(before.getAsString("deprecated"));
			node.setVisible(before.getAsString("is_visible"));
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Collects every ACL change into one setACLInfo call keyed by node name; each permission group
	 * is optional.
	 */
	private void patchNodePermissions(final String nodeName, final IDataMap in)
			throws AdminAPIException {
		NSNode node = Namespace.current().getNode(nodeName);
		if (node == null) {
			throw new AdminAPIException("30.750", new Object[] { nodeName }, 404);
		} else {
			final IDataMap permissions = in.getAsIDataMap("nodePermissions");
			final IDataMap serviceInput = new IDataMap();
			serviceInput.put("name", nodeName);

			if (permissions.containsKey("aclBrowse")) {
				processPermissions(permissions, "aclBrowse", "browseaclgroup",
						"inhbrowseAcl", serviceInput);
			}

			if (permissions.containsKey("aclRead")) {
				processPermissions(permissions, "aclRead", "readaclgroup",
						"inhreadAcl", serviceInput);
			}

			if (permissions.containsKey("aclWrite")) {
				processPermissions(permissions, "aclWrite", "writeaclgroup",
						"inhwriteAcl", serviceInput);
			}

			if (permissions.containsKey("aclExecute")) {
				// The execute permission maps onto the service input keys "acl" and "inhAcl", not
				// an execute-named key.
				processPermissions(permissions, "aclExecute", "acl",
						"inhAcl", serviceInput);
			}

			// The enforce flag must be a non-null Boolean and is set directly on the service
			// object, so it is already in effect before setACLInfo runs.
			if (("service".equals(node.getNodeTypeObj().getType()))
					&& (permissions.containsKey("enforceInternalAclChecks"))) {

				Object inheritedValue = permissions.get("enforceInternalAclChecks");

				if (inheritedValue == null) {
					throw new AdminAPIException("30.755",
							new Object[0], 400);
				} else if (!(inheritedValue instanceof Boolean)) {
					throw new AdminAPIException("30.291",
							new Object[] { "enforceInternalAclChecks" }, 400);
				} else {
					boolean checkAclsInternally = permissions.getAsBoolean(
							"enforceInternalAclChecks", Boolean.valueOf(false));
					BaseService service = Namespace.getService(node
							.getNSName());
					service.setCheckAclsInternally(checkAclsInternally);
				}
			}

			try {
				Service.doInvoke(NS_SERVICE, "setACLInfo", serviceInput.getIData());
			} catch (final Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		}
	}

	/**
	 * Copies only the given audit keys into the input for setAuditLogFields, so absent settings
	 * are not sent.
	 */
	private void patchAuditSettings(final String nodeName, final IDataMap in)
			throws AdminAPIException {
		NSNode node = Namespace.current().getNode(nodeName);
		IDataMap auditInput;
		if (node == null) {
			throw new AdminAPIException("30.750", new Object[] { nodeName }, 404);
		} else {
			auditInput = new IDataMap();
			auditInput.put("nsName", nodeName);
			IDataMap auditSettings = in.getAsIDataMap("auditSettings");
			if (auditSettings.containsKey("enableAuditing")) {
				auditInput.put("enableAuditing", auditSettings.get("enableAuditing"));
			}
			if (auditSettings.containsKey("logOn")) {
				auditInput.put("logOn", auditSettings.get("logOn"));
			}
			if (auditSettings.containsKey("includePipeline")) {
				auditInput.put("includePipeline", auditSettings.get("includePipeline"));
			}
		}
		try {
			Service.doInvoke(AUDIT_SERVICE, "setAuditLogFields", auditInput.getIData());
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		// The service reports a "Failed" status in the same map instead of throwing; that case
		// becomes a 400 carrying its message.
		final String status = auditInput.getAsString("status");
		if (status.equalsIgnoreCase("Failed")) {
			throw new AdminAPIException(auditInput.getAsString("message"), 400);
		}
	}

	/**
	 * Unwraps the request's nested field lists: loggedInputFields.inputField becomes inputFields
	 * and loggedOutputFields.outputField becomes outputFields.
	 */
	private void patchCustomLogFields(final String nodeName, final IDataMap in)
			throws AdminAPIException {
		NSNode node = Namespace.current().getNode(nodeName);
		IDataMap loggedFields;
		if (node == null) {
			throw new AdminAPIException("30.750", new Object[] { nodeName }, 404);
		} else {
			loggedFields = new IDataMap();
			loggedFields.put("nsName", nodeName);
			IDataMap loggedIOFields = in.getAsIDataMap("loggedFields");
			if (loggedIOFields.containsKey("loggedInputFields")) {
				IDataMap loggedInputFields = loggedIOFields.getAsIDataMap("loggedInputFields");
				loggedFields.put("inputFields", loggedInputFields.get("inputField"));
			}
			if (loggedIOFields.containsKey("loggedOutputFields")) {
				IDataMap loggedOutputFields = loggedIOFields.getAsIDataMap("loggedOutputFields");
				loggedFields.put("outputFields", loggedOutputFields.get("outputField"));
			}
		}
		try {
			Service.doInvoke(AUDIT_SERVICE, "setCustomLoggedFields", loggedFields.getIData());
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		// As with audit settings, a "Failed" status returned by the service is turned into a 400
		// with its message.
		final String status = loggedFields.getAsString("status");
		if (status.equalsIgnoreCase("Failed")) {
			throw new AdminAPIException(loggedFields.getAsString("message"), 400);
		}
	}

	/**
	 * Validates one permission group and writes its group name and inherited flag into
	 * serviceInput under the given service keys.
	 */
	private void processPermissions(final IDataMap permissions,
			final String permissionsKey, final String serviceAclKey,
			final String serviceInheritedKey, final IDataMap serviceInput)
			throws AdminAPIException {

		IDataMap aclPermissions = permissions.getAsIDataMap(permissionsKey);
		// A group with neither name nor inherited adds nothing to serviceInput.
		if (!aclPermissions.containsKey("name") && !aclPermissions.containsKey("inherited")) {
			return;
		}
		Object aclName = aclPermissions.get("name");
		// A non-string name is rejected; a null name is allowed and means no explicit group.
		if ((aclName != null) && (!(aclName instanceof String))) {
			throw new AdminAPIException("30.293",
					new Object[] { "name in " + permissionsKey }, 400);
		}
		String aclNameValue = null;
		if (aclName != null) {
			aclNameValue = aclPermissions.getAsString("name");
		}

		// inherited, when present, must be a non-null Boolean before it is copied into
		// serviceInput.
		if (aclPermissions.containsKey("inherited")) {

			Object inheritedValue = aclPermissions.get("inherited");

			if (inheritedValue == null) {
				throw new AdminAPIException("30.754",
						new Object[] { permissionsKey }, 400);
			} else if (!(inheritedValue instanceof Boolean)) {
				throw new AdminAPIException("30.291",
						new Object[] { "inherited in " + permissionsKey }, 400);
			} else {

				serviceInput.put(serviceInheritedKey, aclPermissions.getAsBoolean(
						"inherited", Boolean.valueOf(false)));
			}

		}

		// For example {name:"Dev", inherited:false} passes if group Dev exists, while
		// {inherited:false} alone fails because it names no group.
		validatePermissions(aclNameValue, aclPermissions.containsKey("inherited"),
				aclPermissions.getAsBoolean("inherited", Boolean.valueOf(false)));

		// The group name is always sent, defaulting to an empty string when none was given, even
		// when only inherited was set.
		serviceInput.put(serviceAclKey, aclPermissions.getAsString("name", ""));
	}

	/**
	 * Rules: a named group must exist, a named group cannot also be inherited, and turning
	 * inheritance off requires a group name.
	 */
	private void validatePermissions(final String aclGroup, boolean containsInherited,
									 boolean inherited) throws AdminAPIException {
		if ((null != aclGroup) && (!aclExists(aclGroup))) {
			throw new AdminAPIException("30.751", new Object[] { aclGroup }, 400);
		}

		if ((null != aclGroup) && (inherited)) {
			throw new AdminAPIException("30.752", new Object[] { aclGroup }, 400);
		}

		if ((null == aclGroup) && (containsInherited) && (!inherited)) {
			throw new AdminAPIException("30.753", new Object[] { aclGroup }, 400);
		}
	}

	/**
	 * A group exists when ACLManager can find it by name.
	 */
	private boolean aclExists(final String name) {
		return ACLManager.getGroup(name) != null;
	}

	/**
	 * The same result Values is reused for all four lookups; each inherited flag is read right
	 * after its lookup, under the key matching that ACL.
	 */
	private IData getNodePermission(final String nodeName) {
		final Values result = new Values();
		final String aclbrowse = ACLManager.getBrowseAclGroup(nodeName, result);
		final boolean browseInherited = result.getBoolean("inhbrowseAcl");

		final String aclExecute = ACLManager.getAclGroup(nodeName, result);
		final boolean executeInherited = result.getBoolean("inhAcl");

		final String aclWrite = ACLManager.getWriteAclGroup(nodeName, result);
		final boolean writeInherited = result.getBoolean("inhwriteAcl");

		final String aclRead = ACLManager.getReadAclGroup(nodeName, result);
		final boolean readInherited = result.getBoolean("inhreadAcl");

		return (IDataFactory.create(new Object[][] {
				{ "aclBrowse",
						IDataFactory.create(new Object[][] { { "name", aclbrowse },
								{ "inherited", Boolean.valueOf(browseInherited) } }) },
				{ "aclRead", IDataFactory.create(new Object[][] { { "name", aclRead },
						{ "inherited", Boolean.valueOf(readInherited) } }) },
				{ "aclWrite", IDataFactory.create(new Object[][] { { "name", aclWrite },
						{ "inherited", Boolean.valueOf(writeInherited) } }) },
				{ "aclExecute",
						IDataFactory.create(new Object[][] { { "name", aclExecute },
								{ "inherited", Boolean.valueOf(executeInherited) } }) } }));
	}

	/**
	 * Sends only the node name; the audit settings are read back from the same pipeline object
	 * after the call.
	 */
	private IData getAuditSettings(final String nodeName)
			throws AdminAPIException {

		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		cursor.insertAfter("nsName", nodeName);
		cursor.destroy();

		try {
			Service.doInvoke(AUDIT_SERVICE, "getAuditLogFields", pipeline);
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		IDataCursor cur = pipeline.getCursor();
		IData auditSettings = IDataUtil.getIData(cur, "auditSettings");
		cur.destroy();

		return auditSettings;
	}

	/**
	 * Reads the input and output field lists for the node and wraps them under the same outer keys
	 * that a patch request uses.
	 */
	private IData getLoggedSettings(final String nodeName)
			throws AdminAPIException {

		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		cursor.insertAfter("nsName", nodeName);
		cursor.destroy();

		try {
			Service.doInvoke(AUDIT_SERVICE, "getCustomLoggedFields", pipeline);
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		IDataCursor cur = pipeline.getCursor();
		IData inputFields = IDataUtil.getIData(cur, "inputFields");
		IData outputFields = IDataUtil.getIData(cur, "outputFields");
		cur.destroy();

		IData loggedFields = IDataFactory.create();
		IDataCursor cursorLogged = loggedFields.getCursor();
		cursorLogged.insertAfter("loggedInputFields", inputFields);
		cursorLogged.insertAfter("loggedOutputFields", outputFields);
		cursorLogged.destroy();

		IData output = IDataFactory.create();
		IDataCursor curOutput = output.getCursor();
		curOutput.insertAfter("loggedFields", loggedFields);
		curOutput.destroy();

		return loggedFields;
	}

	/**
	 * Compares dotted versions part by part as numbers, treating missing parts as 0; returns
	 * negative, zero or positive. For example "1.0" equals "1", and "2.1" is greater than "2.0.9".
	 */
	private int compareSince(String version1, String version2) {
		String[] ver1 = version1.split("\\.");
		String[] ver2 = version2.split("\\.");

		int length = Math.max(ver1.length, ver2.length);
		for (int i = 0; i < length; i++) {
			// Each part must parse as a float; a non-numeric part makes parseFloat throw
			// NumberFormatException.
			Float v1 = i < ver1.length ? Float.parseFloat(ver1[i]) : 0f;
			Float v2 = i < ver2.length ? Float.parseFloat(ver2[i]) : 0f;
			int compare = v1.compareTo(v2);
			if (compare != 0) {
				return compare;
			}
		}
		return 0;
	}

}
