/*
 * Exposes list, read, create, replace, update and delete operations for SAML token issuers by
 * calling services in the wm.server.saml folder. Issuer records move between two key sets:
 * modifySAMLAttributesToInvoke turns external names (issuer, truststoreAlias, certificateAlias,
 * clockSkew) into service names (IssuerName, TruststoreAlias, CertAlias, ClockSkew), and
 * modifySAMLAttributesToReturn does the reverse. Single-issuer operations first look the issuer up
 * with getSAMLIssuer, which reads the full issuer list on each call. They then either reject the
 * request or go on to addOrUpdateIssuer or deleteIssuer. Creates and edits both use the addIssuer
 * service, told apart by an action of add or edit and, for edits, the previous issuer name.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource exposing the SAML operations 
 *
 */
@Resource(name = "SAML token issuer", tags = "saml")
public class SAMLResource {
    private static final String INTERFACE = "wm.server.saml";
    private static final String LIST_ISSUERS = "listIssuers";
    private static final String ADD_ISSUER = "addIssuer";
    private static final String DELETE_ISSUER = "deleteIssuer";
    private static final String LIST_TRUSTSTORE_CERTIFICATE = "listTruststoresAndAliases";
    private static final String PARAM_ISSUERS = "issuers";
    /**
     * Service-side key names; each pairs with one of the lowercase external names declared below.
     */
    private static final String PARAM_ISSUER_NAME = "IssuerName";
    private static final String PARAM_TRUSTSTORE_ALIAS = "TruststoreAlias";
    private static final String PARAM_CERTIFICATE_ALIAS = "CertAlias";
    private static final String PARAM_CLOCKSKEW = "ClockSkew";
    private static final String ISSUER_NAME = "issuer";
    private static final String TRUSTSTORE_ALIAS = "truststoreAlias";
    private static final String CERTIFICATE_ALIAS = "certificateAlias";
    private static final String CLOCKSKEW = "clockSkew";
    /**
     * Path parameter naming the issuer as it is before the change; the body's issuer field may
     * carry a new name.
     */
    private static final String CURRENT_ISSUER_NAME = "current_issuer";
    private static final String OLD_ISSUER_NAME = "oldIssuerName";
    private static final String ADD_ACTION = "add";
    private static final String EDIT_ACTION = "edit";
    

    @ResourceOperation(description="Retrieves all SAML token issuers.",
            method="GET",
            url="/admin/saml",
            out="com.zallador.is.admin.rec.saml.SAMLIssuersOut")
    public final IDataMap list(IDataMap in) throws AdminAPIException {
        // With expand true each issuer is returned as a full record in external names; otherwise
        // one link per issuer is returned.
        boolean expand = in.getAsBoolean("expand");
        IDataCursor issuersCursor = null;
        try {
            IData samlIssuers = Service.doInvoke(INTERFACE, LIST_ISSUERS, IDataFactory.create());
            IDataMap samlIssuersMap = new IDataMap(samlIssuers);
            IData issuers = samlIssuersMap.getAsIData(PARAM_ISSUERS);
            List<IData> samlIssuerList = new ArrayList<IData>();
            // The cursor walks the entries of the issuers record, and each value is treated as one
            // issuer's IData.
            issuersCursor = issuers.getCursor();
            if (expand) {
                while (issuersCursor.next()) {
                    samlIssuerList.add(modifySAMLAttributesToReturn((IData) issuersCursor.getValue()));
                }
            } else {
                while (issuersCursor.next()) {
                    IDataMap issuerMap = new IDataMap((IData) issuersCursor.getValue());
                    String issuerName = issuerMap.getAsNonEmptyString(PARAM_ISSUER_NAME);
                    IData keyLink = AdminAPIUtils.makeLink(issuerName, "admin", "saml", issuerName);
                    samlIssuerList.add(keyLink);
                }
            }

            IData[] samlIssuersArray = new IData[samlIssuerList.size()];
            samlIssuersArray = samlIssuerList.toArray(samlIssuersArray);
            return new IDataMap(PARAM_ISSUERS, samlIssuersArray);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e,true);
        } finally {
            // The null check covers failures before the cursor exists, such as an exception from
            // listIssuers; otherwise the cursor is destroyed whether the loop ends normally or
            // throws.
            if (issuersCursor != null) {
                issuersCursor.destroy();
            }
        }
    }

    @ResourceOperation(description="Retrieves the requested SAML token issuer.",
            method="GET",
            url="/admin/saml/{issuer}",
            out = "com.zallador.is.admin.rec.saml.SAMLIssuerInOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        String issuerName = AdminAPIUtils.getRequiredStrParam(in, ISSUER_NAME);
        try {
            /* Lookup the SAML token issuer details */
            IDataMap samlIssuer = getSAMLIssuer(issuerName);
            // getSAMLIssuer returns null when no name matches exactly (case-sensitive), and that
            // is reported as code 30.781 with status 400.
            if (samlIssuer == null) {
                throw new AdminAPIException("30.781", new Object[] { issuerName }, 400);
            }
            return samlIssuer;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    @ResourceOperation(description="Creates a SAML token issuer.",
            method="POST",
            url="/admin/saml/",
            in="com.zallador.is.admin.rec.saml.SAMLIssuerInOut",
            out="com.zallador.is.admin.rec.saml.SAMLIssuerInOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        String issuerName = in.getAsNonEmptyString(ISSUER_NAME);
        try {
            IDataMap samlIssuer = getSAMLIssuer(issuerName);
            // An existing name is rejected with code 30.782 and status 400 before anything is
            // written. AdminAPIException is rethrown unchanged below so that this code and status
            // reach the caller, while any other failure is wrapped.
            if (samlIssuer != null) {
                throw new AdminAPIException("30.782", new Object[] { issuerName }, 400);
            }
            return addOrUpdateIssuer(in, ADD_ACTION, null);
        } catch (AdminAPIException e) {
            throw e;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    @ResourceOperation(description="Replaces the SAML token issuer where current_issuer is the name of the token issuer before the replacement.",
            method="PUT",
            url="/admin/saml/{current_issuer}",
            in="com.zallador.is.admin.rec.saml.SAMLIssuerInOut",
            out="com.zallador.is.admin.rec.saml.SAMLIssuerInOut")
    public final IDataMap put(IDataMap in) throws AdminAPIException {
        String issuerName = AdminAPIUtils.getRequiredStrParam(in, CURRENT_ISSUER_NAME);
        try {
            /* Lookup the SAML token issuer details */
            IDataMap samlIssuer = getSAMLIssuer(issuerName);
            if (samlIssuer == null) {
                throw new AdminAPIException("30.781", new Object[] { issuerName }, 400);
            }
            // The body replaces the whole record, and fields absent from it are not taken from the
            // stored issuer. A body without clockSkew is therefore sent with ClockSkew 0, the
            // default in modifySAMLAttributesToInvoke.
            return addOrUpdateIssuer(in, EDIT_ACTION, issuerName);
        } catch (AdminAPIException e) {
            throw e;
        } catch (Exception e) {
            // Failures other than AdminAPIException become status 500 carrying the exception's
            // message.
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description="Updates the SAML token issuer where current_issuer is the name of the token issuer before the update.",
            method="PATCH",
            url="/admin/saml/{current_issuer}",
            in="com.zallador.is.admin.rec.saml.SAMLIssuerInOut",
            out="com.zallador.is.admin.rec.saml.SAMLIssuerInOut")
    public final IDataMap patch(IDataMap in) throws AdminAPIException {
        String issuerName = AdminAPIUtils.getRequiredStrParam(in, CURRENT_ISSUER_NAME);
        try {
            IDataMap samlIssuer = getSAMLIssuer(issuerName);
            if (samlIssuer == null) {
                throw new AdminAPIException("30.781", new Object[] { issuerName }, 400);
            }
            /* Update simple attributes */
            in.keySet().forEach(k -> samlIssuer.put(k, in.get(k)));

            return addOrUpdateIssuer(samlIssuer, EDIT_ACTION, issuerName);
        } catch (AdminAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }
    }

    @ResourceOperation(description="Deletes the SAML token issuer.",
            method="DELETE",
            url="/admin/saml/{issuer}")
    public final IDataMap delete(IDataMap in) throws AdminAPIException {
        String issuerName = AdminAPIUtils.getRequiredStrParam(in, ISSUER_NAME);
        try {
            IDataMap samlIssuer = getSAMLIssuer(issuerName);
            if (samlIssuer == null) {
                throw new AdminAPIException("30.781", new Object[] { issuerName }, 400);
            }
            // The stored record is converted back to service key names before deleteIssuer is
            // called; on success the response is an empty map.
            IData inputData = modifySAMLAttributesToInvoke(samlIssuer.getIData());
            Service.doInvoke(INTERFACE, DELETE_ISSUER, inputData);
            return new IDataMap();
        } catch (AdminAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 500, e.getMessage(), e);
        }

    }

    /**
     * Adds or updates the Issuer details to Server.
     */
    private IDataMap addOrUpdateIssuer(IDataMap in, String action, String currentIssuerName) throws Exception {
        /* Validate */
        validateTrustStoreCertificateMapping(in);
        // Validation has already run, so an unknown truststore or certificate alias stops the call
        // before addIssuer. Action is add for post and edit for put and patch; oldIssuerName is
        // added only when a current name is given, which only the edit paths do.
        IData inputData = modifySAMLAttributesToInvoke(in.getIData());
        IDataMap inputDataMap = new IDataMap(inputData);
        inputDataMap.put("action", action);
        if (currentIssuerName != null) {
            inputDataMap.put(OLD_ISSUER_NAME, currentIssuerName);
        }
        IData response = Service.doInvoke(INTERFACE, ADD_ISSUER, inputData);
        // The reply is converted to external names, so the response carries issuer,
        // truststoreAlias, certificateAlias and clockSkew.
        response = modifySAMLAttributesToReturn(response);
        IDataMap responseMap = new IDataMap(response);
        /* Cleanup */
        responseMap.remove("action");
        responseMap.remove("message");
        if (currentIssuerName != null) {
            responseMap.remove(OLD_ISSUER_NAME);
        }
        return responseMap;
    }

    /**
     * Retrieves the SAML token issuer detail from Server
     */
    private IDataMap getSAMLIssuer(String issuerName) throws Exception {
        // Each lookup fetches the full issuer list again and scans it in order. The first entry
        // whose IssuerName equals the given name is returned in external key names, and null means
        // no match.
        IData samlIssuers = Service.doInvoke(INTERFACE, LIST_ISSUERS, IDataFactory.create());
        IDataMap samlIssuersMap = new IDataMap(samlIssuers);
        IData issuers = samlIssuersMap.getAsIData(PARAM_ISSUERS);
        IDataCursor issuersCursor = issuers.getCursor();
        try {
            while (issuersCursor.next()) {
                IDataMap issuerMap = new IDataMap((IData) issuersCursor.getValue());
                if (issuerName.equals(issuerMap.getAsNonEmptyString(PARAM_ISSUER_NAME))) {
                    return new IDataMap(modifySAMLAttributesToReturn((IData) issuersCursor.getValue()));
                }
            }
        } finally {
            // The cursor is destroyed on both the early return and the fall-through.
            issuersCursor.destroy();
        }
        return null;
    }

    /**
     * Validate the TrustStore Certificate mapping
     */
    private void validateTrustStoreCertificateMapping(IDataMap in) throws AdminAPIException {
        try {
            // Both aliases are read under their external key names from the request.
            String trustStoreAlias = in.getAsString(TRUSTSTORE_ALIAS);
            String certificateAlias = in.getAsString(CERTIFICATE_ALIAS);
            IData response = Service.doInvoke(INTERFACE, LIST_TRUSTSTORE_CERTIFICATE, IDataFactory.create());
            IData[] trustStoresAndCertificates  = new IDataMap(response).getAsIDataArray("trustStoresAndConfiguredCertAliases");
            boolean isValidTrustStore = false;
            List<String> trustStores = new ArrayList<String>();
            /* Iterate the TrustStores and check against the input trustStoreAlias */
            for (IData trustStore : trustStoresAndCertificates) {
                String trustStoreName = ValuesEmulator.getString(trustStore,"trustStoreName");
                trustStores.add(trustStoreName);
                if (trustStoreAlias.equals(trustStoreName)) {
                    isValidTrustStore = true;
                    String[] certAliases = (String[]) ValuesEmulator.get(trustStore,"certAliases");
                    if (!Arrays.stream(certAliases).anyMatch(alias -> alias != null && alias.equals(certificateAlias))) {
                        throw new AdminAPIException("30.784", new Object[] { trustStoreAlias, certificateAlias }, 400);
                    }
                    break;
                }
            }
            // When no store matches, the loop has collected every store name, so for stores A and
            // B and alias C the message arguments are C and "A, B".
            if (!isValidTrustStore) {
                throw new AdminAPIException("30.783", new Object[] { trustStoreAlias, String.join(", ", trustStores) },
                        400);
            }
        } catch (Exception e) {
            // Every failure in this method, including the 30.783 and 30.784 exceptions above,
            // leaves through newAdminAPIException.
            throw AdminAPIUtils.newAdminAPIException(e);
        }

    }

    /**
     * Modifies the attribute names to Outgoing format
     */
    private IData modifySAMLAttributesToReturn(IData issuer) throws Exception{
        IDataMap issuerMap = new IDataMap(issuer);
        IData processedIssuer = IDataFactory.create();
        IDataMap processedIssuerMap = new IDataMap(processedIssuer);
        processedIssuerMap.put(ISSUER_NAME, issuerMap.getAsNonEmptyString(PARAM_ISSUER_NAME));
        processedIssuerMap.put(TRUSTSTORE_ALIAS, issuerMap.getAsNonEmptyString(PARAM_TRUSTSTORE_ALIAS));
        processedIssuerMap.put(CERTIFICATE_ALIAS, issuerMap.getAsNonEmptyString(PARAM_CERTIFICATE_ALIAS));
        // ClockSkew is read with no default here, while the conversion toward the service uses 0.
        processedIssuerMap.put(CLOCKSKEW, issuerMap.getAsInteger(PARAM_CLOCKSKEW));
        return processedIssuer;
    }

    /**
     * Modifies the attribute names to incoming server format
     */
    private IData modifySAMLAttributesToInvoke(IData issuer) throws Exception{
        IDataMap issuerMap = new IDataMap(issuer);
        IData processedIssuer = IDataFactory.create();
        IDataMap processedIssuerMap = new IDataMap(processedIssuer);
        processedIssuerMap.put(PARAM_ISSUER_NAME, issuerMap.getAsNonEmptyString(ISSUER_NAME));
        processedIssuerMap.put(PARAM_TRUSTSTORE_ALIAS, issuerMap.getAsNonEmptyString(TRUSTSTORE_ALIAS));
        processedIssuerMap.put(PARAM_CERTIFICATE_ALIAS, issuerMap.getAsNonEmptyString(CERTIFICATE_ALIAS));
        // A missing clockSkew becomes 0 on the way to the service.
        processedIssuerMap.put(PARAM_CLOCKSKEW, issuerMap.getAsInteger(CLOCKSKEW, 0));
        
        return processedIssuer;
    }
}
