package com.zallador.is.scaffolding.cloud;

import com.zallador.is.scaffolding.manifest.ManifestProcessorLogger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataJSONCoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public final class RequestHandler {
	
	private static final String TOKEN_REGISTRATION_PATH = "/agent/pair";
	private static final String CLOUD_ENDPOINTS = "cloudEndpoints.properties";

	private RequestHandler() {
		//default constructor
	}
	
	/**
	 * Sends a request to the cloud to verify the provided token and return a manifest and manifest name in exchange in case the
	 * token is valid.
	 * @param cloudUrl the base url of the cloud.
	 * @param token the registration token provided by user.
	 * @return IData object containing two String keys "manifest" and "manifestName" or null, in case the response lacks them.
	 * @throws IOException if there is an error during the request.
	 */
	public static IData registerAgent(String cloudUrl, String token) throws IOException {
		String manifest;
		String manifestName;
		try {
			URL scaffoldUrl = new URL(cloudUrl + TOKEN_REGISTRATION_PATH);
			URLConnection connection = scaffoldUrl.openConnection();
			// This must be set before getOutputStream is called, or the connection will not send a
			// request body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Expires", "0");
			connection.setRequestProperty("Accept", "application/json");
			connection.setUseCaches(false);
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setDefaultUseCaches(false);
			IData requestBody = IDataFactory.create();
			requestBody.getCursor().insertAfter("pairingToken", token);
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			// The JSON body is written first, and getInputStream then completes the request and
			// reads the response, so these two steps cannot be swapped.
			try (OutputStream requestStream = connection.getOutputStream()) {
				jsonCoder.encode(requestStream, requestBody);
			}
			IData response;
			try (InputStream scaffoldingStream = connection.getInputStream()) {
				response = jsonCoder.decode(scaffoldingStream);
			}
			IDataCursor responseCursor = response.getCursor();
			if (!responseCursor.first("agentManifest")) {
				ManifestProcessorLogger.logCritical(3, cloudUrl);
				return null;
			}
			// Values are cast to String, so a non-string JSON value under these keys throws
			// ClassCastException.
			manifest = (String) responseCursor.getValue();
			if (responseCursor.first("manifestName")) {
				manifestName = (String) responseCursor.getValue();
			}
			else if (responseCursor.first("agentName")) {
				String agentName = (String) responseCursor.getValue();
				if (!responseCursor.first("tenantId")) {
					ManifestProcessorLogger.logCritical(6);
					return null;
				}
				String tenantId = (String) responseCursor.getValue();
				ManifestProcessorLogger.logWarning(3, cloudUrl);
				manifestName = agentName + '-' + tenantId + "-MANIFEST";
			}
			else {
				ManifestProcessorLogger.logCritical(5);
				return null;
			}
		} catch (IOException e) {
			// The URL is logged and the exception rethrown, so the caller still sees the failure.
			ManifestProcessorLogger.logCritical(7, cloudUrl);
			throw e;
		}
		return IDataFactory.create(new Object[][] {
				{"manifest", manifest},
				{"manifestName", manifestName}
		});
	}
	
	/**
	 * The cloud's REST paths, by name, relative to a tenant's cloud URL (cloudEndpoints.properties
	 * beside this class).
	 */
	public static Properties getCloudEndpoints() {
		Properties endpoints = new Properties();
		try (InputStream in = RequestHandler.class.getResourceAsStream(CLOUD_ENDPOINTS)) {
			if (in != null) {
				endpoints.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return endpoints;
	}

}
