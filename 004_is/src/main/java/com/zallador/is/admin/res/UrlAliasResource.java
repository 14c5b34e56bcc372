/*
 * Exposes administration of the server's HTTP URL aliases as REST-style operations (get, list,
 * post, put, patch, delete), each of which calls a service in the server's wm.server.httpUrlAlias
 * folder through Service.doInvoke. On the way in, validateField and preprocessAliasFields rewrite
 * the API fields into the service's field names and encodings. On the way out, postprocess and
 * removePostFields turn service output back into API shape. Existence checks go through
 * aliasExists, and create and update detect service failure by looking for "failed" in the
 * returned "message".
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSNode;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Resource(name = "URL alias", tags = { "urlalias" })
public final class UrlAliasResource {

	// The API calls this field packageName, while the service uses "package";
	// preprocessAliasFields reads it and postprocess renames it back.
	private static final String PACKAGE = "packageName";

	private static final String URL_ALIAS_NAME = "urlAliasName";

	static final String HTTP_URL_ALIAS_FOLDER = "wm.server.httpUrlAlias";

	static final String SVC_URL_ALIAS_LIST = "listAlias";

	static final String SVC_URL_ALIAS_GET = "getAlias";

	static final String SVC_URL_ALIAS_CREATE = "addAlias";

	static final String SVC_URL_ALIAS_UPDATE = "updateAlias";

	static final String SVC_URL_ALIAS_DELETE = "deleteAlias";

	// list() returns its array of records or links under this key.
	static final String PARAM_ALIASES = "urlAliases";

	@ResourceOperation(description = "Retrieves the requested URL alias.", method = "GET", url = "/admin/urlalias/{urlAliasName}", out = "com.zallador.is.admin.rec.urlalias.UrlAliasOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {

		String aliasName = AdminAPIUtils.getRequiredStrParam(in, URL_ALIAS_NAME);

		try {

			IData outData = getAlias(aliasName);

			IDataMap outUrlAlias = new IDataMap(outData);

			String urlPath = outUrlAlias.getAsNonEmptyString("urlPath");

			IData[] idataPortArr = outUrlAlias.getAsIDataArray("portList");
			String association = outUrlAlias.getAsNonEmptyString("association");
			String packageName = outUrlAlias.getAsNonEmptyString("package");
			// An alias counts as missing unless it has both a urlPath and a portList, or a
			// non-empty association, or a package. For example, a urlPath "/x" with no ports but
			// association "0" still counts as found.
			if ((Strings.isEmpty(urlPath) || (idataPortArr == null)) && Strings.isEmpty(association)
					&& Strings.isEmpty(packageName)) {

				throw new AdminAPIException("30.799", new Object[] { aliasName }, 400);
			}

			outUrlAlias = postprocess(outUrlAlias);
			return outUrlAlias;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	// Renames only the first entry with that key and does nothing when the key is absent; the
	// cursor is left on that entry.
	private void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key))
			cur.setKey(newKey);

	}

	// Uses the same "found" rule as get(), but any exception from the lookup is reported as false,
	// so a failing service looks the same as a missing alias.
	private boolean aliasExists(String aliasName) {
		try {
			IData outData = getAlias(aliasName);
			IDataMap outUrlAlias = new IDataMap(outData);
			String urlPath = outUrlAlias.getAsNonEmptyString("urlPath");

			IData[] idataPortArr = outUrlAlias.getAsIDataArray("portList");
			String association = outUrlAlias.getAsNonEmptyString("association");
			String packageName = outUrlAlias.getAsNonEmptyString("package");
			if ((Strings.isEmpty(urlPath) || (idataPortArr == null)) && Strings.isEmpty(association)
					&& Strings.isEmpty(packageName)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	private IData getAlias(String aliasName) throws Exception {
		IData inData = IDataFactory.create(new Object[][] { { "alias", aliasName } });
		return Service.doInvoke("wm.server.httpUrlAlias", "getAlias", inData);
	}

	@ResourceOperation(description = "Retrieves all URL aliases.", method = "GET", url = "/admin/urlalias", out = "com.zallador.is.admin.rec.urlalias.UrlAliases", expandable = true)
	public final IDataMap list(IDataMap in) throws AdminAPIException {
		// Without expand, each alias is returned as a link built from its name instead of the full
		// record.
		boolean expand = in.getAsBoolean("expand");
		List<IData> urlAliasList = new ArrayList<>();
		IData[] aliasArray;
		try {
			IData outData = Service.doInvoke("wm.server.httpUrlAlias", "listAlias", IDataFactory.create());
			IDataMap outDataMap = new IDataMap(outData);
			IData[] urlAliasArray = outDataMap.getAsIDataArray("aliasList");
			for (IData urlAlias : urlAliasArray) {
				IDataMap outMap = postprocess(new IDataMap(urlAlias));
				IData keyLink = outMap.getIData();
				if (!expand) {
					IDataMap UrlAliasMap = new IDataMap(urlAlias);
					String urlAliasName = UrlAliasMap.getAsNonEmptyString("alias");
					// The name is read from the raw service record under "alias", since
					// postprocess leaves that key unchanged.
					keyLink = AdminAPIUtils.makeLink(urlAliasName, "admin", "urlalias", urlAliasName);
				}
				urlAliasList.add(keyLink);

			}

			aliasArray = new IData[urlAliasList.size()];
			aliasArray = urlAliasList.toArray(aliasArray);
			return new IDataMap(PARAM_ALIASES, aliasArray);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Creates a URL alias.", method = "POST", url = "/admin/urlalias/", in = "com.zallador.is.admin.rec.urlalias.UrlAliasIn", out = "com.zallador.is.admin.rec.urlalias.UrlAliasOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// The new name comes from the request body's "alias", not from a path parameter.
		String urlAliasName = in.getAsNonEmptyString("alias");
		try {
			// Creating a name that already exists is rejected with 30.800 and status 400.
			if (aliasExists(urlAliasName)) {

				throw new AdminAPIException("30.800", new Object[] { urlAliasName }, 400);
			}

			IDataMap createDataMap = new IDataMap(createUrlAlias(in));
			IDataMap outMap = postprocess(createDataMap);
			// The service signals failure in its "message" text, so any message containing
			// "failed" becomes a 400.
			if (outMap.getAsString("message").contains("failed")) {
				throw new AdminAPIException(outMap.getAsString("message"), 400);
			}
			return outMap;
		} catch (Exception e) {
			// On any failure the caller's input map is emptied before the exception is rethrown.
			in.clear();
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	// Converts service output to API shape: port mapping arrays become portList, package becomes
	// packageName, and association codes become readable values.
	private IDataMap postprocess(IDataMap createDataMap) {
		IDataCursor cur = createDataMap.getIData().getCursor();

		if (createDataMap.getAsIDataArray("portMapList") != null) {
			renameKey(cur, "portMapList", "portList");
		}
		IData[] portAliasesArr = createDataMap.getAsIDataArray("portMap");

		if (portAliasesArr != null && portAliasesArr.length > 0) {

			renameKey(cur, "portMap", "portList");            }
		if (createDataMap.getAsString("package") != null)
			renameKey(cur, "package", PACKAGE);

		// This mapping is the reverse of preprocessAliasFields: "0" becomes "Server", "1" becomes
		// "Package", and any other value, such as a namespace node name, is kept as is.
		String count = createDataMap.getAsString("association");
		
		if (count.equals("0")){
			createDataMap.put("association", "Server");
		}else if (count.equals("1")){
			createDataMap.put("association", "Package");
		}else
			createDataMap.put("association", count);
		return removePostFields(createDataMap);
	}

	// Strips the port encodings and oldAlias used only for the service call. isEmptyAlias and
	// isDefaultPath are kept only when isEmptyAlias is true, and an empty urlPath is dropped.
	private IDataMap removePostFields(IDataMap dataMap) {
		dataMap.remove("portMapStringList");
		dataMap.remove("portMapList");
		dataMap.remove("portMapString");
		dataMap.remove("portMap");
		dataMap.remove("oldAlias");
		if (!dataMap.getAsBoolean("isEmptyAlias")) {
			dataMap.remove("isEmptyAlias");
			dataMap.remove("isDefaultPath");
		}
		String value = dataMap.getAsNonEmptyString("urlPath");
		if (Strings.isEmpty(value)) {
			dataMap.remove("urlPath");
		}
		return dataMap;
	}

	@ResourceOperation(description = "Replaces a URL alias.", method = "PUT", url = "/admin/urlalias/{urlAliasName}", in = "com.zallador.is.admin.rec.urlalias.UrlAliasIn", out = "com.zallador.is.admin.rec.urlalias.UrlAliasOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		String urlAliasName = AdminAPIUtils.getRequiredStrParam(in, URL_ALIAS_NAME);

		try {

			// Unlike get() and delete(), a missing alias here yields status 404.
			if (!aliasExists(urlAliasName)) {
				throw new AdminAPIException("30.799", new Object[] { urlAliasName }, 404);
			}

			// updateUrlAlias sends the path name as oldAlias, so the body's "alias" can give the
			// alias a new name.
			IDataMap updateDataMap = new IDataMap(updateUrlAlias(in, urlAliasName));
			IDataMap outMap = postprocess(updateDataMap);
			if (outMap.getAsString("message").contains("failed")) {
				throw new AdminAPIException(outMap.getAsString("message"), 400);
			}
			return outMap;
		} catch (Exception e) {
			in.clear();
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	@ResourceOperation(description = "Updates a URL alias.", method = "PATCH", url = "/admin/urlalias/{urlAliasName}", in = "com.zallador.is.admin.rec.urlalias.UrlAliasIn", out = "com.zallador.is.admin.rec.urlalias.UrlAliasOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		String urlAliasName = AdminAPIUtils.getRequiredStrParam(in, URL_ALIAS_NAME);

		if (Strings.isEmpty(urlAliasName)) {
			String cause = AdminAPIUtils.formatMessage("30.799", new Object[] { urlAliasName });
			throw new AdminAPIException(cause, 404);
		}

		try {

			if (!aliasExists(urlAliasName)) {
				throw new AdminAPIException("30.799", new Object[] { urlAliasName }, 404);
			}
			// get() returns the stored alias already in API shape (portList, packageName,
			// association as "Server"/"Package"), which is the shape validateField and
			// preprocessAliasFields expect.
			IDataMap existingUrlAlias = get(in);
			IDataMap newUrlAlias = new IDataMap(in);
			// Combines the request fields with the stored record, so a partial body can be
			// completed; the precedence rule lives in mergeInputs.
			IDataMap mergeData = AdminAPIUtils.mergeInputs(newUrlAlias, existingUrlAlias, new String[0]);

			IDataMap updateMap = new IDataMap(updateUrlAlias(mergeData, urlAliasName));
			IDataMap outMap = postprocess(updateMap);
			if (outMap.getAsString("message").contains("failed")) {
				throw new AdminAPIException(outMap.getAsString("message"), 400);
			}

			return outMap;
		} catch (Exception e) {
			in.clear();
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// Validation runs on the API-shaped input before it is rewritten for the addAlias service.
	private IData createUrlAlias(IDataMap inputMap) throws Exception {

		validateField(inputMap);

		inputMap = preprocessAliasFields(inputMap);

		return Service.doInvoke("wm.server.httpUrlAlias", "addAlias", inputMap.getIData());
	}

	private IData updateUrlAlias(IDataMap inputMap, String urlAliasName) throws Exception {
		validateField(inputMap);

		inputMap = preprocessAliasFields(inputMap);
		inputMap.put("oldAlias", urlAliasName);

		return Service.doInvoke("wm.server.httpUrlAlias", "updateAlias", inputMap.getIData());
	}

	// Requires at least a non-empty urlPath or a portList array; an empty portList array also
	// passes this check.
	private void validateField(IDataMap inputMap) throws AdminAPIException {

		IData[] idataPortArr = inputMap.getAsIDataArray("portList");
		if (Strings.isEmpty(inputMap.getAsString("urlPath")) && (idataPortArr == null)) {
			String message = AdminAPIUtils.formatMessage("30.795");
			throw new AdminAPIException(message, 400);
		}
	}

	// Builds a fresh map holding only the fields the service needs, so any other request keys are
	// dropped. isEmptyAlias is sent to the service as isDefaultPath.
	private IDataMap preprocessAliasFields(IDataMap inputMap) throws Exception {
		IDataMap outMap = new IDataMap();
		outMap.put("alias", inputMap.getAsString("alias"));
		outMap.put("urlPath", inputMap.getAsString("urlPath"));
		outMap.put("package", inputMap.getAsString(PACKAGE));
		outMap.put("isDefaultPath", inputMap.getAsString("isEmptyAlias"));
		
		// association is sent to the server as "0" (server), "1" (package) or an existing namespace node name
		String count = inputMap.getAsString("association");
		// A value other than "Server" or "Package" is kept only if it names an existing namespace
		// node; otherwise no association is sent.
		NSNode node = count == null ? null : Namespace.current().getNode(count);

		if ("Server".equals(count)){
			outMap.put("association", "0");
		}else if ("Package".equals(count)){
			outMap.put("association", "1");
		}else if (node != null){
			outMap.put("association", count);
		}
		
		IData[] idataPortArr = inputMap.getAsIDataArray("portList");
		// A missing or empty portList sends no port fields at all.
		if (idataPortArr != null && idataPortArr.length > 0) {
			String[] portArr = new String[idataPortArr.length];

			// each port mapping is encoded as "port#urlPath"
			for (int i = 0; i < idataPortArr.length; i++) {
				IDataMap portMap = new IDataMap(idataPortArr[i]);

				if (portMap.getAsInteger("port") == null) {
					throw new AdminAPIException("30.170", new Object[] { "port" }, 400);
				}
				int port = portMap.getAsInteger("port").intValue();
				// Zero and negative ports are rejected with the offending number in the message.
				if (port <= 0) {
					throw new AdminAPIException("30.170", new Object[] { Integer.valueOf(port) }, 400);
				}

				String path = portMap.getAsString("urlPath");

				if (path == null) {
					throw new AdminAPIException("30.796", new Object[] { "urlPath" }, 400);
				}

				// For example, port 5555 with path "/svc" is encoded as "5555#/svc".
				portArr[i] = port + "#" + path;
			}

			// The service receives the ports both as one string, for example "[5555#/svc,
			// 6666#/b]", and as the raw string array.
			outMap.put("portMapString", Arrays.toString(portArr));
			outMap.put("portMapStringList", portArr);
		}

		return outMap;
	}

	@ResourceOperation(description = "Deletes a URL alias.", method = "DELETE", url = "/admin/urlalias/{urlAliasName}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String aliasName = AdminAPIUtils.getRequiredStrParam(in, URL_ALIAS_NAME);
		// This check sits outside the try, so its 30.799 exception reaches the caller without
		// being wrapped.
		if (!aliasExists(aliasName)) {
			throw new AdminAPIException("30.799", new Object[] { aliasName }, 400);
		}
		try {

			return new IDataMap(deleteAlias(aliasName));
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

	}

	private IData deleteAlias(String aliasName) throws Exception {

		IData inData = IDataFactory.create(new Object[][] { { "alias", aliasName } });
		return Service.doInvoke("wm.server.httpUrlAlias", "deleteAlias", inData);
	}

}
