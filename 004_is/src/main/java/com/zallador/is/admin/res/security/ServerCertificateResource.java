/*
 * Exposes REST operations for the server's certificate settings. GET reads settings through a
 * query service and renames the watt.* keys to API field names. PUT and PATCH map API fields back
 * to watt.* keys, check them against key stores and trust stores freshly listed from the server,
 * and then call the admin setSettings service. POST clears the SSL cache. The static keyStoreMap
 * and trustStoreSet are shared by all requests; they are rebuilt under a class lock before each
 * validation reads them.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Resource(name = "Server certificate", tags = { "certificate" })
public class ServerCertificateResource {
	
	final static String SERVER_CERTIFICATE_QUERY_FOLDER = "wm.server.query";
	final static String SERVER_CERTIFICATE_ADMIN_FOLDER = "wm.server.admin";
	final static String SERVER_CERTIFICATE_KEYSTORE_FOLDER = "wm.server.security.keystore";
	final static String SERVER_CERTIFICATE_GET = "getSettings";
	final static String SERVER_CERTIFICATE_UPDATE = "setSettings";
	final static String SERVER_CERTIFICATE_CLEARCACHE = "clearSSLCache";
	final static String TRUSTSTORE_GET = "listTrustStores";
	final static String KEYSTORE_GET = "listKeyStoresAndConfiguredKeyAliases";	
	public final static String UNSPECIFIED = "unspecified";
	public static final String MESSAGE = "message";
	public static final String MSG_SUCCESS = "Settings changed successfully";
	// The nine API fields that PUT demands. A missing one fails with message 30.507 and status 400
	// before any server call is made. PATCH does not use this list.
	private static final String[] requiredKeys = {"decryptKeyAlias", "decryptKeyStoreAlias", "jvmKeyStore", "jvmTrustStore", "signKeyAlias", "signKeyStoreAlias", "sslKeyAlias", "sslKeyStoreAlias", "trustStoreAlias"};
	// Maps each key store name to the key aliases the server reports for it. It is static and
	// shared by every request, and it is cleared and refilled on each createInputMap call inside
	// the class lock.
	static Map<String, List<String>> keyStoreMap = new HashMap<>();
	// Names of the trust stores known to the server. It is refreshed together with keyStoreMap and
	// read by validateTruststore.
	static Set<String> trustStoreSet = new HashSet<>();
	
	
	@ResourceOperation(description = "Retrieves server certificate settings.", method = "GET", url = "/admin/certificate/server", out = "com.zallador.is.admin.rec.certificate.ServerCertificates", expandable = false)
	public IDataMap get(final IDataMap in)
			throws AdminAPIException {
		try {
			// Any failure in the service call, including a checked exception, is rethrown as an
			// AdminAPIException.
			final IDataMap resultMap = new IDataMap(getServerCertificate());
			resultMap.getAsString(MESSAGE);
			// Only the nine mapped settings survive postProcessOut, so the service's other keys,
			// including message, are dropped from the response.
			return postProcessOut(resultMap);
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	@ResourceOperation(description = "Clears the SSL cache.", method = "POST", url = "/admin/certificate/server/cache", expandable = false)
	@Parameter(description="Clears the cache of current SSL session information." , name = "action", values = SERVER_CERTIFICATE_CLEARCACHE, required = true)
	public IDataMap clearCache(final IDataMap in)
			throws AdminAPIException {
		final IDataMap result = new IDataMap();
		try {

			// The request map is not read; the action parameter appears only in the annotation.
			// The response is reduced to its message entry alone.
			final IData serverResponse = Service.doInvoke(SERVER_CERTIFICATE_ADMIN_FOLDER,
					SERVER_CERTIFICATE_CLEARCACHE, IDataFactory.create());
			final IDataMap resultMap = new IDataMap(serverResponse);

			final String message = resultMap.getAsString(MESSAGE);
			result.put(MESSAGE, message);
			return result;
		} catch (final Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	@ResourceOperation(description = "Replaces a server certificate.", method = "PUT", url = "/admin/certificate/server", in = "com.zallador.is.admin.rec.certificate.ServerCertificates", out = "com.zallador.is.admin.rec.certificate.ServerCertificates")
	public IDataMap put(final IDataMap in) throws AdminAPIException {
		try {
			// This runs before anything else, so a request with a missing field fails without
			// contacting the server.
			validateInput(in);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		final Map<String, String> input = new HashMap<>();
		// createInputMap is called outside the try, so its AdminAPIException reaches the caller
		// unwrapped. It also refreshes the store lists and validates the values before any update
		// is sent.
		createInputMap(in, input);
		try {
			final IDataMap resultMap = new IDataMap(updateServerCertificate(input));
			final String message = resultMap.getAsString(MESSAGE);
			// Success is judged only by the service's message text. Any other message becomes a
			// 400 error carrying the server's own text.
			if(message.contains(MSG_SUCCESS)) {}else { throw new AdminAPIException(message, 400); }
			return postProcessOut(resultMap);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);		}		
	}
	
	@ResourceOperation(description = "Updates a server certificate.", method = "PATCH", url = "/admin/certificate/server", in = "com.zallador.is.admin.rec.certificate.ServerCertificates", out = "com.zallador.is.admin.rec.certificate.ServerCertificates")
	public IDataMap patch(final IDataMap in) throws AdminAPIException {
		final Map<String, String> input = new HashMap<>();
		createInputMap(in, input);
		// The input is empty only when none of the nine fields was sent. By this point the store
		// lists have already been refreshed and the empty map has passed validation.
		if(input.isEmpty()) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.508"), 400);
		}
		try {
			final IDataMap resultMap = new IDataMap(updateServerCertificate(input));
			final String message = resultMap.getAsString(MESSAGE);
			if(message.contains(MSG_SUCCESS)) {}else { throw new AdminAPIException(message, 400); }
			return postProcessOut(resultMap);
		} catch (Exception e) {
		throw AdminAPIUtils.newAdminAPIException(e);
		}	
	}

	// Flattens the map into key/value rows for IDataFactory.create. For example,
	// {"watt.security.trustStoreAlias" -> "ts1"} becomes [["watt.security.trustStoreAlias",
	// "ts1"]]. Row order follows HashMap iteration and is not defined.
	private IData updateServerCertificate(Map<String, String> inputMap) throws Exception {
		String[][] array = new String[inputMap.size()][2];
		int count = 0;
		for (Map.Entry<String, String> entry : inputMap.entrySet()) {
		    array[count][0] = entry.getKey();
		    array[count][1] = entry.getValue();
		    count++;
		}
		final IData inData = IDataFactory.create(array);
		return Service.doInvoke(SERVER_CERTIFICATE_ADMIN_FOLDER, SERVER_CERTIFICATE_UPDATE, inData);
	}
	
	

	private IData getServerCertificate() throws Exception {
		return Service.doInvoke(SERVER_CERTIFICATE_QUERY_FOLDER, SERVER_CERTIFICATE_GET, IDataFactory.create());
	}
	
	// Reverses the field mapping used by createInputMap, turning watt.* setting names into API
	// field names. A setting missing from the server response is left out rather than set to null.
	private IDataMap postProcessOut(IDataMap outCertificate) {
		final IDataMap result = new IDataMap();
		if(outCertificate.containsKey("watt.security.ssl.keyStoreAlias")){
			result.put("sslKeyStoreAlias", outCertificate.getAsString("watt.security.ssl.keyStoreAlias"));
		}
		if(outCertificate.containsKey("watt.security.ssl.keyAlias")){
			result.put("sslKeyAlias", outCertificate.getAsString("watt.security.ssl.keyAlias"));
		}
		if(outCertificate.containsKey("watt.security.sign.keyStoreAlias")){
			result.put("signKeyStoreAlias", outCertificate.getAsString("watt.security.sign.keyStoreAlias"));
		}
		if(outCertificate.containsKey("watt.security.sign.keyAlias")){
			result.put("signKeyAlias", outCertificate.getAsString("watt.security.sign.keyAlias"));
		}
		if(outCertificate.containsKey("watt.security.decrypt.keyStoreAlias")){
			result.put("decryptKeyStoreAlias", outCertificate.getAsString("watt.security.decrypt.keyStoreAlias"));
		}
		if(outCertificate.containsKey("watt.security.decrypt.keyAlias")){
			result.put("decryptKeyAlias", outCertificate.getAsString("watt.security.decrypt.keyAlias"));
		}
		if(outCertificate.containsKey("watt.security.trustStoreAlias")){
			result.put("trustStoreAlias", outCertificate.getAsString("watt.security.trustStoreAlias"));
		}
		if(outCertificate.containsKey("watt.server.ssl.keyStoreAlias")){
			result.put("jvmKeyStore", outCertificate.getAsString("watt.server.ssl.keyStoreAlias"));
		}
		if(outCertificate.containsKey("watt.server.ssl.trustStoreAlias")){
			result.put("jvmTrustStore", outCertificate.getAsString("watt.server.ssl.trustStoreAlias"));
		}
		return result;
	}
	
	// Maps the API field names to the server's watt.* settings, then validates them against the known stores.
	private void createInputMap(final IDataMap in, Map<String, String> input) throws AdminAPIException {
		if(in.containsKey("decryptKeyAlias")){
			input.put("watt.security.decrypt.keyAlias", in.getAsString("decryptKeyAlias"));
		}
		if(in.containsKey("decryptKeyStoreAlias")){
			input.put("watt.security.decrypt.keyStoreAlias", in.getAsString("decryptKeyStoreAlias"));
		}
		if(in.containsKey("jvmKeyStore")){
			input.put("watt.server.ssl.keyStoreAlias", in.getAsString("jvmKeyStore"));
		}
		if(in.containsKey("jvmTrustStore")){
			input.put("watt.server.ssl.trustStoreAlias", in.getAsString("jvmTrustStore"));
		}
		if(in.containsKey("signKeyAlias")){
			input.put("watt.security.sign.keyAlias", in.getAsString("signKeyAlias"));
		}
		if(in.containsKey("signKeyStoreAlias")){
			input.put("watt.security.sign.keyStoreAlias", in.getAsString("signKeyStoreAlias"));
		}
		if(in.containsKey("sslKeyAlias")){
			input.put("watt.security.ssl.keyAlias", in.getAsString("sslKeyAlias"));
		}
		if(in.containsKey("sslKeyStoreAlias")){
			input.put("watt.security.ssl.keyStoreAlias", in.getAsString("sslKeyStoreAlias"));
		}
		if(in.containsKey("trustStoreAlias")){
			input.put("watt.security.trustStoreAlias", in.getAsString("trustStoreAlias"));
		}
		// Both populate methods clear and refill the static collections. Validation therefore runs
		// inside the same lock, so another request cannot empty them during the checks. A failure
		// while listing stores becomes a 400 error with that failure's message.
		synchronized (ServerCertificateResource.class) {
		try {
			PopulateServerKeytstore();
			populateServerTruststore();
		} catch (Exception e) { throw new AdminAPIException(e.getMessage(), 400); }
		validateKeystoreAliases(input);
		}
	}

	// Checks that each key is present only. Null or empty values are handled later by the
	// validators.
	private void validateInput(IDataMap in) throws Exception {
		for(String input: requiredKeys) {
			if(!in.containsKey(input)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.507", input), 400);
			}
		}
	}

	private void validateKeystoreAliases(Map<String, String> input) throws AdminAPIException {
		// A key store alias and its key alias must be sent together. For example, a PATCH carrying
		// only sslKeyAlias fails at the ssl check with 30.501, which names both fields.
		if((input.containsKey("watt.security.decrypt.keyStoreAlias") && !input.containsKey("watt.security.decrypt.keyAlias"))
				|| (!input.containsKey("watt.security.decrypt.keyStoreAlias") && input.containsKey("watt.security.decrypt.keyAlias"))) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.501", "decryptKeyStoreAlias", "decryptKeyAlias"), 400);
		}
		if((input.containsKey("watt.security.sign.keyStoreAlias") && !input.containsKey("watt.security.sign.keyAlias"))
				|| (!input.containsKey("watt.security.sign.keyStoreAlias") && input.containsKey("watt.security.sign.keyAlias"))) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.501", "signKeyStoreAlias", "signKeyAlias"), 400);
		}
		if((input.containsKey("watt.security.ssl.keyStoreAlias") && !input.containsKey("watt.security.ssl.keyAlias"))
				|| (!input.containsKey("watt.security.ssl.keyStoreAlias") && input.containsKey("watt.security.ssl.keyAlias"))) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.501", "sslKeyStoreAlias", "sslKeyAlias"), 400);
		}
		// Trust store values are looked up only in trustStoreSet. Their key aliases are not
		// checked because trust stores carry none here.
		if(input.containsKey("watt.security.trustStoreAlias")){
			validateTruststore(input.get("watt.security.trustStoreAlias"), "trustStoreAlias");
		}
		if(input.containsKey("watt.server.ssl.trustStoreAlias")){
			validateTruststore(input.get("watt.server.ssl.trustStoreAlias"), "jvmTrustStore");
		}
		if(input.containsKey("watt.security.decrypt.keyStoreAlias")){
			validateKeyStoreAndAlias(input.get("watt.security.decrypt.keyStoreAlias"), input.get("watt.security.decrypt.keyAlias"), 
						"decryptKeyStoreAlias", "decryptKeyAlias");
		}
		if(input.containsKey("watt.security.ssl.keyStoreAlias")){
			validateKeyStoreAndAlias(input.get("watt.security.ssl.keyStoreAlias"), input.get("watt.security.ssl.keyAlias"), 
						"sslKeyStoreAlias", "sslKeyAlias");
		}
		if(input.containsKey("watt.security.sign.keyStoreAlias")){
			validateKeyStoreAndAlias(input.get("watt.security.sign.keyStoreAlias"), input.get("watt.security.sign.keyAlias"), 
					"signKeyStoreAlias", "signKeyAlias");
		}
		if(input.containsKey("watt.server.ssl.keyStoreAlias")){
			final String keyStore = input.get("watt.server.ssl.keyStoreAlias");
			// A null jvmKeyStore gives 30.505, and an empty one is accepted. Any other value must
			// be a known key store name, but no key alias is checked for it.
			if (keyStore == null) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.505", "jvmKeyStore"), 400);
			}
			if(!keyStore.isEmpty() && !keyStoreMap.containsKey(keyStore)) {
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.502", keyStore, "jvmKeyStore"), 400);
			}	
		}
	}

	// Rejects null with 30.505. An empty string returns without a lookup, and any other name must
	// be in trustStoreSet or the call fails with 30.503. trustStoreType is the API field name used
	// in the messages.
	private void validateTruststore(String trustStore, String trustStoreType) throws AdminAPIException {
		if (trustStore == null) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.505", trustStoreType), 400);
		}
		if(trustStore.isEmpty()) {
			return;
		}
		if(!trustStoreSet.contains(trustStore)) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.503", trustStore, trustStoreType), 400);
		}
	}

	// Applies the rules in order. Null for either value gives 30.505; both empty passes; only one
	// empty gives 30.506 naming the empty field. An unknown store gives 30.502, and an alias
	// missing from that store's list gives 30.504. For example, store "ks" with alias "a2" against
	// {ks: [a1]} fails with 30.504.
	private void validateKeyStoreAndAlias(String  keyStore, String keyAlias, String keyStoreType, String keyAliasType) throws AdminAPIException {
		if (keyStore == null) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.505", keyStoreType), 400);
		}
		if (keyAlias == null) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.505", keyAliasType), 400);
		}
		if(keyStore.isEmpty() && keyAlias.isEmpty()) {
			return;
		}
		if(keyStore.isEmpty() && !keyAlias.isEmpty()) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.506", keyStoreType), 400);
		}
		if(!keyStore.isEmpty() && keyAlias.isEmpty()) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.506", keyAliasType), 400);
		}
		if(!keyStoreMap.containsKey(keyStore)) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.502", keyStore, keyStoreType), 400);
		}
		final List<String> keyAliasesList = keyStoreMap.get(keyStore);
		if(!keyAliasesList.contains(keyAlias)) {
			throw new AdminAPIException(AdminAPIUtils.formatMessage("30.504", keyAlias, keyAliasType), 400);
		}
	}

	// Only ever called inside the class lock in createInputMap, which keeps trustStoreSet
	// consistent for the validation that follows.
	private static void populateServerTruststore() throws Exception {
		final IData serverTruststores = Service.doInvoke(SERVER_CERTIFICATE_KEYSTORE_FOLDER,
				TRUSTSTORE_GET, IDataFactory.create());
		final IDataMap trustStores = new IDataMap(serverTruststores);
		final IData[] trusStoreList = (IData[]) trustStores.get("trustStores");
		// The set is cleared only after the service call and the cast succeed. A failure before
		// this point leaves the previous contents in place.
		trustStoreSet.clear();
		for(IData trustStore : trusStoreList) {
			IDataMap trustStoreMap = new IDataMap(trustStore);
			// Each entry contributes its keyStoreName. Duplicate names collapse into one set
			// member.
			String trustStoreName = (String) trustStoreMap.get("keyStoreName");
			trustStoreSet.add(trustStoreName);
		}
	}

	// Builds keyStoreMap from the server's list of key stores with their configured key aliases.
	// Arrays.asList gives a fixed-size list view over the returned array.
	private static void PopulateServerKeytstore() throws Exception {
		final IData ServerKeyStores = Service.doInvoke(SERVER_CERTIFICATE_KEYSTORE_FOLDER,
				KEYSTORE_GET, IDataFactory.create());
		final IDataMap keyStoresMap = new IDataMap(ServerKeyStores);
		final IData[] keyStoreList = (IData[]) keyStoresMap.get("keyStoresAndConfiguredKeyAliases");
		// As with the trust stores, the map is cleared only after the listing succeeds. A later
		// entry with the same keyStoreName replaces an earlier one.
		keyStoreMap.clear();
		for(IData keyStore : keyStoreList) {
			IDataMap keyStoreData = new IDataMap(keyStore);
			String keyStoreName = (String) keyStoreData.get("keyStoreName");
			String[] keyAliases = (String[]) keyStoreData.get("keyAliases");
			keyStoreMap.put(keyStoreName, Arrays.asList(keyAliases));
		}
	}

}
