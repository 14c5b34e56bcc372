/*
 * Provides create, read, update and delete operations for client certificate mappings by turning
 * REST calls into invocations of services in one certificate folder. Each public operation first
 * reads its required string parameters. It then calls a private helper that builds the service
 * input and invokes the service, and finally checks the returned message or strips echoed input
 * keys before returning. PUT, PATCH and DELETE first look the mapping up through
 * getClientCertificate, whose failures become 404, so a missing certificate stops the request
 * before any change is made. get, put, patch and delete rethrow AdminAPIExceptions unchanged,
 * while list and post pass every exception through AdminAPIUtils.newAdminAPIException.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.rec.certificate.CertificateInfo;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.net.HttpURLConnection;
import java.util.Arrays;

@Resource(name = "Client certificate", tags = "certificate")
public class ClientCertificateResource {
	/**
	 * Service folder shared by the five service names below; each private helper invokes exactly
	 * one of them.
	 */
	static final String CERTIFICATE_FOLDER = "wm.server.security.certificate";
	static final String SVC_CLIENT_CERTIFICATE_LIST = "listMappings";
	static final String SVC_CLIENT_CERTIFICATE_GET = "getDetailedInfo";
	static final String SVC_CLIENT_CERTIFICATE_CREATE = "importCertificate";
	static final String SVC_CLIENT_CERTIFICATE_UPDATE = "updateMapping";
	static final String SVC_CLIENT_CERTIFICATE_DELETE = "deleteMapping";
	public static final String PARAM_USER = "user";
	public static final String PARAM_USAGE = "usage";
	public static final String PARAM_OLD_USAGE = "oldUsage";
	public static final String PARAM_FILEPATH = "filePath";
	public static final String PARAM_MAPPINGS = "mappings";
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_INFO = "info";
	public static final String MSG_SUCCESS = "Success";

	/**
	 * Usage values accepted by put and patch. The membership test is exact and case-sensitive, so
	 * "verify" or "SSL authentication" is rejected.
	 */
	private final String[] allowedUsages = { "Verify", "Encrypt", "Verify and Encrypt", "Message Authentication", "SSL Authentication" };

	@ResourceOperation(description = "Retrieves details for the requested client certificate.", method = "GET", url = "/admin/certificate/client/issuer/{issuer}/usage/{usage}/serialNum/{serialNum}", out = "com.zallador.is.admin.rec.certificate.ClientCertificateDetails")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// Parameters are read before the try, so anything these calls throw escapes without being
		// wrapped.
		String issuer = AdminAPIUtils.getRequiredStrParam(in, "issuer");
		String usage = AdminAPIUtils.getRequiredStrParam(in, "usage");
		String serialNum = AdminAPIUtils.getRequiredStrParam(in, "serialNum");

		try {
			// If the lookup fails, it raises a 404 AdminAPIException, which the first catch
			// rethrows as is.
			IDataMap outCertificate = new IDataMap(getClientCertificate(issuer, usage, serialNum));
			// Removes the issuer and serialNum keys from the detail result before returning it.
			outCertificate = postprocessGetCertificate(outCertificate);
			return outCertificate;
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Retrieves all client certificate details.", method = "GET", url = "/admin/certificate/client", out = "com.zallador.is.admin.rec.certificate.ClientCertificates")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		try {
			IDataMap certificateMap = new IDataMap(getAllClientCertificates());
			IDataMap result = new IDataMap();
			// The mappings are copied only when the service returned them.
			if (certificateMap.containsKey(PARAM_MAPPINGS)) {
				result.put(PARAM_MAPPINGS, certificateMap.get(PARAM_MAPPINGS));
			}
			// An empty service result is reported as an empty CertificateInfo array. A non-empty
			// result without "mappings" yields an empty output map.
			if (certificateMap.isEmpty()) {
				result.put(PARAM_MAPPINGS, new CertificateInfo[0]);
			}

			return result;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Imports a client certificate.", method = "POST", url = "/admin/certificate/client", in = "com.zallador.is.admin.rec.certificate.ClientCertificateIn")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// These REST parameter names are renamed to the import service's certificateUser,
		// certificateUsage and certificatePath keys inside importClientCertificate.
		String user = AdminAPIUtils.getRequiredStrParam(in, "user");
		String usage = AdminAPIUtils.getRequiredStrParam(in, "usage");
		String certificatePath = AdminAPIUtils.getRequiredStrParam(in, "filePath");
		try {
			IDataMap certificateMap = new IDataMap(importClientCertificate(user, usage, certificatePath));
			String message = certificateMap.getAsString(PARAM_MESSAGE);
			// Success is detected by substring, so any message containing "Success" passes.
			// Otherwise the service's own message becomes a 400, which the single catch below then
			// wraps.
			if (!message.contains(MSG_SUCCESS)) {
				throw new AdminAPIException(message, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			// Removes the three input keys that the import result carries.
			return postprocessPostCertificate(certificateMap);

		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Replaces a client certificate.", method = "PUT", url = "/admin/certificate/client/issuer/{issuer}/oldUsage/{oldUsage}/serialNum/{serialNum}", in = "com.zallador.is.admin.rec.certificate.ClientCertificateUpdateIn", out = "com.zallador.is.admin.rec.certificate.ClientCertificateUpdateOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		String issuer = AdminAPIUtils.getRequiredStrParam(in, "issuer");
		String oldUsage = AdminAPIUtils.getRequiredStrParam(in, "oldUsage");
		String usage = AdminAPIUtils.getRequiredStrParam(in, "usage");
		String serialNum = AdminAPIUtils.getRequiredStrParam(in, "serialNum");
		String user = AdminAPIUtils.getRequiredStrParam(in, "user");

		try {
			// A second guard on user and usage that reports both values under one error code.
			if (Strings.isEmpty(user) || Strings.isEmpty(usage)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.401", user, usage), HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// fails with 404 if the certificate does not exist
			new IDataMap(getClientCertificate(issuer, oldUsage, serialNum));

			// The new usage is checked only after the existence lookup, so an unknown certificate
			// reports 404 even when the usage is also invalid.
			if (!Arrays.asList(allowedUsages).contains(usage)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.432"), HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// Arguments follow the helper's signature (issuer, serialNum, oldUsage, usage, user),
			// not the order the parameters were read. Each value is bound to a named key inside
			// the helper.
			IDataMap certificateMap = new IDataMap(updateClientCertificate(issuer, serialNum, oldUsage, usage, user));
			String message = certificateMap.getAsNonEmptyString(PARAM_MESSAGE);
			// This is the same substring test as in post, but here the 400 passes through the
			// AdminAPIException branch unchanged.
			if (!message.contains(MSG_SUCCESS)) {
				throw new AdminAPIException(message, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			// Strips all five request keys, so the caller sees only what the update service added,
			// such as its message.
			return postProcessOut(certificateMap);
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * The body matches put line for line, so a change to one needs the same change in the other to
	 * keep PUT and PATCH alike.
	 */
	@ResourceOperation(description = "Updates a client certificate.", method = "PATCH", url = "/admin/certificate/client/issuer/{issuer}/oldUsage/{oldUsage}/serialNum/{serialNum}", in = "com.zallador.is.admin.rec.certificate.ClientCertificateUpdateIn", out = "com.zallador.is.admin.rec.certificate.ClientCertificateUpdateOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		String issuer = AdminAPIUtils.getRequiredStrParam(in, "issuer");
		String oldUsage = AdminAPIUtils.getRequiredStrParam(in, "oldUsage");
		String usage = AdminAPIUtils.getRequiredStrParam(in, "usage");
		String serialNum = AdminAPIUtils.getRequiredStrParam(in, "serialNum");
		String user = AdminAPIUtils.getRequiredStrParam(in, "user");

		try {
			if (Strings.isEmpty(user) || Strings.isEmpty(usage)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.401", user, usage), HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// fails with 404 if the certificate does not exist
			new IDataMap(getClientCertificate(issuer, oldUsage, serialNum));

			if (!Arrays.asList(allowedUsages).contains(usage)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.432"), HttpURLConnection.HTTP_BAD_REQUEST);
			}

			IDataMap certificateMap = new IDataMap(updateClientCertificate(issuer, serialNum, oldUsage, usage, user));
			String message = certificateMap.getAsNonEmptyString(PARAM_MESSAGE);
			if (!message.contains(MSG_SUCCESS)) {
				throw new AdminAPIException(message, HttpURLConnection.HTTP_BAD_REQUEST);
			}

			return postProcessOut(certificateMap);
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Deletes a client certificate.", method = "DELETE", url = "/admin/certificate/client/issuer/{issuer}/usage/{usage}/serialNum/{serialNum}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String issuer = AdminAPIUtils.getRequiredStrParam(in, "issuer");
		String usage = AdminAPIUtils.getRequiredStrParam(in, "usage");
		String serialNum = AdminAPIUtils.getRequiredStrParam(in, "serialNum");

		try {
			// fails with 404 if the certificate does not exist
			new IDataMap(getClientCertificate(issuer, usage, serialNum));
			// The delete result is returned as the service gave it, with no success-message check.
			IDataMap certificateMap = new IDataMap(deleteClientCertificate(issuer, usage, serialNum));
			return certificateMap;
		} catch (AdminAPIException ae) {
			throw ae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	/**
	 * Removes the request-input keys that the update result carries. Each removal is guarded by
	 * containsKey, so absent keys are skipped.
	 */
	private IDataMap postProcessOut(IDataMap outCertificate) {
		if (outCertificate.containsKey("issuer")) {
			outCertificate.remove("issuer");
		}
		if (outCertificate.containsKey("serialNum")) {
			outCertificate.remove("serialNum");
		}
		if (outCertificate.containsKey("user")) {
			outCertificate.remove("user");
		}
		if (outCertificate.containsKey("usage")) {
			outCertificate.remove("usage");
		}
		if (outCertificate.containsKey("oldUsage")) {
			outCertificate.remove("oldUsage");
		}

		return outCertificate;
	}

	/**
	 * Removes the service-side names of the import inputs, not the REST names user, usage and
	 * filePath.
	 */
	private IDataMap postprocessPostCertificate(IDataMap outCertificate) {
		if (outCertificate.containsKey("certificatePath")) {
			outCertificate.remove("certificatePath");
		}
		if (outCertificate.containsKey("certificateUser")) {
			outCertificate.remove("certificateUser");
		}
		if (outCertificate.containsKey("certificateUsage")) {
			outCertificate.remove("certificateUsage");
		}

		return outCertificate;
	}

	private IDataMap postprocessGetCertificate(IDataMap outCertificate) {
		if (outCertificate.containsKey("issuer")) {
			outCertificate.remove("issuer");
		}
		if (outCertificate.containsKey("serialNum")) {
			outCertificate.remove("serialNum");
		}
		return outCertificate;
	}

	private IData importClientCertificate(String user, String usage, String certificatePath) throws Exception {
		// Maps the REST parameters onto the key names the import service expects.
		IData inData = IDataFactory.create(new Object[][] { { "certificateUser", user }, { "certificateUsage", usage }, { "certificatePath", certificatePath } });

		return Service.doInvoke(CERTIFICATE_FOLDER, SVC_CLIENT_CERTIFICATE_CREATE, inData);
	}

	private IData updateClientCertificate(String issuer, String serialNum, String oldUsage, String usage, String user) throws Exception {
		IData inData = IDataFactory.create(new Object[][] { { "issuer", issuer }, { "serialNum", serialNum }, { "oldUsage", oldUsage }, { "usage", usage }, { "user", user } });

		return Service.doInvoke(CERTIFICATE_FOLDER, SVC_CLIENT_CERTIFICATE_UPDATE, inData);
	}

	/**
	 * Used both to fetch details and as an existence check before update and delete.
	 */
	private IData getClientCertificate(String issuer, String usage, String serialNum) throws Exception {
		IData inData = IDataFactory.create(new Object[][] { { "issuer", issuer }, { "usage", usage }, { "serialNum", serialNum } });

		IData response = null;

		try {
			response = Service.doInvoke(CERTIFICATE_FOLDER, SVC_CLIENT_CERTIFICATE_GET, inData);
		} catch (Exception e) {
			// Any failure of the detail service, whatever its cause, is reported as 404.
			throw AdminAPIUtils.newAdminAPIException(e, HttpURLConnection.HTTP_NOT_FOUND, false);
		}

		return response;
	}

	private IData getAllClientCertificates() throws Exception {
		// The list service takes an empty input.
		return Service.doInvoke(CERTIFICATE_FOLDER, SVC_CLIENT_CERTIFICATE_LIST, IDataFactory.create());
	}

	private IData deleteClientCertificate(String issuer, String usage, String serialNum) throws Exception {
		IData inData = IDataFactory.create(new Object[][] { { "issuer", issuer }, { "usage", usage }, { "serialNum", serialNum } });

		return Service.doInvoke(CERTIFICATE_FOLDER, SVC_CLIENT_CERTIFICATE_DELETE, inData);
	}
}
