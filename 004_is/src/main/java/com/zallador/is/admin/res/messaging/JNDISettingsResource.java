/*
 * Exposes JNDI connection aliases as REST-style admin operations (list, get, create, replace,
 * patch, delete, test lookup) by delegating each one to a server service in the "wm.server.jndi"
 * namespace through Service.doInvoke. Reads pass through get, which renames internal keys to API
 * names, fills absent fields with null, converts useSSL and the failover list to their API types,
 * and emits fields in typeMap order. Writes validate the API-shaped input, convert it back to the
 * service's forms and key names, call setJNDIAliasData, check the result with handleAdminError,
 * then return the stored alias through get. Patch builds on get and put, and put builds on get, so
 * the read shape is also the accepted write shape.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

@Resource(name = "JNDI settings", tags = "jndi")
public class JNDISettingsResource {
    /**
     * Service namespace passed as the first argument of every Service.doInvoke call in this class.
     */
    private static final String IS_JNDI_SETTINGS_CLASS = "wm.server.jndi";

    /**
     * API field names with their types; it sets the key order of get's output, the fields
     * insertNullsIntoResponse fills with null, and the type check each validatePost run applies.
     */
    private static final IDataMap typeMap = new IDataMap(new Object[][] { { "name", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "description", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "initialContextFactory", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "providerURL", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "providerURLFailoverList", AdminAPIUtils.SUPPORTED_TYPE.STRING_ARRAY },
            { "securityPrincipal", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "securityCredentials", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "otherProperties", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            // Pseudo boolean on output. Input is just a flag
            { "useSSL", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
            { "truststoreAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "keystoreAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "keystoreKeyAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "truststorePropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "truststorePasswordPropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "keystorePropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "keystorePasswordPropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "keystoreFormatPropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
            { "privateKeyPropertyName", AdminAPIUtils.SUPPORTED_TYPE.STRING } });

    /**
     * Renames keys of the service's alias record to API names on read; keys not listed, such as
     * "description", keep their name.
     */
    private static final IDataMap nameFixMap = new IDataMap(
            new Object[][] { { "aliasName", "name" }, { "keyAlias", "keystoreKeyAlias" }, { "trustStoreAlias", "truststoreAlias" },
                    { "keyStoreFormatProp", "keystoreFormatPropertyName" }, { "trustStoreProp", "truststorePropertyName" },
                    { "trustStorePwdProp", "truststorePasswordPropertyName" }, { "keyStoreAlias", "keystoreAlias" },
                    { "privateKeyProp", "privateKeyPropertyName" }, { "keyStoreProp", "keystorePropertyName" }, { "otherProps", "otherProperties" },
                    { "keyStorePwdProp", "keystorePasswordPropertyName" } });

    /**
     * Maps API names to the service's input names on write; it is not the exact inverse of
     * nameFixMap, since "name" goes to "jndiAliasName" and it adds "useSSL" to "isSSL".
     */
    private static final IDataMap nameUnfixMap = new IDataMap(new Object[][] { { "name", "jndiAliasName" }, { "keystoreKeyAlias", "keyAlias" },
            { "truststoreAlias", "trustStoreAlias" }, { "keystoreFormatPropertyName", "keyStoreFormatProp" }, { "truststorePropertyName", "trustStoreProp" },
            { "truststorePasswordPropertyName", "trustStorePwdProp" }, { "keystoreAlias", "keyStoreAlias" },
            { "privateKeyPropertyName", "privateKeyProp" }, { "keystorePropertyName", "keyStoreProp" }, { "otherProperties", "otherProps" },
            { "keystorePasswordPropertyName", "keyStorePwdProp" }, { "useSSL", "isSSL" }});

    /**
     * Keys stripped from the alias record in get after conversion.
     */
    private static final String[] removableKeys = { "isError" };

    /**
     * With expand set, each alias becomes a full record fetched through get; otherwise each
     * becomes a link entry.
     */
    @ResourceOperation(description = "Retrieves all JNDI connection aliases.", method = "GET", url = "/admin/jndi", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliases", expandable = true)
    public IDataMap list(IDataMap in) throws AdminAPIException {
        // Internal service output: jndiData[] (array of IData, each holding a jndiAliasName)

        boolean expand = in.getAsBoolean("expand");

        try {
            // The whole request input is handed to the service, not just selected keys.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "getJNDIAliases", in.getIData()));

            IDataMap output = new IDataMap();

            IData[] aliasDataList = resultMap.getAsIDataArray("jndiData");

            // Entries keep the order of jndiData.
            IData[] modifiedAliasArr = createAliasListOutputArray(aliasDataList, expand);
            output.put("aliases", modifiedAliasArr);

            return output;
        } catch (Exception e) {
            // Every failure here, including an AdminAPIException raised while expanding an alias,
            // is rewrapped as a 400 carrying its localized message.
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Returns one alias in API form with every typeMap field present, null where the record lacks
     * it.
     */
    @ResourceOperation(description = "Retrieves information for a specific JNDI connection alias.", method = "GET", url = "/admin/jndi/{jndiAliasName}", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        // "wm.server.jndi:getJNDIAliasData" takes jndiAliasName and returns the
        // alias record; without an aliasName in it, "message" holds the error.

        String jndiAliasName = AdminAPIUtils.getRequiredStrParam(in, "jndiAliasName");

        try {
            IData inData = IDataFactory.create(new Object[][] { { "jndiAliasName", jndiAliasName } });

            IData outData = Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "getJNDIAliasData", inData);

            IDataMap outAliasInfo = new IDataMap(outData);

            // The presence check uses the internal key "aliasName", so it must run before
            // fixDataResponseNames renames it to "name".
            if (!outAliasInfo.containsKey("aliasName"))
                throw new Exception(outAliasInfo.getAsNonEmptyString("message"));

            // The record's own "jndiAliasName" entry is dropped so it does not reach the output.
            outAliasInfo.remove("jndiAliasName");

            // Renaming comes first so insertNullsIntoResponse sees API names and only adds fields
            // truly absent.
            fixDataResponseNames(outAliasInfo);
            // Filling nulls before type conversion guarantees fixDataResponseType finds
            // "truststoreAlias" and "providerURLFailoverList" and therefore always sets useSSL and
            // the list entry.
            insertNullsIntoResponse(outAliasInfo);
            // Example: a record whose trustStoreAlias is "ts1" ends with truststoreAlias "ts1" and
            // useSSL true.
            fixDataResponseType(outAliasInfo);

            for (String k : removableKeys)
                outAliasInfo.remove(k);

            IDataMap output = new IDataMap();

            // The weird structure is to make sure the output IData
            // is always in the same key order regardless of how the
            // underlying outAliasInfo can be arranged differently
            // depending on the records present.

            IDataCursor idc = typeMap.getIData().getCursor();

            // Only typeMap keys are copied, so any other key left in outAliasInfo is dropped from
            // the response.
            idc.first();
            String key = idc.getKey();
            output.put(key, outAliasInfo.get(key));
            while (idc.next()) {
                key = idc.getKey();
                output.put(key, outAliasInfo.get(key));
            }

            return output;
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * The new alias name comes from the body field "name", and the response is the alias as read
     * back from the server.
     */
    @ResourceOperation(description = "Creates a JNDI connection alias.", method = "POST", url = "/admin/jndi/", in = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasIn", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
        // Fails if an alias with the given name already exists, otherwise stores the
        // input through "wm.server.jndi:setJNDIAliasData" and returns the new alias.

        String jndiAliasName = in.getAsNonEmptyString("name");

        try {
            try {
                if (jndiAliasName != null) {
                    IData inData = IDataFactory.create(new Object[][] { { "jndiAliasName", jndiAliasName } });

                    // If this lookup returns a record holding "aliasName" the alias already exists; a
                    // record without it, or any exception it raises, is taken to mean the name is free.
                    IDataMap existing = new IDataMap(Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "getJNDIAliasData", inData));

                    // An existing alias is reported as error 30.329 with the name; an
                    // AdminAPIException is rethrown past the catch below that swallows lookup
                    // failures.
                    if (existing.containsKey("aliasName"))
                        throw new AdminAPIException("30.329", new Object[] { jndiAliasName }, HttpServletResponse.SC_BAD_REQUEST);
                }
            } catch (AdminAPIException e) {
                throw e;
            } catch (Exception e) {
                // We expect an exception to happen as a result of the above invocation.
                // Suppress it and proceed on to create the new record.
            }

            // Validation must precede fixInput, because it checks useSSL as a boolean and
            // providerURLFailoverList as a string array, and fixInput turns both into strings.
            validatePost(in);
            fixInput(in);

            IData result = Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "setJNDIAliasData", in.getIData());

            handleAdminError(result);

            IDataMap getInput = new IDataMap("jndiAliasName", jndiAliasName);

            // Reading back through get returns the stored values in the same shape as a GET
            // request.
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Returns an empty map on success; any failure, AdminAPIException included, is rewrapped as a
     * 400.
     */
    @ResourceOperation(description = "Deletes a JNDI connection alias.", method = "DELETE", url = "/admin/jndi/{jndiAliasName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
        // "wm.server.jndi:deleteJNDIAliasData" takes jndiAliasName and returns a message.

        String jndiAliasName = AdminAPIUtils.getRequiredStrParam(in, "jndiAliasName");

        try {
            // The service input is built before the key is removed from the request map, so the
            // removal does not affect the call.
            IData inData = IDataFactory.create(new Object[][] { { "jndiAliasName", jndiAliasName } });

            in.remove("jndiAliasName");

            IData outData = Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "deleteJNDIAliasData", inData);

            // Failures reported through isError in the output are turned into an exception here.
            handleAdminError(outData);

            return new IDataMap();
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Like post, but the alias must already exist and its name is taken from the URL.
     */
    @ResourceOperation(description = "Replaces a JNDI connection alias.", method = "PUT", url = "/admin/jndi/{jndiAliasName}", in = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasUpdate", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        // Desired link: /admin/jndi/{jndiAliasName} (should be same thing as POST
        // logically, except the name has to pre-exist.)

        // Service : Same underlying service call as POST above.

        String jndiAliasName = in.getAsNonEmptyString("jndiAliasName");

        try {
            // The get call fails with an AdminAPIException when the alias is unknown, stopping the
            // replace before anything is written.
            try {
                get(new IDataMap("jndiAliasName", jndiAliasName));
            } catch (AdminAPIException e) {
                throw e;
            }

            // The URL name overwrites any "name" in the body, so a replace always targets the
            // alias named in the path.
            in.put("name", jndiAliasName);

            validatePost(in);
            fixInput(in);

            IData result = Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "setJNDIAliasData", in.getIData());

            handleAdminError(result);

            IDataMap getInput = new IDataMap("jndiAliasName", jndiAliasName);

            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Unlike put, fields missing from the request are taken from the stored alias rather than left
     * out.
     */
    @ResourceOperation(description = "Updates a JNDI connection alias.", method = "PATCH", url = "/admin/jndi/{jndiAliasName}", in = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasUpdate", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        // Desired: /admin/jndi/{jndiAliasName}

        // Service : Same underlying service call as POST above.

        // Get object record. Merge input record with object record.

        String jndiAliasName = in.getAsNonEmptyString("jndiAliasName");

        try {
            // A copy is passed so get works from the same jndiAliasName without sharing the
            // request map; its output already uses the API names and types that put validates.
            IDataMap existingAliasDefinition = get(new IDataMap(in));

            // The merged map still carries jndiAliasName from the request, which put needs to find
            // and rewrite the alias.
            return put(AdminAPIUtils.mergeInputs(in, existingAliasDefinition));
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Any action other than "testLookup" yields error 30.330 naming the given action and the
     * supported one; like every failure here it is rewrapped as a 400 by the catch below.
     */
    @ResourceOperation(description = "Performs an administrative action on a JNDI connection alias.", method = "POST", url = "/admin/jndi/{jndiAliasName}", out = "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasActionOut")
    @Parameter(description = "The action to take on a JNDI connection alias.", name = "action", values = { "testLookup" })
    public IDataMap action(IDataMap in) throws AdminAPIException {
        // The only action supported now is a "testLookup" operation. It is done on the
        // /admin/jndi/{jndiAliasName} URL and uses POST.

        String action = AdminAPIUtils.getRequiredStrParam(in, "action");

        try {
            if ("testLookup".equals(action)) {
                IData result = Service.doInvoke(IS_JNDI_SETTINGS_CLASS, "testJNDILookup", in.getIData());

                handleAdminError(result);

                IDataMap resultMap = new IDataMap(result);
                // Only the first entry of the service's "messages" array is returned.
                Object[][] out = { { "message", resultMap.getAsStringArray("messages")[0] } };
                return new IDataMap(out);
            } else
                throw new AdminAPIException("30.330", new Object[] { action, "testLookup" }, HttpServletResponse.SC_BAD_REQUEST);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpServletResponse.SC_BAD_REQUEST, null, e);
        }
    }

    /**
     * Adds a null entry for each typeMap key the record lacks, leaving existing entries untouched.
     */
    private void insertNullsIntoResponse(IDataMap in) {
        for (String key : typeMap.keySet()) {
            if (!in.containsKey(key))
                in.put(key, null);
        }
    }

    /**
     * Each input alias yields exactly one output entry, either an expanded record or a link.
     */
    private IData[] createAliasListOutputArray(IData[] aliasDataList, boolean expand) throws AdminAPIException {
        List<IData> newAliasList = new ArrayList<>();
        for (IData alias : aliasDataList) {
            IDataMap aliasMap = new IDataMap(alias);

            String aliasName = aliasMap.getAsNonEmptyString("jndiAliasName");
            // The extra "expand" entry travels to get, which reads only jndiAliasName from it.
            if (expand) {
                // get alias details and add to newAliasList
                IData inData = IDataFactory.create(new Object[][] { { "jndiAliasName", aliasName }, { "expand", true } });

                IDataMap expandedAlias = get(new IDataMap(inData));

                newAliasList.add(expandedAlias.getIData());
            } else {
                IData aliasLink = AdminAPIUtils.makeLink(aliasName, "admin", "jndi", aliasName);

                newAliasList.add(aliasLink);
            }
        }

        IData[] aliasArray = new IData[newAliasList.size()];
        return newAliasList.toArray(aliasArray);
    }

    /**
     * Recognises two result shapes and throws a 400 for either kind of failure; a result with
     * neither "message" nor "messages" passes silently.
     */
    private void handleAdminError(IData result) throws AdminAPIException {
        IDataMap resultMap = new IDataMap(result);

        if (resultMap.containsKey("message")) {
            if (resultMap.getAsBoolean("isError"))
                throw new AdminAPIException(resultMap.getAsNonEmptyString("message"), HttpServletResponse.SC_BAD_REQUEST);
        } else if (resultMap.containsKey("messages")) {
            // Example: test "failure" with messages {"a", "b"} throws with the text "a\nb".
            if ("failure".equals(resultMap.getAsNonEmptyString("test"))) {
                String[] msgArr = resultMap.getAsStringArray("messages");
                String msg = String.join("\n", msgArr);
                throw new AdminAPIException(msg, HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    /**
     * Required fields are checked in a fixed order and only the first missing one is reported,
     * e.g. an input lacking both description and providerURL reports "description".
     */
    private void validatePost(IDataMap in) throws AdminAPIException {
        String name = in.getAsNonEmptyString("name");
        String description = in.getAsNonEmptyString("description");
        String initialContextFactory = in.getAsNonEmptyString("initialContextFactory");
        String providerURL = in.getAsNonEmptyString("providerURL");

        if (name == null) {
            throw new AdminAPIException("30.332", new Object[] { "name" }, HttpServletResponse.SC_BAD_REQUEST);
        }
        if (description == null) {
            throw new AdminAPIException("30.332", new Object[] { "description" }, HttpServletResponse.SC_BAD_REQUEST);
        }
        if (initialContextFactory == null) {
            throw new AdminAPIException("30.332", new Object[] { "initialContextFactory" }, HttpServletResponse.SC_BAD_REQUEST);
        }
        if (providerURL == null) {
            throw new AdminAPIException("30.332", new Object[] { "providerURL" }, HttpServletResponse.SC_BAD_REQUEST);
        }

        // After the required checks, each typeMap field present in the input is checked against
        // its declared type.
        for (String key : typeMap.keySet()) {
            Validator.validateFieldType(in, key, (AdminAPIUtils.SUPPORTED_TYPE) typeMap.get(key));
        }
    }

    /**
     * Walks the record with a cursor and replaces each entry whose key is in nameFixMap with one
     * under the API name and the same value, e.g. "keyAlias" becomes "keystoreKeyAlias".
     */
    private void fixDataResponseNames(IDataMap outAliasInfo) {
        IDataCursor idc = outAliasInfo.getIData().getCursor();

        idc.home();
        while (idc.hasMoreData()) {
            String key = idc.getKey();
            if (nameFixMap.containsKey(key)) {
                Object value = idc.getValue();
                String fixedKeyName = (String) nameFixMap.get(key);
                // Deleting and reinserting through the cursor changes the key without creating a
                // second entry for the value.
                idc.delete();
                idc.insertBefore(fixedKeyName, value);
            }
            idc.next();
        }
    }

    /**
     * Turns service string forms into API types, relying on get having already renamed keys and
     * filled nulls.
     */
    private void fixDataResponseType(IDataMap in) {
        Set<String> keys = in.keySet();
        for (String k : keys) {
            // useSSL is derived from the truststore alias, not read from the record: a value gives
            // true, none gives false.
            if ("truststoreAlias".equals(k)) {
                String truststoreAliasValue = in.getAsNonEmptyString(k);
                if (truststoreAliasValue != null) {
                    in.put("useSSL", true);
                } else {
                    in.put("useSSL", false);
                }
            }
            // Example: "u1\r\nu2" becomes {"u1", "u2"}; when getAsNonEmptyString yields null the
            // entry is set to null.
            if ("providerURLFailoverList".equals(k)) {
                String providerURLFailoverListValue = in.getAsNonEmptyString("providerURLFailoverList");
                if (providerURLFailoverListValue != null) {
                    in.put("providerURLFailoverList", providerURLFailoverListValue.split("\r\n"));
                } else {
                    in.put("providerURLFailoverList", null);
                }
            }
        }
    }

    /**
     * Converts validated API input to the service's forms; key copies are added under internal
     * names while the API-named keys remain in the map.
     */
    private void fixInput(IDataMap in) {
        Boolean useSslValue = in.getAsBoolean("useSSL");
        // true becomes "Yes" and anything else "No"; this runs before the renaming loop so "isSSL"
        // receives the converted string.
        if (useSslValue == true) {
            in.put("useSSL", "Yes");
        } else {
            in.put("useSSL", "No");
        }

        String[] providerURLFailoverListValue = in.getAsStringArray("providerURLFailoverList");
        if (providerURLFailoverListValue != null) {
            // Joining with CRLF is the inverse of the split in fixDataResponseType, so {"u1",
            // "u2"} is sent as "u1\r\nu2".
            in.put("providerURLFailoverList", String.join("\r\n", providerURLFailoverListValue));
        }

        // Each matched value is copied under its internal name, e.g. "name" is also stored as
        // "jndiAliasName" and "otherProperties" as "otherProps".
        for (String key : in.keySet()) {
            if (nameUnfixMap.containsKey(key)) {
                 in.put((String) nameUnfixMap.get(key), in.get(key));
            }
        }
    }
}
