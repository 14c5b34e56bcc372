/*
 * Implements list, read, create, update, delete and enable/disable/suspend/resume for HTTP and
 * HTTPS listener ports by calling the server's listener services. On writes, inputs are validated
 * and given defaults, and keystore and truststore references are checked. transformServiceInputs
 * then renames the API fields to the service's names and turns numbers into strings before the
 * listener service runs. Reads go the other way: get invokes getListenerByAlias,
 * validateServiceOutputs checks the protocol, and transformServiceOutputs strips internal fields,
 * restores numbers and booleans and renames keys back. A successful create or update ends by
 * re-reading the port through get, so it returns the same shape as a read.
 */
package com.zallador.is.admin.res.port;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.res.server.ResourcesHelper;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.oidc.store.IdProviderStore;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no per-request state; every method works only on the maps passed in and on server
 * services. A portType equal to "http" selects the plain variant; any other value takes the
 * secure-port branches, and the uppercased portType is compared with the listener's protocol
 * field.
 */
public class HttpHttpsHelper {
    
    /**
     * Service folder and service name invoked by validateKeystoresNames to get the configured
     * keystores and their key aliases.
     */
    private static final String SECURITY_FOLDER = "wm.server.security.keystore";
    private static final String SVC_KEYSTORE_LIST = "listKeyStores";
    
    /**
     * With expand set, each summary entry is replaced by a full get result, which costs one
     * listener-service call per port. The summary map itself is passed to get as its input, so get
     * reads its own expand flag from that entry and not from this request.
     */
    protected IDataMap list(IDataMap in, String portType) throws AdminAPIException {
        IDataMap out = new IDataMap();
        String pkg = in.getAsNonEmptyString("package");
        IData[] list = PortUtils.getPortList(pkg, portType);
        if (in.getAsBoolean("expand")) {
            IData[] expandedList = new IData[list.length];
            for (int i = 0; i < list.length; ++i) {
                IDataMap portMap = new IDataMap(list[i]);
                expandedList[i] = get(portMap, portType).getIData();
            }
            out.put("ports", expandedList);
        } else {
            out.put("ports", list);
        }
        return out;
    }
    
    /**
     * Any missing protocol in the service output gives 404, and a protocol other than portType
     * gives 400. Every exception, including those AdminAPIExceptions, goes through
     * AdminAPIUtils.newAdminAPIException. Without expand, the access fields become links built
     * from path segments, e.g. type "http" and alias "p1" give admin/port/http/p1/ipaccess.
     */
    protected IDataMap get(IDataMap in, String portType) throws AdminAPIException {
        String alias = in.getAsNonEmptyString("alias");
        IData svcIn = IDataFactory.create(new Object[][] { { "portAlias", alias } });
        try {
            IData svcOut = Service.doInvoke("wm.server.net.listeners", "getListenerByAlias", svcIn);
            IDataMap out = new IDataMap(svcOut);
            validateServiceOutputs(out, alias, portType);
            transformServiceOutputs(out, portType);
            if (in.getAsBoolean("expand")) {
                // packageName is only available here because transformServiceOutputs has already
                // renamed the service's pkg key.
                IDataMap ipAccess = PortUtils.getIpAccess(alias, out.getAsString("packageName"));
                IDataMap resAccess = PortUtils.getResourceAccess(alias);
                out.put("ipAccess", ipAccess);
                out.put("resourceAccess", resAccess);
            } else {
                out.put("ipAccess", AdminAPIUtils.makeURL(new String[] { "admin", "port", portType, alias, "ipaccess" }));
                out.put("resourceAccess", AdminAPIUtils.makeURL(new String[] { "admin", "port", portType, alias, "resourceaccess" }));
            }
            return out;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    /**
     * Needs only the alias: it neither checks that the port exists nor that its type matches.
     */
    protected IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        return PortUtils.getResourceAccess(alias);
    }
    
    protected IDataMap getIpAccess(IDataMap in, String portType) throws AdminAPIException {
        // Calling get first makes an unknown alias or a wrong port type fail before the IP access
        // lookup, and it supplies the stored package name.
        IDataMap port = get(in, portType);
        return PortUtils.getIpAccess(port.getAsString("alias"), port.getAsString("packageName"));
    }
    
    protected IDataMap create(IDataMap in, String portType) throws AdminAPIException {
        boolean isTypeHTTP = ("http".equals(portType));
        // The alias is read before transformServiceInputs renames it to portAlias, because the
        // closing get needs the API name.
        String portName = in.getAsNonEmptyString("alias");
        // With create true and patch false, alias, packageName and clientAuth are all required.
        validateInputs(in, true, false, portType);
        String alias = in.getAsString("alias");
        // A listener key already registered under this alias rejects the request with 400.
        if (PortUtils.getListenerKey(alias) != null) {
            String msg = AdminAPIUtils.formatMessage("30.102", alias);
            throw new AdminAPIException(msg, 400);
        }
        // Defaults must come before the keystore check. For HTTPS they add null keyStore, keyAlias
        // and trustStore keys, so a request giving keyAlias "k1" but no keyStore reaches the
        // null-keystore branch and fails with a 400.
        addDefaults(in, isTypeHTTP);
        validateTrustStoreAndKeyStore(in, isTypeHTTP);
        transformServiceInputs(in, portType);
        IData svcIn = in.getIData();
        try {
            IData svcOut = Service.doInvoke("wm.server.net.listeners", "addListener", svcIn);
            IDataMap outMap = new IDataMap(svcOut);
            // This exception is thrown inside the try, so it also passes through
            // newAdminAPIException.
            if ("failed".equals(outMap.getAsString("status"))) {
                throw new AdminAPIException(outMap.getAsString("message"), 400);
            }
            String msg = outMap.getAsString("message");
            IDataMap out = get(new IDataMap("alias", portName), portType);
            if (!Strings.isEmpty(msg)) {
                out.put("message", msg);
            }
            return out;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    /**
     * With patch false the request is a full replacement: missing fields get defaults and the
     * request itself is sent. With patch true the request is merged over the current port data. A
     * failed service status is returned as a message-only map instead of being thrown.
     */
    protected IDataMap update(IDataMap in, boolean patch, String portType) throws AdminAPIException {
        boolean isTypeHTTP = ("http".equals(portType));
        String portName = in.getAsNonEmptyString("alias");
        // Gives 404 for an unknown port and also yields the current settings used for oldPkg,
        // oldNum and the patch merge.
        IDataMap port = getOr404(in, portType);
        String oldPkg = port.getAsNonEmptyString("packageName");
        // The current package is carried to the listener service as oldPkg in the request map.
        in.put("oldPkg", oldPkg);
        int oldNum = port.getAsInteger("number");
        if (in.containsKey("number")) {
            int newNum = in.getAsInteger("number");
            // The in-use check is skipped when the number is unchanged, since the port itself
            // would match. E.g. port 5555 kept at 5555 passes, while a move to 5556 is rejected if
            // any listed port already has 5556.
            if (newNum != oldNum && portNumberInUse(newNum)) {
                String msg = AdminAPIUtils.formatMessage("30.113", Integer.toString(newNum));
                throw new AdminAPIException(msg, 400);
            }
        }
        IDataMap inputs;
        if (!patch) {
            addDefaults(in, isTypeHTTP);
            inputs = in;
        } else {
            // Rejects a patch that names none of the accepted fields before any merging happens.
            patchInputProvided(in, isTypeHTTP);
            inputs = AdminAPIUtils.mergeInputs(in, port, new String[0]);
            // Runs on the raw patch request, not the merged map, so the Kerberos fields must be in
            // the request itself.
            kerberosDataCheck(in, isTypeHTTP);
        }
        // The merged data comes from get and can include suspended, which validateInputs rejects
        // on every non-create call, so it is dropped first.
        inputs.remove("suspended");
        validateInputs(inputs, false, patch, portType);
        validateTrustStoreAndKeyStore(inputs, isTypeHTTP);
        transformServiceInputs(inputs, portType);
        IData svcIn = inputs.getIData();
        try {
            IData svcOut = Service.doInvoke("wm.server.net.listeners", "updateListenerByAlias", svcIn);
            IDataMap outMap = new IDataMap(svcOut);
            String msg = outMap.getAsString("message");
            if ("failed".equals(outMap.getAsString("status"))) {
                return new IDataMap("message", msg);
            }
            IDataMap out = get(new IDataMap("alias", portName), portType);
            if (!Strings.isEmpty(msg)) {
                out.put("message", msg);
            }
            return out;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    /**
     * getOr404 makes an unknown alias or wrong type fail before any state change. The final get
     * returns the port as it is after the action.
     */
    protected IDataMap portAction(IDataMap in, String portType) throws AdminAPIException {
        IDataMap res = null;
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        getOr404(in, portType);
        if ("enable".equals(action)) {
            res = PortUtils.enablePort(alias);
        } else if ("disable".equals(action)) {
            res = PortUtils.disablePort(alias);
        } else if ("suspend".equals(action)) {
            res = PortUtils.suspendPort(alias);
        } else if ("resume".equals(action)) {
            res = PortUtils.resumePort(alias);
        } else {
            String msg = AdminAPIUtils.formatMessage("30.257", new String[] { "action", "enable", "disable", "suspend", "resume" });
            throw new AdminAPIException(msg, 400);
        }
        String msg = res.getAsString("message");
        // Only a message containing "Failed" (case-sensitive) counts as an error; any other
        // message, or none, counts as success.
        if (!Strings.isEmpty(msg) && msg.contains("Failed")) {
            throw new AdminAPIException(msg, 400);
        }
        return get(in, portType);
    }
    
    protected IDataMap delete(IDataMap in, String portType) throws AdminAPIException {
        // Uppercased in the current invocation's locale so it can be compared with the stored
        // protocol, e.g. "http" becomes "HTTP".
        String portTypeUpperCase = portType.toUpperCase(InvokeState.getCurrentLocale());
        String alias = AdminAPIUtils.getRequiredStrParam(in, "alias");
        // get throws for an unknown alias or a protocol mismatch, so the checks below run only on
        // a port that was found.
        IDataMap port = get(in, portType);
        IDataMap result = null;
        if (port != null) {
            String proto = port.getAsString("protocol");
            if (!portTypeUpperCase.equals(proto)) {
                String msg = AdminAPIUtils.formatMessage("30.103", alias, portTypeUpperCase, proto);
                throw new AdminAPIException(msg, 400);
            }
            result = PortUtils.deletePort(alias);
        }
        return result;
    }
    
    /**
     * A get result without a number key is reported as 404 naming the requested alias.
     */
    private IDataMap getOr404(IDataMap in, String portType) throws AdminAPIException {
        IDataMap port = get(in, portType);
        if (!port.containsKey("number")) {
            String msg = AdminAPIUtils.formatMessage("30.104", in.getAsString("alias"));
            throw new AdminAPIException(msg, 404);
        }
        return port;
    }
    
    /**
     * Applies only to secure ports with a Kerberos clientAuth. All four Kerberos fields must be
     * keys in kerberosSettings. E.g. with jaasContext and clientPassword missing,
     * forceKerberosData returns "jaasContext, clientPassword," and the trailing comma is cut
     * before the message is formatted.
     */
    private void kerberosDataCheck(IDataMap in, boolean httpPort) throws AdminAPIException {
        if (httpPort) {
            return;
        }
        String clientAuth = in.getAsNonEmptyString("clientAuth");
        if (clientAuth != null && (clientAuth.equals("requestKerberos") || clientAuth.equals("requireKerberos"))) {
            IData kerberosData = in.getAsIData("kerberosSettings");
            String missingFields = forceKerberosData(kerberosData);
            if (!missingFields.isEmpty()) {
                throw new AdminAPIException("30.489", new Object[] { missingFields.substring(0, missingFields.length() - 1) }, 400);
            }
        }
    }
    
    /**
     * A patch passes as soon as it contains any of the listed fields. For secure ports, keyAlias,
     * keyStore or trustStore alone is also enough. An empty patch always fails with 400, and the
     * message lists the accepted field names.
     */
    private void patchInputProvided(IDataMap in, Boolean isTypeHTTP) throws AdminAPIException {
        if (!in.isEmpty() && (in.containsKey("minThread") || in.containsKey("maxThread") || in.containsKey("threadPriority"))) {
            return;
        }
        if (!in.isEmpty() && (in.containsKey("number") || in.containsKey("packageName") || in.containsKey("description") || in.containsKey("clientAuth") || in.containsKey("backlog") || in.containsKey("keepAliveTimeout") || in.containsKey("kerberosSettings") || in.containsKey("threadPool") || in.containsKey("maxThread") || in.containsKey("minThread") || in.containsKey("delay"))) {
            return;
        }
        StringBuilder msg = new StringBuilder().append(" number, packageName, description, clientAuth, backlog, keepAliveTimeout, threadPool, minThread, maxThread, kerberosSettings, delay");
        if (!isTypeHTTP && !in.containsKey("keyAlias") && !in.containsKey("keyStore") && !in.containsKey("trustStore")) {
            msg.append(", keyAlias, keyStore, trustStore, useJSSE");
            throw new AdminAPIException("30.490", new Object[] { msg }, 400);
        }
        if (isTypeHTTP) {
            throw new AdminAPIException("30.490", new Object[] { msg }, 400);
        }
    }
    
    private void transformServiceInputs(IDataMap inputs, String portType) throws AdminAPIException {
        boolean isTypeHTTP = ("http".equals(portType));
        // delay has already been checked as a non-negative integer by validateInputs, so parseInt
        // only sees numeric text here.
        if (inputs.containsKey("suspended") && inputs.getAsBoolean("suspended") && inputs.containsKey("delay") && Integer.parseInt(inputs.getAsNonEmptyString("delay")) != 0) {
            throw new AdminAPIException("30.485", new Object[] { "delay" }, 400);
        }
        // Each present value becomes its decimal string, e.g. 20000 becomes "20000"; a value that
        // is not numeric gives 400 naming the key.
        changeLongToString(inputs, "maxQueue");
        changeLongToString(inputs, "keepAliveTimeout");
        changeLongToString(inputs, "curDelay");
        changeLongToString(inputs, "minThread");
        changeLongToString(inputs, "maxThread");
        changeLongToString(inputs, "threadPriority");
        changeLongToString(inputs, "threadsInUse");
        // cAuth holds the value from before any rewrite, so the secure-port block below still
        // tests the API names. E.g. "requireClientCertification" becomes "require", while "digest"
        // is left unchanged.
        String cAuth = inputs.getAsString("clientAuth");
        if ("basic".equals(cAuth)) {
            inputs.put("clientAuth", "none");
        } else if ("requestKerberos".equals(cAuth)) {
            inputs.put("clientAuth", "requestKrb");
        } else if ("requireKerberos".equals(cAuth)) {
            inputs.put("clientAuth", "requireKrb");
        }
        if (!isTypeHTTP && !"digest".equals(cAuth)) {
            if ("requestKerberos".equals(cAuth)) {
                inputs.put("clientAuth", "requestKrb");
            } else if ("requireKerberos".equals(cAuth)) {
                inputs.put("clientAuth", "requireKrb");
            } else if ("requestClientCertification".equals(cAuth)) {
                inputs.put("clientAuth", "request");
            } else if ("requireClientCertification".equals(cAuth)) {
                inputs.put("clientAuth", "require");
            }
        }
        // An absent or false diagnostic flag gives a Regular listener, and true gives Diagnostic.
        if (!inputs.containsKey("diagnostic")) {
            inputs.put("listenerType", "Regular");
        } else if (inputs.getAsBoolean("diagnostic")) {
            inputs.put("listenerType", "Diagnostic");
        } else {
            inputs.put("listenerType", "Regular");
        }
        // threadPool is always sent as the text "true" or "false", whatever form it arrived in.
        inputs.put("threadPool", (inputs.getAsBoolean("threadPool") ? "true" : "false"));
        // Map the API field names to the listener service's field names
        IDataCursor cur = inputs.getIData().getCursor();
        // The cursor works on the map's underlying IData, so each rename keeps the entry's value
        // and position.
        renameKey(cur, "number", "port");
        renameKey(cur, "alias", "portAlias");
        // Order matters: alias must already be portAlias, otherwise keyAlias would become alias
        // and then be renamed to portAlias too.
        renameKey(cur, "keyAlias", "alias");
        renameKey(cur, "packageName", "pkg");
        renameKey(cur, "description", "portDescription");
        renameKey(cur, "backlog", "maxQueue");
        renameKey(cur, "threadsInUse", "usedThreadCount");
        renameKey(cur, "backlog", "maxQueue");
        renameKey(cur, "delay", "curDelay");
        // Non-empty Kerberos fields are flattened into krb-prefixed top-level keys; empty ones are
        // not sent. Without a kerberos map, any loose top-level Kerberos fields are removed.
        IDataMap krbMap = inputs.getAsIDataMap("kerberos");
        if (krbMap != null) {
            String jaasContext = krbMap.getAsNonEmptyString("jaasContext");
            String clientPrincipal = krbMap.getAsNonEmptyString("clientPrincipal");
            String clientPassword = krbMap.getAsNonEmptyString("clientPassword");
            String servicePrincipal = krbMap.getAsNonEmptyString("servicePrincipal");
            if (jaasContext != null) {
                inputs.put("krbJaasContext", jaasContext);
            }
            if (clientPrincipal != null) {
                inputs.put("krbClientPrincipal", clientPrincipal);
            }
            if (clientPassword != null) {
                inputs.put("krbClientPassword", clientPassword);
            }
            if (servicePrincipal != null) {
                inputs.put("krbServicePrincipal", servicePrincipal);
            }
        } else {
            inputs.remove("jaasContext");
            inputs.remove("clientPrincipal");
            inputs.remove("clientPassword");
            inputs.remove("servicePrincipal");
        }
        // These status and output-only fields are removed so they are not sent to the listener
        // service.
        inputs.remove("kerberos");
        inputs.remove("enabled");
        inputs.remove("suspended");
        inputs.remove("jsseEnabledProtocols");
        // Fixed service fields: the uppercased protocol, factory and provider names, and ssl set
        // to "false" only for plain HTTP.
        inputs.put("protocol", portType.toUpperCase(InvokeState.getCurrentLocale()));
        inputs.put("factoryKey", "webMethods/HTTP");
        inputs.put("provider", "webMethods");
        if (isTypeHTTP) {
            inputs.put("ssl", "false");
        } else {
            inputs.put("ssl", "true");
        }
    }
    
    /**
     * A key that is absent is left alone, while a key present with a value getAsLong cannot read
     * gives 400.
     */
    private void changeLongToString(IDataMap map, String key) throws AdminAPIException {
        if (map.containsKey(key)) {
            Long val = map.getAsLong(key);
            if (val == null) {
                String msg = AdminAPIUtils.formatMessage("30.398", key);
                throw new AdminAPIException(msg, 400);
            }
            map.put(key, Long.toString(map.getAsLong(key)));
        }
    }
    
    /**
     * Only missing keys are filled: backlog 200, keepAliveTimeout 20000, threadPriority 5 and
     * delay 0. Values given by the caller, including explicit nulls, are kept. For secure ports
     * the null store keys steer validateTrustStoreAndKeyStore.
     */
    private void addDefaults(IDataMap in, boolean httpPort) {
        if (!in.containsKey("backlog")) {
            in.put("backlog", 200);
        }
        if (!in.containsKey("keepAliveTimeout")) {
            in.put("keepAliveTimeout", 20000);
        }
        if (!in.containsKey("threadPriority")) {
            in.put("threadPriority", 5);
        }
        if (!in.containsKey("delay")) {
            in.put("delay", 0);
        }
        if (!httpPort) {
            if (!in.containsKey("keyAlias")) {
                in.put("keyAlias", null);
            }
            if (!in.containsKey("keyStore")) {
                in.put("keyStore", null);
            }
            if (!in.containsKey("trustStore")) {
                in.put("trustStore", null);
            }
        }
    }
    
    private void validateServiceOutputs(IDataMap svcOut, String alias, String portType) throws AdminAPIException {
        portType = portType.toUpperCase();
        // The listener service output has no protocol when no listener matches the alias, and that
        // case becomes 404.
        if (!svcOut.containsKey("protocol")) {
            String msg = AdminAPIUtils.formatMessage("30.104", alias);
            throw new AdminAPIException(msg, 404);
        }
        String protocol = svcOut.getAsString("protocol");
        if (!portType.equals(protocol)) {
            String msg = AdminAPIUtils.formatMessage("30.103", alias, portType, protocol);
            throw new AdminAPIException(msg, 400);
        }
    }
    
    private void transformServiceOutputs(IDataMap portMap, String portType) {
        boolean isTypeHTTP = ("http".equals(portType));
        // The nested Kerberos settings map is taken before the other rewrites; it is used below to
        // drop the password handle and mask the password.
        IDataMap krbSettings = portMap.getAsIDataMap("kerberosSettings");
        if (("requestKerberos".equals(portMap.getAsString("clientAuth")) || "requireKerberos".equals(portMap.getAsString("clientAuth"))) && !portMap.containsKey("kerberos")) {
            portMap.put("kerberos", null);
        }
        // Internal and access-control fields are stripped so only API-facing settings are
        // returned. idProvider is kept only for secure ports.
        portMap.remove("uniqueID");
        portMap.remove("key");
        portMap.remove("factoryKey");
        portMap.remove("provider");
        portMap.remove("ssl");
        portMap.remove("internalPort");
        portMap.remove("configURL");
        portMap.remove("stepsize");
        portMap.remove("hostAccessMode");
        portMap.remove("hostAllow");
        portMap.remove("hostDeny");
        portMap.remove("jsseEnabledProtocols");
        if (isTypeHTTP) {
            portMap.remove("idProvider");
        }
        portMap.remove("targets");
        if (krbSettings != null) {
            krbSettings.remove("clientPasswordHandle");
        }
        if ("Diagnostic".equals(portMap.getAsString("listenerType"))) {
            portMap.put("diagnostic", true);
        }
        portMap.remove("listenerType");
        // Numeric strings become Longs, an empty value becomes null, and text that is not numeric
        // raises NumberFormatException, which get wraps.
        changeStringToLong(portMap, "maxQueue");
        changeStringToLong(portMap, "keepAliveTimeout");
        changeStringToLong(portMap, "internalPort");
        changeStringToLong(portMap, "curDelay");
        changeStringToLong(portMap, "minThread");
        changeStringToLong(portMap, "maxThread");
        changeStringToLong(portMap, "threadPriority");
        changeStringToLong(portMap, "usedThreadCount");
        portMap.put("enabled", portMap.getAsBoolean("enabled"));
        changeStringToBoolean(portMap, "suspended");
        changeStringToBoolean(portMap, "threadPool");
        changeStringToBoolean(portMap, "ssl");
        // Reverse of the input mapping: "none" becomes "basic", the short Kerberos forms become
        // the long ones, and for secure ports "Digest", "request" and "require" become the API
        // names.
        String authClient = portMap.getAsString("clientAuth");
        if ("none".equals(authClient)) {
            portMap.put("clientAuth", "basic");
        } else if ("requestKrb".equals(authClient)) {
            portMap.put("clientAuth", "requestKerberos");
        } else if ("requireKrb".equals(authClient)) {
            portMap.put("clientAuth", "requireKerberos");
        }
        if (!isTypeHTTP) {
            if ("requestKrb".equals(authClient)) {
                portMap.put("clientAuth", "requestKerberos");
            } else if ("requireKrb".equals(authClient)) {
                portMap.put("clientAuth", "requireKerberos");
            } else if ("Digest".equals(authClient)) {
                portMap.put("clientAuth", "digest");
            } else if ("request".equals(authClient)) {
                portMap.put("clientAuth", "requestClientCertification");
            } else if ("require".equals(authClient)) {
                portMap.put("clientAuth", "requireClientCertification");
            }
        }
        // A non-empty client password is returned only as asterisks.
        if (krbSettings != null && krbSettings.getAsNonEmptyString("clientPassword") != null) {
            krbSettings.put("clientPassword", "******");
        }
        // Map the listener service's field names back to the API field names
        IDataCursor cur = portMap.getIData().getCursor();
        // keyAlias must be restored before portAlias becomes alias; otherwise two alias keys would
        // exist and the first lookup could rename the wrong one.
        if (!isTypeHTTP) {
            renameKey(cur, "alias", "keyAlias");
        }
        renameKey(cur, "portAlias", "alias");
        renameKey(cur, "port", "number");
        renameKey(cur, "pkg", "packageName");
        renameKey(cur, "portDescription", "description");
        renameKey(cur, "usedThreadCount", "threadsInUse");
        renameKey(cur, "maxQueue", "backlog");
        renameKey(cur, "curDelay", "delay");
        renameKey(cur, "kerberos", "kerberos");
        renameKey(cur, "enable", "enabled");
        // Reorders the output so suspended follows enabled and diagnostic follows number; nothing
        // moves unless both keys exist.
        moveElement(cur, "suspended", "enabled");
        moveElement(cur, "diagnostic", "number");
    }
    
    /**
     * An empty or null value is stored as an explicit null, so the key stays present.
     */
    private void changeStringToLong(IDataMap map, String key) {
        if (map.containsKey(key)) {
            String strValue = map.getAsNonEmptyString(key);
            if (strValue == null) {
                map.put(key, (Object) null);
            } else {
                map.put(key, Long.parseLong(strValue));
            }
        }
    }
    
    private void changeStringToBoolean(IDataMap map, String key) {
        if (map.containsKey(key)) {
            // Replaces whatever was stored, such as the text "true", with a real boolean.
            boolean boolValue = map.getAsBoolean(key);
            map.put(key, boolValue);
        }
    }
    
    /**
     * Only the first entry with the key is renamed; an absent key is a no-op.
     */
    private void renameKey(IDataCursor cur, String key, String newKey) {
        if (cur.first(key)) {
            cur.setKey(newKey);
        }
    }
    
    private void moveElement(IDataCursor cur, String keyToMove, String afterThisKey) {
        // The value is removed and reinserted right after afterThisKey, with the cursor
        // repositioned after the delete.
        if (cur.first(afterThisKey) && cur.first(keyToMove)) {
            Object o = cur.getValue();
            cur.delete();
            cur.first(afterThisKey);
            cur.insertAfter(keyToMove, o);
        }
    }
    
    /**
     * Any of clientPrincipal, clientPassword or servicePrincipal requires jaasContext, and
     * clientPassword also requires clientPrincipal. E.g. a map holding only clientPassword fails
     * the jaasContext rule first, and a null map passes.
     */
    private void validateKerberosSettings(IDataMap krbSettings) throws AdminAPIException {
        if (krbSettings == null) {
            return;
        }
        String jaasContext = krbSettings.getAsNonEmptyString("jaasContext");
        String clientPrincipal = krbSettings.getAsNonEmptyString("clientPrincipal");
        String clientPassword = krbSettings.getAsNonEmptyString("clientPassword");
        String servicePrincipal = krbSettings.getAsNonEmptyString("servicePrincipal");
        if (jaasContext == null && (clientPrincipal != null || clientPassword != null || servicePrincipal != null)) {
            String msg = AdminAPIUtils.formatMessage("30.434", new String[] { "jaasContext" });
            throw new AdminAPIException(msg, 400);
        }
        if (clientPrincipal == null && clientPassword != null) {
            String msg = AdminAPIUtils.formatMessage("30.435", new String[] { "clientPassword", "clientPrincipal" });
            throw new AdminAPIException(msg, 400);
        }
    }
    
    /**
     * Rules depend on the call. create requires alias, and any non-patch call requires packageName
     * and clientAuth. For a plain HTTP patch clientAuth stays null, so its Kerberos check below is
     * skipped.
     */
    private void validateInputs(IDataMap in, boolean create, boolean patch, String portType) throws AdminAPIException {
        boolean isTypeHTTP = ("http".equals(portType));
        if (create) {
            AdminAPIUtils.getRequiredStrParam(in, "alias");
        }
        String clientAuth = null;
        if (!patch) {
            AdminAPIUtils.getRequiredStrParam(in, "packageName");
            clientAuth = AdminAPIUtils.getRequiredStrParam(in, "clientAuth");
        }
        if (!isTypeHTTP && in.containsKey("clientAuth")) {
            clientAuth = in.getAsNonEmptyString("clientAuth");
            validateClientAuth(clientAuth, in, create);
        }
        // A packageName naming no installed package gives 400, in create and update alike.
        if (in.containsKey("packageName") && PackageManager.getPackage(in.getAsNonEmptyString("packageName")) == null) {
            throw new AdminAPIException("30.487", new Object[0], 400);
        }
        Validator.validateInteger(in.getAsString("number"), "number", true);
        if (in.containsKey("delay")) {
            Validator.validateNonNegativeInteger(in.getAsString("delay"), "delay");
        }
        Validator.validateNonNegativeInteger(in.getAsString("backlog"), "backlog");
        // Create rejects only suspended true, while update rejects the key whatever its value;
        // suspending goes through the action endpoint.
        if (in.containsKey("suspended")) {
            String msg = null;
            if (!create) {
                 msg = AdminAPIUtils.formatMessage("30.112", new String[] { "PUT", "PATCH", "POST", "action" });
                 throw new AdminAPIException(msg, 400);
            }
            else if (in.getAsBoolean("suspended")) {
                msg = AdminAPIUtils.formatMessage("30.111", new String[] { "POST", "action" });
                throw new AdminAPIException(msg, 400);
            }
        }
        if (in.getAsBoolean("threadPool")) {
            Validator.validateInteger(in.getAsString("minThread"), "minThread", true);
            Validator.validateInteger(in.getAsString("maxThread"), "maxThread", true);
            // Both bounds must be present when threadPool is on, and the minimum may not exceed
            // the maximum. E.g. minThread 10 with maxThread 5 gives 400. threadPriority must then
            // lie between 1 and 10.
            if (in.get("minThread") == null) {
                String msg = AdminAPIUtils.formatMessage("30.101", new String[] { "threadPool", "true", "minThread" });
                throw new AdminAPIException(msg, 400);
            }
            if (in.get("maxThread") == null) {
                String msg = AdminAPIUtils.formatMessage("30.101", new String[] { "threadPool", "true", "maxThread" });
                throw new AdminAPIException(msg, 400);
            }
            if (in.getAsInteger("minThread") > in.getAsInteger("maxThread")) {
                String msg = AdminAPIUtils.formatMessage("30.511", new String[] { "minThread", "maxThread" });
                throw new AdminAPIException(msg, 400);
            }
            Validator.validateIntegerInRange(in.getAsString("threadPriority"), "threadPriority", 1, 10);
        }
        if (isTypeHTTP && ("requestKerberos".equals(clientAuth) || "requireKerberos".equals(clientAuth))) {
            validateKerberosSettings(in.getAsIDataMap("kerberos"));
        }
    }
    
    /**
     * An idProvider mode needs an idProvider key whose value names a registered provider. Other
     * modes get a fixed provider name written into idProvider when that name is registered.
     * Kerberos modes need all four settings, and other modes drop the kerberos key.
     */
    private void validateClientAuth(String clientAuth, IDataMap in, boolean create) throws AdminAPIException {
        String idProviderName = in.getAsNonEmptyString("idProvider");
        List<String> idProvNameList = Arrays.asList(IdProviderStore.getProviderNames());
        if (clientAuth.equals("idProvider") && in.containsKey("idProvider") && !idProvNameList.contains(idProviderName)) {
            throw new AdminAPIException("30.488", new Object[] { "idProvider", idProvNameList.toString() }, 400);
        }
        if (!clientAuth.equals("idProvider")) {
            String sales = "salesforce.com";
            if (idProvNameList.contains(sales)) {
                in.put("idProvider", sales);
            }
        }
        if (clientAuth.equals("idProvider")) {
            if (!in.containsKey("idProvider")) {
                throw new AdminAPIException("30.491", new Object[] { "idProvider " }, 400);
            }
        } else if (clientAuth.equals("requestKerberos") || clientAuth.equals("requireKerberos")) {
            IData kerberosData = in.getAsIData("kerberosSettings");
            String missingFields = forceKerberosData(kerberosData);
            if (!missingFields.isEmpty()) {
                throw new AdminAPIException("30.489", new Object[] { missingFields.substring(0, missingFields.length() - 1) }, 400);
            }
        } else {
            in.remove("kerberos");
        }
    }
    
    /**
     * Linear scan of the port list from PortUtils.getPortList(null, null); it returns true at the
     * first port with an equal number.
     */
    private boolean portNumberInUse(int number) throws AdminAPIException {
        IData[] ports = PortUtils.getPortList(null, null);
        for (IData data : ports) {
            IDataMap port = new IDataMap(data);
            if (number == port.getAsInteger("number")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Lists missing key names, each ending in a comma, so an empty result means all four are
     * present. Keys are tested only for presence, so an empty value still counts as given.
     */
    private String forceKerberosData(IData kerberosData) {
        StringBuilder msg = new StringBuilder();
        IDataMap kerberosDataMap = new IDataMap(kerberosData);
        if (!kerberosDataMap.containsKey("jaasContext")) {
            msg.append("jaasContext,");
        }
        if (!kerberosDataMap.containsKey("clientPrincipal")) {
            msg.append(" clientPrincipal,");
        }
        if (!kerberosDataMap.containsKey("clientPassword")) {
            msg.append(" clientPassword,");
        }
        if (!kerberosDataMap.containsKey("servicePrincipal")) {
            msg.append(" servicePrincipal,");
        }
        return msg.toString();
    }
    
    /**
     * Plain HTTP skips all checks. A named truststore is checked through ResourcesHelper. A
     * keystore key requires a keyAlias key. When both keyStore and keystoreAlias are present,
     * keyStore wins. A null keystore with a keyAlias gives 400, and without any keystore key a
     * non-empty keyAlias is removed.
     */
    public void validateTrustStoreAndKeyStore(IDataMap in, boolean http) throws AdminAPIException {
        if (http) {
            return;
        }
        if (in.containsKey("trustStore") && in.getAsNonEmptyString("trustStore") != null) {
            new ResourcesHelper().checkTrustStoreVal(in.getAsNonEmptyString("trustStore"));
        }
        if (in.containsKey("truststoreAlias") && in.getAsNonEmptyString("truststoreAlias") != null) {
            new ResourcesHelper().checkTrustStoreVal(in.getAsNonEmptyString("truststoreAlias"));
        }
        if (in.containsKey("keyStore") || in.containsKey("keystoreAlias")) {
            if (!in.containsKey("keyAlias")) {
                throw new AdminAPIException("30.491", new Object[] { "keyAlias" }, 400);
            }
            String keystore = in.containsKey("keyStore") ? in.getAsNonEmptyString("keyStore") : in.getAsNonEmptyString("keystoreAlias");
            String keyAlias = in.getAsNonEmptyString("keyAlias");
            if (keystore != null) {
                validateKeystoresNames(keystore, keyAlias);
            } else if (keyAlias != null) {
                throw new AdminAPIException("30.483", new Object[] { "keyAlias", keyAlias, in.containsKey("keyStore") ? "keyStore" : "keystoreAlias" }, 400);
            }
        } else if (in.getAsNonEmptyString("keyAlias") != null) {
            in.remove("keyAlias");
        }
    }
    
    /**
     * Returns at the first keystore and key-alias match, otherwise throws with the names found.
     * E.g. with stores A (aliases k1, k2) and B, input A/k3 lists [k1, k2], and input C/k1 lists
     * [A, B].
     */
    private void validateKeystoresNames(String keyStoreAliasInput, String KeyAliasInput) throws AdminAPIException {
        IData response = null;
        try {
            response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_LIST, IDataFactory.create());
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
        IData[] keyStores = new IDataMap(response).getAsIDataArray("keyStores");
        ArrayList<String> keyStoreAliasArray = new ArrayList<String>();
        boolean keyStoreAliasFound = false;
        ArrayList<String> keyAliasArray = new ArrayList<String>();
        for (IData keyStore : keyStores) {
            IDataMap keyStoreMap = new IDataMap(keyStore);
            String keyStoreName = keyStoreMap.getAsNonEmptyString("keyStoreName");
            if (keyStoreAliasInput != null && keyStoreAliasInput.equals(keyStoreName)) {
                keyStoreAliasFound = true;
                IData[] keyAliasList = keyStoreMap.getAsIDataArray("configuredKeyAliases");
                for (IData keyAlias : keyAliasList) {
                    IDataMap keyAliasMap = new IDataMap(keyAlias);
                    String keyAliasName = keyAliasMap.getAsNonEmptyString("keyAlias");
                    if (KeyAliasInput != null && KeyAliasInput.equals(keyAliasName)) {
                        return;
                    }
                    keyAliasArray.add(keyAliasName);
                }
            } else {
                keyStoreAliasArray.add(keyStoreName);
            }
        }
        if (!keyStoreAliasFound) {
            throw new AdminAPIException("30.484", new Object[] { "keyStore", keyStoreAliasInput, keyStoreAliasArray.toString() }, 400);
        }
        throw new AdminAPIException("30.484", new Object[] { "keyAlias", KeyAliasInput, keyAliasArray.toString() }, 400);
    }
    
}
