/*
 * Serves admin REST operations for trusted JWT issuers by calling server services in the
 * wm.server.jwt folder. The get method builds one issuer record from three calls: the issuer
 * itself, its clock skew, and its entries taken from the global issuer-certificate mapping list.
 * Write operations first run validateInputFields, then call small private helpers for each add,
 * update or remove, and finish by calling get so the response shows the stored state. Mapping
 * input is checked against the truststores listed by the keystore manager and against the
 * certificate aliases of the named truststore. The class holds only constants, so calls share no
 * mutable state here.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.jwt.JWTConfigManager;
import com.wm.app.b2b.server.util.validator.InputValidator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each public method annotated as a resource operation takes the request as an IDataMap that holds
 * body fields and path values such as {issuer}, and returns the response map.
 */
@Resource(name = "JWT issuer")
public class JWTIssuerResource {

    /**
     * Folder of every issuer, skew and mapping service invoked below.
     */
    private final static String JWT_FOLDER = "wm.server.jwt";
    /**
     * Folder of the getKeyStore service used by isExistTrustStore.
     */
    private final static String SECURITY_FOLDER = "wm.server.security.keystore";
    /**
     * Keys shared by request bodies and service inputs. Several methods also use the same names as
     * literals, so changing a constant here does not change those uses.
     */
    private static final String KEY_ISSUER = "issuer";
    private static final String KEY_DESC = "description";
    private static final String KEY_SKEW = "maxIssuerSkew";
    private static final String KEY_TRUSTSTORE = "truststoreAlias";
    private static final String KEY_CERTIFICATE = "certificateAlias";
    private static final String KEY_CERT_MAP = "issuerCertificateMappings";

    /**
     * Calls listIssuers once, then calls get for each entry, and get makes three service calls per
     * issuer. With N issuers that is 3N+1 invocations, and listCertMapping is fetched N times.
     */
    @ResourceOperation(description = "Retrieves a list of all trusted issuers for JWT authentication.", method = "GET", url = "/admin/jwt/issuer/", out = "com.zallador.is.admin.rec.jwt.JWTIssuerOut")
    public IDataMap list(IDataMap in) throws AdminAPIException {

        try {
            IData outData = Service.doInvoke(JWT_FOLDER, "listIssuers", IDataFactory.create());

            IDataMap outIssuers = new IDataMap(outData);

            IData[] jwtIssuers = outIssuers.getAsIDataArray("trustedIssuers");
            ArrayList<IData> issuerList = new ArrayList<IData>();

            // A null or empty trustedIssuers value gives an empty issuers array, not a missing
            // key.
            if (jwtIssuers != null && jwtIssuers.length > 0) {
                for (IData data : jwtIssuers) {
                    // Each listed entry is passed to get as its input, so get reads that entry's
                    // "issuer" value.
                    IDataMap idm = get(new IDataMap(data));
                    issuerList.add(idm.getIData());
                }
            }

            IData[] issuerArray = new IData[issuerList.size()];
            if (issuerList.size() > 0) {
                issuerArray = issuerList.toArray(issuerArray);
            }

            // The service output map is reused, and clearing it drops trustedIssuers, so the
            // response carries only "issuers".
            outIssuers.clear();
            outIssuers.put("issuers", issuerArray);
            return outIssuers;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * Failures in the first phase (reading the issuer) are reported as 400, and failures in the
     * second phase (skew and mappings) as 500, each with quotes stripped from the service message.
     */
    @ResourceOperation(description = "Retrieves a specific trusted issuern.", method = "GET", url = "/admin/jwt/issuer/{issuer}", out = "com.zallador.is.admin.rec.jwt.JWTIssuerOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {

        // Holds the {issuer} path value, or the issuer name of an entry when called from list.
        String issuer = AdminAPIUtils.getRequiredStrParam(in, "issuer");

        IData inIssuer = IDataFactory.create(new Object[][]{{"issuer", issuer}});
        IData outIssuer, outSkew, outCertMap;
        IDataMap output;
        try {
            outIssuer = Service.doInvoke(JWT_FOLDER, "getIssuer", inIssuer);
            output = new IDataMap(outIssuer);
            String description = output.getAsString("description");
            // A missing description is returned as "" so the field is always present in the
            // output.
            if (description == null) {
                description = "";
                output.put("description", description);
            }
        } catch (Exception e) {
            throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 400);
        }

        try {

            outSkew = Service.doInvoke(JWT_FOLDER, "getSkewForIssuer", inIssuer);

            IDataMap idmSkew = new IDataMap(outSkew);
            Object skew = idmSkew.get("maxIssuerSkew");
            // -1 marks "no skew configured". The put method depends on this value to decide
            // whether to delete a stored skew.
            int maxIssuerSkew = -1;
            if (skew != null) {
                maxIssuerSkew = idmSkew.getAsInteger("maxIssuerSkew");
            }

            // listCertMapping returns the mappings of all issuers, so they are filtered here by an
            // exact, case-sensitive match on the issuer name.
            outCertMap = Service.doInvoke(JWT_FOLDER, "listCertMapping", IDataFactory.create());
            IDataMap idmCertMap = new IDataMap(outCertMap);
            IData[] existingMappings = idmCertMap.getAsIDataArray("issuerCertificateMappings");

            ArrayList<IData> certMappingList = new ArrayList<IData>();
            if (existingMappings != null && existingMappings.length > 0) {
                for (IData certMap : existingMappings) {
                    IDataMap dataMap = new IDataMap(certMap);
                    if (dataMap.getAsString("issuer").equals(issuer)) {
                        // The issuer key is dropped because it repeats the record's own issuer.
                        // For example, issuer A with list [{A,T1,C1},{B,T2,C2}] yields
                        // [{truststoreAlias T1, certificateAlias C1}].
                        dataMap.remove("issuer");
                        certMappingList.add(dataMap.getIData());
                    }
                }
            }

            IData[] certMapArray = new IData[certMappingList.size()];
            if (certMappingList.size() > 0) {
                certMapArray = certMappingList.toArray(certMapArray);
            }

            // Stored as -1 when no skew exists, so callers always find an integer here.
            output.put("maxIssuerSkew", maxIssuerSkew);
            output.put("issuerCertificateMappings", certMapArray);

        } catch (Exception e) {
            throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 500);
        }

        return output;
    }

    @ResourceOperation(description = "Creates a trusted issuer.", method = "POST", url = "/admin/jwt/issuer/", in = "com.zallador.is.admin.rec.jwt.JWTIssuer", out = "com.zallador.is.admin.rec.jwt.JWTIssuer")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        // Used only as the argument of the empty-body error, listing the accepted fields.
        final String inBodyParams = "issuer, description, maxIssuerSkew ,issuerCertificateMappings";
        if (in.size() == 0) {
            throw new AdminAPIException("30.245", new Object[]{inBodyParams}, 400);
        } else {
            // A missing or null issuer is rejected before validation, because validateInputFields
            // checks the issuer only when the key is present.
            if (in.getAsString("issuer") == null) {
                String[] reqObjects = {"issuer"};
                throw new AdminAPIException("30.5", reqObjects, 400);
            } else {
                // All validation runs before the first write, so an invalid body changes nothing.
                validateInputFields(in);
                try {
                    // The issuer is added before its skew and mappings, which are keyed by its
                    // name. A failure after this point leaves the earlier steps in place; the
                    // catch only turns the error into a 500.
                    this.addIssuer(in);
                    if (in.containsKey("maxIssuerSkew")) {
                        this.addSkewMapping(in);
                    }

                    if (in.containsKey("issuerCertificateMappings")) {
                        IData[] certMappings = in.getAsIDataArray("issuerCertificateMappings");

                        if (certMappings != null && certMappings.length > 0) {
                            for (IData certMap : certMappings) {
                                IDataMap dataMap = new IDataMap(certMap);
                                // Each mapping is bound to the issuer of the body, replacing any
                                // issuer value inside the mapping.
                                dataMap.put("issuer", in.getAsString("issuer"));
                                this.addIssuerCertMapping(dataMap);
                            }
                        }
                    }

                    // Rereads the issuer so the response reflects what the services stored.
                    return this.get(in);
                } catch (Exception e) {
                    throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 500);
                }
            }
        }
    }

    /**
     * Replaces the whole issuer. Fields absent from the body are cleared: description becomes "",
     * the skew is deleted, and all mappings are removed.
     */
    @ResourceOperation(description = "Replaces a trusted issuer.", method = "PUT", url = "/admin/jwt/issuer/{issuer}", in = "com.zallador.is.admin.rec.jwt.JWTIssuerUpdateIn", out = "com.zallador.is.admin.rec.jwt.JWTIssuer")
    public IDataMap put(IDataMap in) throws AdminAPIException {

        validateInputFields(in);

        try {

            // Reads the current record first, so an unknown issuer fails here before anything is
            // written. This also captures the skew and mappings that need removing.
            IDataMap existingIssuer = get(in);

            // -1 when no skew is stored, as set by get.
            Integer existingSkew = existingIssuer.getAsInteger("maxIssuerSkew");

            IData[] existingCertMaps = existingIssuer.getAsIDataArray("issuerCertificateMappings");

            // Replace semantics: without this, updateIssuer would receive null rather than
            // clearing the old description.
            if (! in.containsKey("description")) {
                in.put("description", "");
            }

            this.updateIssuer(in);

            // Example: stored skew 30 and no maxIssuerSkew in the body gives deleteSkewMapping. A
            // stored -1 means nothing is deleted. deleteSkewMapping is the public endpoint method,
            // so it checks again that the issuer exists.
            if (in.containsKey("maxIssuerSkew")) {
                this.addSkewMapping(in);
            } else if (existingSkew != -1) {
                this.deleteSkewMapping(in);
            }

            // Mappings are replaced as a whole. Old [T1/C1] and new [T1/C1, T2/C2] removes T1/C1,
            // then adds both. A mapping present in both lists is therefore removed and re-added.
            if (in.containsKey("issuerCertificateMappings")) {

                // First, remove any existing mappings
                if (existingCertMaps != null && existingCertMaps.length > 0) {
                    for (IData certMap : existingCertMaps) {
                        IDataMap dataMap = new IDataMap(certMap);
                        // get stripped the issuer from each mapping, so it is put back for the
                        // remove service.
                        dataMap.put("issuer", in.getAsString("issuer"));
                        this.removeIssuerCertMapping(dataMap);
                    }
                }


                IData[] newCertMaps = in.getAsIDataArray("issuerCertificateMappings");
                if (newCertMaps != null && newCertMaps.length > 0) {
                    for (IData certMap : newCertMaps) {
                        IDataMap dataMap = new IDataMap(certMap);
                        dataMap.put("issuer", in.getAsString("issuer"));
                        this.addIssuerCertMapping(dataMap);
                    }
                }
            } else {
                // An absent mappings key means "none", so every existing mapping is removed.
                if (existingCertMaps != null && existingCertMaps.length > 0) {
                    for (IData certMap : existingCertMaps) {
                        IDataMap dataMap = new IDataMap(certMap);
                        dataMap.put("issuer", in.getAsString("issuer"));
                        this.removeIssuerCertMapping(dataMap);
                    }
                }
            }

            return this.get(in);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * Partial update: only fields present in the body change. A stored skew is never removed here,
     * and absent mappings stay as they are.
     */
    @ResourceOperation(description = "Updates a trusted issuer.", method = "PATCH", url = "/admin/jwt/issuer/{issuer}", in = "com.zallador.is.admin.rec.jwt.JWTIssuerUpdateIn", out = "com.zallador.is.admin.rec.jwt.JWTIssuer")
    public IDataMap patch(IDataMap in) throws AdminAPIException {

        validateInputFields(in);

        // A map with a single entry, such as only the issuer path value, has nothing to change and
        // is rejected before any service call.
        if (in.size() == 1) {
            throw new AdminAPIException("30.481", new Object[]{"JWT issuer"}, 400);
        }

        try {

            // Fails early for an unknown issuer and supplies the current mappings for removal.
            IDataMap existingIssuer = get(in);

            IData[] existingCertMaps = existingIssuer.getAsIDataArray("issuerCertificateMappings");

            // updateIssuer runs only when a description was sent, so the stored description stays
            // otherwise.
            if (in.containsKey("description")) {
                this.updateIssuer(in);
            }

            if (in.containsKey("maxIssuerSkew")) {
                this.addSkewMapping(in);
            }

            // When mappings are sent they replace the old ones entirely, in the same
            // remove-then-add order as put.
            if (in.containsKey("issuerCertificateMappings")) {

                // First, remove any existing mappings
                if (existingCertMaps != null && existingCertMaps.length > 0) {
                    for (IData certMap : existingCertMaps) {
                        IDataMap dataMap = new IDataMap(certMap);
                        dataMap.put("issuer", in.getAsString("issuer"));
                        this.removeIssuerCertMapping(dataMap);
                    }
                }

                IData[] newCertMaps = in.getAsIDataArray("issuerCertificateMappings");
                if (newCertMaps != null && newCertMaps.length > 0) {
                    for (IData certMap : newCertMaps) {
                        IDataMap dataMap = new IDataMap(certMap);
                        dataMap.put("issuer", in.getAsString("issuer"));
                        this.addIssuerCertMapping(dataMap);
                    }
                }
            }
            return this.get(in);
        } catch (Exception e) {
            throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 500);
        }

    }

    @ResourceOperation(description = "Deletes a trusted issuer.", method = "DELETE", url = "/admin/jwt/issuer/{issuer}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {

        try {
            // The whole input map, including any extra keys, is passed to the removeIssuer
            // service.
            this.removeIssuer(in);
            return new IDataMap();
        } catch (Exception e) {
            // A service message containing the tag [ISS.0163.9004] is reported as 404; any other
            // failure is reported as 500.
            if (e.getLocalizedMessage().contains("[ISS.0163.9004]")) {
                throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 404);
            } else {
                throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 500);
            }
        }

    }

    @ResourceOperation(description = "Deletes an issuer-certificate mapping.", method = "DELETE", url = "/admin/jwt/issuer/{issuer}/truststoreAlias/{truststoreAlias}/certificateAlias/{certificateAlias}")
    public IDataMap deleteCertMapping(IDataMap in) throws AdminAPIException {

        JWTConfigManager jwtConfig = JWTConfigManager.getInstance();
        // Existence is checked first so an unknown issuer gives 404 (30.496) instead of a 500 from
        // the service.
        if (!jwtConfig.issuerExists(in.getAsString(KEY_ISSUER))) {
            throw new AdminAPIException("30.496", new Object[]{in.getAsString(KEY_ISSUER)}, 404);
        }

        try {
            // The input carries issuer, truststoreAlias and certificateAlias from the URL path,
            // and only these three are forwarded.
            this.removeIssuerCertMapping(in);
            return new IDataMap();
        } catch (Exception e) {
            throw new AdminAPIException(formatMessage(e.getLocalizedMessage()), 500);
        }

    }

    /**
     * Also called by put when a stored skew must be cleared.
     */
    @ResourceOperation(description = "Deletes an issuer-skew mapping.", method = "DELETE", url = "/admin/jwt/issuer/{issuer}/issuerSkew")
    public IDataMap deleteSkewMapping(IDataMap in) throws AdminAPIException {
        JWTConfigManager jwtConfig = JWTConfigManager.getInstance();
        // Same existence check as deleteCertMapping, so an unknown issuer yields 404 rather than a
        // service error.
        if (!jwtConfig.issuerExists(in.getAsString(KEY_ISSUER))) {
            throw new AdminAPIException("30.496", new Object[]{in.getAsString(KEY_ISSUER)}, 404);
        }

        try {
            this.removeSkewMaping(in);
            return new IDataMap();
        } catch (Exception e) {
            // Any failure is reported as 30.497, and the service's own message is not passed on.
            throw new AdminAPIException("30.497", new Object[]{in.getAsString(KEY_ISSUER)}, 500);
        }
    }

    private void addIssuer(IDataMap in) throws Exception {
        // Builds a new input with only issuer and description, so other body fields never reach
        // the service.
        IData inAddIssuer = IDataFactory.create(new Object[][]{{KEY_ISSUER, in.getAsString(KEY_ISSUER)}, {KEY_DESC, in.getAsString(KEY_DESC)}});
        Service.doInvoke(JWT_FOLDER, "addIssuer", inAddIssuer);
    }

    private void updateIssuer(IDataMap in) throws Exception {
        IData inUpdateIssuer = IDataFactory.create(new Object[][]{{KEY_ISSUER, in.getAsString(KEY_ISSUER)}, {KEY_DESC, in.getAsString(KEY_DESC)}});
        Service.doInvoke(JWT_FOLDER, "updateIssuer", inUpdateIssuer);
    }

    private void removeIssuer(IDataMap in) throws Exception {
        // Unlike the other helpers, this passes the caller's whole map through unchanged.
        Service.doInvoke(JWT_FOLDER, "removeIssuer", in.getIData());
    }

    private void addSkewMapping(IDataMap in) throws Exception {
        // The skew is read as an Integer. On the write paths it has already passed the
        // non-negative and upper-limit checks.
        IData inAddSkew = IDataFactory.create(new Object[][]{{KEY_ISSUER, in.getAsString(KEY_ISSUER)}, {KEY_SKEW, in.getAsInteger(KEY_SKEW)}});
        Service.doInvoke(JWT_FOLDER, "addIssuerSkewMapping", inAddSkew);
    }

    private void removeSkewMaping(IDataMap in) throws Exception {
        // Passes the caller's whole map, as removeIssuer does.
        Service.doInvoke(JWT_FOLDER, "removeIssuerSkewMapping", in.getIData());
    }

    private void addIssuerCertMapping(IDataMap in) throws Exception {
        // Copies exactly three keys and drops any other keys present in the mapping.
        IData inCertMap = IDataFactory.create(new Object[][]{{KEY_ISSUER, in.getAsString(KEY_ISSUER)}, {KEY_TRUSTSTORE, in.getAsString(KEY_TRUSTSTORE)}, {KEY_CERTIFICATE, in.getAsString(KEY_CERTIFICATE)}});
        Service.doInvoke(JWT_FOLDER, "addIssuerCertMapping", inCertMap);
    }

    private void removeIssuerCertMapping(IDataMap in) throws Exception {
        IData inCertMap = IDataFactory.create(new Object[][]{{KEY_ISSUER, in.getAsString(KEY_ISSUER)}, {KEY_TRUSTSTORE, in.getAsString(KEY_TRUSTSTORE)}, {KEY_CERTIFICATE, in.getAsString(KEY_CERTIFICATE)}});
        Service.doInvoke(JWT_FOLDER, "removeCertMapping", inCertMap);
    }

    /**
     * Loads the trust keystore named tsAlias and reports whether certAlias is among its
     * certificate aliases. Example: aliases [C1, C2] gives true for C2 and false for C3. Any
     * exception, including a missing alias array, yields false.
     */
    private boolean isExistTrustStore(String tsAlias, String certAlias) {

        boolean exists = false;
        IData in = IDataFactory.create(new Object[][]{{"type", "trust"}, {"keyStoreName", tsAlias}});

        try {
            IData out = Service.doInvoke(SECURITY_FOLDER, "getKeyStore", in);
            IDataMap output = new IDataMap(out);
            // Without a keyStore entry in the output the result stays false.
            if (output.containsKey("keyStore")) {
                IData tsData = output.getAsIData("keyStore");
                IDataMap tsMap = new IDataMap(tsData);
                String[] certificateAliases = tsMap.getAsStringArray("certficateAliases");

                if (Arrays.asList(certificateAliases).contains(certAlias)) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            exists = false;
        }

        return exists;

    }

    /**
     * Removes every double quote. For example, Issuer "A" not found becomes Issuer A not found.
     */
    private String formatMessage(String message) {
        return message.replace("\"", "");
    }

    /**
     * Checks each optional field only when its key is present, and mutates the input: a null
     * description becomes "" and null mappings become an empty document.
     */
    private void validateInputFields(IDataMap input) throws AdminAPIException {

        if (input.containsKey(KEY_ISSUER)) {
            // First, check for the correct data types
            Object issuer = input.get(KEY_ISSUER);
            // The issuer must be a String and then non-empty; a non-String value fails the first
            // check before the emptiness test.
            if (! (issuer instanceof String)) {
                throw new AdminAPIException("30.293", new Object[]{KEY_ISSUER}, 400);
            }

            if (input.getAsNonEmptyString(KEY_ISSUER) == null) {
                throw new AdminAPIException("30.5", new Object[]{KEY_ISSUER}, 400);
            }
        }

        if (input.containsKey(KEY_DESC)) {
            Object description = input.get(KEY_DESC);
            // A null description is accepted and normalized to "". Any other non-String value is
            // rejected.
            if (description != null && ! (description instanceof String)) {
                throw new AdminAPIException("30.293", new Object[]{KEY_DESC}, 400);
            }

            if (description == null) {
                input.put(KEY_DESC, "");
            }
        }

        if (input.containsKey(KEY_SKEW)) {
            Object skew = input.get(KEY_SKEW);
            // Null is rejected outright. The string form then passes the upper-limit check against
            // Integer.MAX_VALUE and the non-negative integer check.
            if (skew == null) {
                throw new AdminAPIException("30.170", new Object[]{KEY_SKEW}, 400);
            }
            this.validateIntUpperLimit(KEY_SKEW, input.getAsString(KEY_SKEW), Integer.MAX_VALUE);
            Validator.validateNonNegativeInteger(input.getAsString(KEY_SKEW), KEY_SKEW);
        }

        if (input.containsKey(KEY_CERT_MAP)) {
            Object certMaps = input.get(KEY_CERT_MAP);
            if (certMaps == null) {
                // if no cert mappings, set it to an empty document.
                input.put(KEY_CERT_MAP, IDataFactory.create());
                // Returning here skips nothing else, because the mappings check is the last one in
                // this method.
                return;
            } else {
                // The value must be an array. A non-empty array whose runtime type is not IData[]
                // is rejected, while an empty array of any element type passes.
                Object[] mapsArray = (Object[])input.get(KEY_CERT_MAP);
                if (mapsArray.length > 0) {
                    if (! (mapsArray instanceof IData[])) {
                        throw new AdminAPIException("30.480", new Object[]{}, 400);
                    }
                }
            }

            IData[] certMappings = input.getAsIDataArray(KEY_CERT_MAP);

            if (certMappings != null && certMappings.length > 0) {

                // Holds truststore alias plus certificate alias, concatenated, for each mapping
                // seen so far. Two entries T1/C1 in one request give "T1C1" twice, and the second
                // one is rejected.
                List<String> certMapList = new ArrayList<String>();

                for (IData certMap : certMappings) {
                    IDataMap idmMapping = new IDataMap(certMap);
                    String truststoreStr = null;
                    String certAliasStr = null;
                    if (idmMapping.containsKey("truststoreAlias")) {
                        Object truststoreAlias = idmMapping.get("truststoreAlias");
                        // A present truststoreAlias must be a non-null String and must come with a
                        // certificateAlias.
                        if (truststoreAlias == null || ! (truststoreAlias instanceof String)) {
                            throw new AdminAPIException("30.293", new Object[]{"truststoreAlias"}, 400);
                        }

                        if (! (idmMapping.containsKey("certificateAlias"))) {
                            throw new AdminAPIException("30.5", new Object[]{"certificateAlias"}, 400);
                        }
                        truststoreStr = idmMapping.getAsString("truststoreAlias");
                        // Check if the trustStoreAlias exists.
                        checkTrustStoreVal(truststoreStr);
                    }

                    if (idmMapping.containsKey("certificateAlias")) {
                        Object certificateAlias = idmMapping.get("certificateAlias");
                        if (certificateAlias == null || ! (certificateAlias instanceof String)) {
                            throw new AdminAPIException("30.293", new Object[]{"certificateAlias"}, 400);
                        }
                        // The pairing rule holds in both directions: a certificateAlias without a
                        // truststoreAlias is rejected too.
                        if (! (idmMapping.containsKey("truststoreAlias"))) {
                            throw new AdminAPIException("30.5", new Object[]{"truststoreAlias"}, 400);
                        }

                        certAliasStr = idmMapping.getAsString("certificateAlias");
                    }

                    // A mapping with neither key, or with only one of them, is rejected.
                    if (truststoreStr == null || certAliasStr == null) {
                        throw new AdminAPIException("30.404", new Object[]{}, 400);
                    }


                    if (truststoreStr != null && certAliasStr != null) {
                        // Blank or whitespace-only values are rejected, so an empty truststore
                        // alias accepted above still fails here.
                        if (truststoreStr.trim().length() == 0 || certAliasStr.trim().length() == 0) {
                            throw new AdminAPIException("30.404", new Object[]{}, 400);
                        }
                        StringBuilder tsCertSB = new StringBuilder(truststoreStr);
                        tsCertSB.append(certAliasStr);
                        if (certMapList.contains(tsCertSB.toString())) {
                            throw new AdminAPIException("30.405", new Object[]{}, 400);
                        } else {
                            certMapList.add(tsCertSB.toString());
                        }

                        // Last check: the certificate alias must exist in the named truststore, as
                        // looked up by isExistTrustStore.
                        if (! isExistTrustStore(truststoreStr, certAliasStr)) {
                            throw new AdminAPIException("30.403", new Object[]{truststoreStr, certAliasStr}, 400);
                        }
                    }

                }

            }

        }


    }

    private void validateIntUpperLimit(String key, String value, int max) throws AdminAPIException{
        InputValidator inputValidator = InputValidator.getInstance();
        // A null result is treated as failure and reported with the key and the limit.
        value = inputValidator.validateIntegerSmallerEqualThan(value, max);
        if (value == null) {
            throw new AdminAPIException("30.607", new Object[]{key, max}, 400);
        }
    }


    /**
     * Checks if the input truststore value passed exists.
     *
     * @param in The input provided as part of POST or PUT
     * @return String: The input if it is a known truststore, otherwise an empty String
     * @throws AdminAPIException
     *         If input is not matched with existing trustStores
     */
    private String checkTrustStoreVal(String in) throws AdminAPIException {

        ArrayList<String> res = null;
        try {
            final String query = "wm.server.query";
            final String service = "getResourceSettings";
            // Invoked with a null input. The resource settings tree supplies the trustStoreAlias
            // field document, whose iLiveTenantPackage value selects the package whose truststores
            // are listed.
            IData getResp = Service.doInvoke(query, service, (IData) null);
            IDataMap rS_IDM = new IDataMap(getResp);

            Object[] parTree = {"Resources", "EmailNotification", "fields", "trustStoreAlias" };
            IData fields =(IData)rS_IDM.getNested(parTree);
            Values temp = Values.use(fields);
            res = trustStoresList(temp);

            // Note: Values here are case-senstive. Checking for the case at only None. Let's throw error for other cases.
            if(res.contains(in)){
                return in;
            }else{
                //Throw error unless the trustStoreAlias is "" or "None".
                if(! in.equalsIgnoreCase("None") && in.length() != 0){
                    String trustStoreList = res.toString();
                    trustStoreList = trustStoreList.replace("[","");
                    trustStoreList = trustStoreList.replace("]","");
                    String msg = AdminAPIUtils.formatMessage("30.247", "truststoreAlias", "",
                            trustStoreList, "");
                    throw new AdminAPIException(msg, 400);
                }
            }
        } catch (Exception e) {
            // Both service failures and the 400 raised above pass through newAdminAPIException.
            throw AdminAPIUtils.newAdminAPIException(e);
        }

        // Reached only for "" or "None", never for a listed truststore.
        return "";
    }

    /**
     * Return the trustStores available for a package
     *
     * @param in Values that represents the input to be used
     * @return ArrayList<String> object
     * @throws AdminAPIException
     */
    private static ArrayList<String> trustStoresList(Values in) throws AdminAPIException{
        IData[] trustStores = null;
        ArrayList<String> resp = new ArrayList<String>();
        try{
            // Names the package whose truststores are listed by the keystore manager.
            String packageName = in.getString("iLiveTenantPackage");
            trustStores = ISKeyStoreManager.getInstance().listTrustStoresAsIDataList(packageName);
            // Sorted by keyStoreName before names are collected, so the error message lists them
            // in that order.
            trustStores = IDataUtil.sortIDataArrayByKey(trustStores, "keyStoreName", 0, false);
            for (IData trustStore : trustStores) {
                IDataMap temp = new IDataMap(trustStore);
                // Entries without a keyStoreName are skipped.
                if (temp.containsKey("keyStoreName")) {
                    resp.add(temp.getAsNonEmptyString("keyStoreName"));
                }
            }
        } catch (ServerException e) {
            // Only ServerException is converted here. Other exceptions propagate to the catch in
            // checkTrustStoreVal.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
        return resp;
    }

}
