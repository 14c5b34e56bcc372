/*
 * Exposes gRPC channels and provider descriptors as admin REST operations: each method takes
 * request parameters in an IDataMap and returns an IDataMap response built from GRPCAdmin data.
 * The list operations return either links or, with expand, full records keyed by name, and the
 * single-item reads wrap the record under its own name. patchChannel checks keystore and
 * truststore input against the ISKeyStoreManager listings through validateKeyStoreAndTrustStore,
 * applies the updates, then re-reads the channel through getChannel. Channel records pass through
 * channelDataModifier, which renames the key-material fields, and the action methods map "enable"
 * and "disable" onto GRPCAdmin calls that return a status and message pair.
 */
package com.zallador.is.admin.res.grpc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.grpc.GRPCAdmin;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all the operations on gRPC.
 */
@Resource(name="gRPC")
public class GrpcResource {

    /**
     * Retrieves all gRPC Channels.
     * 
     * @param in
     *            an IDataMap.
     * @return a gRPC Channels.
     * @throws AdminAPIException
     *             if the request cannot be processed.
     */
    @ResourceOperation(description = "Retrieves all gRPC channels.", method = "GET", url = "/admin/grpc/channel", out = "com.zallador.is.admin.rec.grpc.GRPCChannelsOut", expandable = true)
    public IDataMap getChannels(IDataMap in) throws AdminAPIException {
        // expand sets the response shape: when true, each channel is returned in full with its
        // service registry; when false, only a link per channel is returned.
        final boolean expand = in.getAsBoolean("expand");
        IDataMap channelMap = new IDataMap();
        List<IData> channelList = new ArrayList<IData>();

        try {
            IData[] allChannelData = GRPCAdmin.getChannelsAsData();
			
            // With no channels the list stays empty, and the response carries a zero-length
            // "channels" array.
            if (allChannelData.length > 0) {
                for (IData channelData : allChannelData) {

                    IDataMap eachChannelData = new IDataMap(channelData);
                    // Port and flags are read through the typed getters and written back under the
                    // same keys, so the response carries an integer port and boolean flags.
                    eachChannelData.put("port", eachChannelData.getAsInteger("port"));
                    eachChannelData.put("enabled", eachChannelData.getAsBoolean("enabled"));
                    eachChannelData.put("isDefault", eachChannelData.getAsBoolean("isDefault"));

                    // The name is both the key of the expanded entry and the last path part of the
                    // link.
                    String channelName = eachChannelData.get("name").toString();

                        if (expand) {

                            // Services are fetched only in expanded mode, with one registry call
                            // per channel.
                            IData[] serviceData = GRPCAdmin.getServiceRegistryAsData(channelName);
                            eachChannelData.put("services", serviceData);
                            // A fresh single-entry map per channel makes each list element
                            // {channelName: record}; for example, channels "a" and "b" give two
                            // elements, one keyed "a" and one keyed "b". The key fields are
                            // renamed after the services are attached.
                            channelMap = new IDataMap();
                            channelMap.put(channelName, channelDataModifier(eachChannelData.getIData()));
                            channelList.add(channelMap.getIData());
             
                        } else {
                            // Built by AdminAPIUtils.makeLink from the name and the path parts
                            // admin, grpc, channel and the name, matching the {channelName} path
                            // of getChannel.
                            IData channelLink = AdminAPIUtils.makeLink(channelName, "admin", "grpc", "channel", channelName);
                            channelList.add(channelLink);
                        }


                }
            }

        } catch (ServiceException e) {
            // Any ServiceException from the GRPCAdmin calls becomes a 500 AdminAPIException.
            throw AdminAPIUtils.newAdminAPIException(e, 500, false);
        }

        // An array of the exact size lets toArray fill it in place.
        IData[] channelArray = new IData[channelList.size()];
        return new IDataMap("channels", channelList.toArray(channelArray));

    }

    /**
     * Retrieves a gRPC Channel.
     * 
     * @param in
     *            an IDataMap.
     * @return a gRPC Channel.
     * @throws AdminAPIException
     *             if the channel does not exist.
     */
    @ResourceOperation(description = "Retrieves a gRPC channel.", method = "GET", url = "/admin/grpc/channel/{channelName}", out = "com.zallador.is.admin.rec.grpc.GRPCChannelOut")
    public IDataMap getChannel(IDataMap in) throws AdminAPIException {

        String channelName = AdminAPIUtils.getRequiredStrParam(in, "channelName");
        IDataMap channelMap = new IDataMap();

        try {
            // Unlike getChannels, the key fields are renamed first, and the typed port and flag
            // conversion then runs on the renamed copy.
            IData channelData = channelDataModifier(GRPCAdmin.getChannelAsData(channelName));
            IDataMap eachChannelData = new IDataMap(channelData);
            eachChannelData.put("port", eachChannelData.getAsInteger("port"));
            eachChannelData.put("enabled", eachChannelData.getAsBoolean("enabled"));
            eachChannelData.put("isDefault", eachChannelData.getAsBoolean("isDefault"));
            // Services are always included here, whatever expand says.
            IData[] serviceData = GRPCAdmin.getServiceRegistryAsData(channelName);
            eachChannelData.put("services", serviceData);
            // The record is wrapped under its own name, the same shape as one element of the
            // expanded list.
            channelMap.put(channelName, eachChannelData);

            return channelMap;
        } catch (ServerException e) {
            // Any ServerException in this block is reported as 404 with code 30.901 naming the
            // channel, so every failure here reads as a missing channel.
            throw new AdminAPIException("30.901", new Object[] { channelName }, 404);
        }

    }

    /**
     * Retrieves all provider descriptors.
     *
     * @param in an IDataMap.
     * @return an IDataMap containing all provider descriptors.
     * @throws AdminAPIException
     *             if the request cannot be processed.
     */
    @ResourceOperation(description = "Retrieves all gRPC provider descriptors ", method = "GET", url = "/admin/grpc/descriptor", out = "com.zallador.is.admin.rec.grpc.GRPCProviderDescriptorsOut", expandable = true)
    public IDataMap getGrpcProviderDescriptors(IDataMap in) throws AdminAPIException {

        // expand picks getGRPCDescriptorServicesAsData for full records or getGRPCDescriptorList
        // for links only.
        final boolean expand = in.getAsBoolean("expand");
        List<IData> providerDescriptorList = new ArrayList<>();
        IData[] providerDescriptorArray = null;

        try {
            if (expand) {
                providerDescriptorArray = GRPCAdmin.getGRPCDescriptorServicesAsData();

                // A null or empty result leaves the list empty, which gives an empty array rather
                // than an error.
                if (providerDescriptorArray != null && providerDescriptorArray.length > 0) {
                    IDataMap provDescResult = new IDataMap();

                    for (IData provDesc : providerDescriptorArray) {
                        IDataMap provDescMap = new IDataMap(provDesc);
                        // Expanded records are keyed by "node_nsName", while the summary entries
                        // below use "NSName", because the two GRPCAdmin calls return different
                        // field names.
                        String nsName = (String) provDescMap.get("node_nsName");
                        provDescResult = new IDataMap();
                        provDescResult.put(nsName, provDescMap);
                        providerDescriptorList.add(provDescResult.getIData());
                    }
                }
            } else {
                IData[] providerArray = GRPCAdmin.getGRPCDescriptorList();
                for (IData provider : providerArray) {
                    IDataMap providerMap = new IDataMap(provider);
                    String nsName = (String) providerMap.get("NSName");
                    // Each summary entry becomes a link whose last path part is the namespace
                    // name, matching the {providerDescriptorName} path of
                    // getGrpcProviderDescriptor.
                    IData descriptorLink = AdminAPIUtils.makeLink(nsName, "admin", "grpc", "descriptor", nsName);
                    providerDescriptorList.add(descriptorLink);
                }
            }

        } catch (ServiceException e) {
            throw AdminAPIUtils.newAdminAPIException(e, 500, false);
        }

        // The array variable is reused only to size the output.
        providerDescriptorArray = new IData[providerDescriptorList.size()];
        return new IDataMap("GrpcProviderDescriptors", providerDescriptorList.toArray(providerDescriptorArray));

    }

    /**
     * Retrieves a provider descriptor.
     *
     * @param in an IDataMap.
     * @return an IDataMap containing the provider descriptor.
     * @throws AdminAPIException
     *             if the provider descriptor does not exist.
     */
    @ResourceOperation(description = "Retrieves a gRPC provider descriptor.", method = "GET", url = "/admin/grpc/descriptor/{providerDescriptorName}", out = "com.zallador.is.admin.rec.grpc.GRPCProviderDescriptorOut")
    public IDataMap getGrpcProviderDescriptor(IDataMap in) throws AdminAPIException {

        String providerDescriptorName = AdminAPIUtils.getRequiredStrParam(in, "providerDescriptorName");
        IDataMap providerDescriptorMap = new IDataMap();

        // The name is turned into an NSName before lookup, and a null result is reported as 404
        // with code 30.902.
        IData descriptor = GRPCAdmin.getGRPCDescriptor(NSName.create(providerDescriptorName));

        if (descriptor == null) {
            throw new AdminAPIException("30.902", new Object[] { providerDescriptorName }, 404);
        }
        providerDescriptorMap.put(providerDescriptorName, descriptor);
        return providerDescriptorMap;

    }

    /**
     * Updates a gRPC Channel configuration.
     * 
     * @param in
     *            an IDataMap.
     * @return a gRPC Channel.
     * @throws AdminAPIException
     *             if the request cannot be processed.
     */
    @ResourceOperation(description = "Updates a gRPC channel configuration.", method = "PATCH", url = "/admin/grpc/channel/{channelName}", in = "com.zallador.is.admin.rec.grpc.GRPCChannelInUpdate", out = "com.zallador.is.admin.rec.grpc.GRPCChannelOut")
    public IDataMap patchChannel(IDataMap in) throws AdminAPIException {
        // These stay at 0 or null when their fields are absent, and the update step reads those
        // defaults as "not given".
        int port = 0;
        String keyStore = null;
        String keyAlias = null;
        String trustStore = null;
		
	String channelName = AdminAPIUtils.getRequiredStrParam(in, "channelName");
	
        try{
	    // Called only for its failure: an unknown channel throws ServerException and becomes 404
	    // before any field is read, so a bad name is reported ahead of bad fields.
	    GRPCAdmin.getChannelAsData(channelName);
        }catch(ServerException e){
            throw new AdminAPIException("30.901", new Object[] { channelName }, 404);
        }

        if (in.containsKey("port")) {
            try{
                // A NullPointerException while reading the port becomes a 400 naming "port".
                port = in.getAsInteger("port");
            }catch(NullPointerException npe){
                throw new AdminAPIException("30.169", new Object[] {"port"}, 400);
            }
        }

        try {

            // keyStore and keyAlias must come together; one without the other gives 400 with code
            // 30.5 naming the missing field.
            if (in.containsKey("keyStore") || in.containsKey("keyAlias")) {
                if (in.containsKey("keyStore") && !in.containsKey("keyAlias")) {
                    throw new AdminAPIException("30.5", new Object[] { "keyAlias" }, 400);
                } else if (in.containsKey("keyAlias") && !in.containsKey("keyStore")) {
                    throw new AdminAPIException("30.5", new Object[] { "keyStore" }, 400);
                } else {
                    // getAsNonEmptyString yields null for an empty value, so a field that is
                    // present but empty gives 400 with code 30.906.
                    keyStore = in.getAsNonEmptyString("keyStore");
                    keyAlias = in.getAsNonEmptyString("keyAlias");

                    if (keyStore == null) {
                        throw new AdminAPIException("30.906", new Object[] { "keyStore" }, 400);
                    } else if (keyAlias == null) {
                        throw new AdminAPIException("30.906", new Object[] { "keyAlias" }, 400);
                    } else if (!validateKeyStoreAndTrustStore(keyStore, null, null)) {
                        throw new AdminAPIException("30.907", new Object[] { keyStore }, 400);
                    } else if (!validateKeyStoreAndTrustStore(keyStore, keyAlias, null)) {
                        throw new AdminAPIException("30.908", new Object[] { keyAlias }, 400);
                    }
                }
            }

            if (in.containsKey("trustStore")) {
                // trustStore is independent of the key pair and is checked against the truststore
                // listing, giving 30.909 when not found.
                trustStore = in.getAsNonEmptyString("trustStore");
                if (trustStore == null) {
                    throw new AdminAPIException("30.906", new Object[] { "trustStore" }, 400);
                }
                if (!validateKeyStoreAndTrustStore(null, null, trustStore)) {
                    throw new AdminAPIException("30.909", new Object[] { trustStore }, 400);
                }
            }

            // Port with the full key and trust set is updated at once; any other combination
            // updates the port, the trust store and the key pair that were given, one after
            // another. A port of 0 stands for "port not given", so zero itself cannot be sent as a
            // new port.
            if (port != 0 && trustStore != null && keyAlias != null && keyStore != null) {
                GRPCAdmin.updateChannel(channelName, port, keyStore, keyAlias, trustStore);
            } else {
                // Each given part gets its own call, in the order port, trust store, key pair; if
                // a later call throws, the earlier calls have already been made.
                if (port != 0)
                    GRPCAdmin.updateChannel(channelName, port);
                if (trustStore != null)
                    GRPCAdmin.updateChannel(channelName, trustStore);
                if (keyAlias != null && keyStore != null) {
                    GRPCAdmin.updateChannel(channelName, keyStore, keyAlias);
                }
            }

        } catch (AdminAPIException ex) {
            // Rethrowing AdminAPIException first keeps validation errors with their own codes and
            // statuses instead of letting the generic catch turn them into 500.
            throw ex;
        } catch (ServerException se) {
            // ServerException from the keystore lookups or the updates goes through the
            // one-argument converter, and anything else becomes 500.
            throw AdminAPIUtils.newAdminAPIException(se);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 500, false);
        }
        
        // The response is re-read through getChannel, so it shows the channel after the update in
        // the same shape as a GET.
        IDataMap getInput = new IDataMap("channelName", channelName);        
        return getChannel(getInput);
    }

    /**
     * Enables or disables a gRPC Channel.
     * 
     * @param in
     *            an IDataMap.
     * @return status message.
     * @throws AdminAPIException
     *             if the request cannot be processed.
     */
    @ResourceOperation(description = "Enables or disables a gRPC channel.", method = "POST", url = "/admin/grpc/channel/{channelName}", out = "com.zallador.is.admin.rec.grpc.GRPCChannelActionOut")
    @Parameter(description = "The action to take on a gRPC channel.", name = "action", values = {
            "enable", "disable" })
    public IDataMap actionOnGrpcChannel(IDataMap in) throws AdminAPIException {

        // Both parameters are required, so a missing one fails before any change is made.
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        String channelName = AdminAPIUtils.getRequiredStrParam(in, "channelName");
        String message = null;

        try {

            // The comparison is case-sensitive: only an exact "enable" or "disable" acts, while
            // "Enable", for example, reaches the error branch with code 30.312 and status 404.
            if ("enable".equals(action)) {
                GRPCAdmin.updateChannel(channelName, true);
                message = "Grpc channel " + channelName + " is enabled.";
            } else if ("disable".equals(action)) {
                GRPCAdmin.updateChannel(channelName, false);
                message = "Grpc channel " + channelName + " is disabled.";
            } else {
                throw new AdminAPIException("30.312", new Object[] { "action", action, "enable", "disable" }, 404);
            }

            Object[][] out = { { "status", "success" }, { "message", message } };
            return new IDataMap(out);

        } catch (AdminAPIException ex) {
            throw ex;
        } catch (ServiceException se) {
            // Any ServiceException from updateChannel is reported as a missing channel, 404 with
            // code 30.901.
            throw new AdminAPIException("30.901", new Object[] { channelName }, 404);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 500, false);
        }
    }

    /**
     * Enables or disables a gRPC Provider descriptor.
     *
     * @param in
     *            an IDataMap.
     * @return status message.
     * @throws AdminAPIException
     *             if the request cannot be processed.
     */
    @ResourceOperation(description = "Enables or disables a gRPC provider descriptor.", method = "POST", url = "/admin/grpc/descriptor/{providerDescriptorName}", out = "com.zallador.is.admin.rec.grpc.GRPCProviderDescriptorActionOut")
    @Parameter(description = "The action to take on a provider gRPC descriptor.", name = "action", values = { "enable",
            "disable" })
    public IDataMap actionOnGrpcProviderDescriptor(IDataMap in) throws AdminAPIException {

        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        String providerDescriptorName = AdminAPIUtils.getRequiredStrParam(in, "providerDescriptorName");
        String message = null;

        try {

            if ("enable".equals(action)) {
                // The provider is toggled by its NSName, following the same action rules as
                // channels.
                GRPCAdmin.enableProvider(NSName.create(providerDescriptorName), true);
                message = "Grpc provider descriptor " + providerDescriptorName + " is enabled.";
            } else if ("disable".equals(action)) {
                GRPCAdmin.enableProvider(NSName.create(providerDescriptorName), false);
                message = "Grpc provider descriptor " + providerDescriptorName + " is disabled.";
            } else
                throw new AdminAPIException("30.312", new Object[] { "action", action, "enable", "disable" }, 404);

            Object[][] out = { { "status", "success" }, { "message", message } };
            return new IDataMap(out);

        } catch (AdminAPIException ex) {
            throw ex;
        } catch (ServiceException e) {
            // A ServiceException here is reported as an unknown descriptor, 404 with code 30.902.
            throw new AdminAPIException("30.902", new Object[] { providerDescriptorName }, 404);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, 500, false);
        }
    }

    // Renames the internal keystore/truststore keys to the names used by the API.
    private IData channelDataModifier(IData channelData) {

        IDataMap map = new IDataMap(channelData);
        // In each pair the value is copied under the API name before the internal key is removed,
        // so swapping the two lines would lose the value.
        map.put("keyStore", map.get("keystoreAlias"));
        map.remove("keystoreAlias");
        map.put("keyAlias", map.get("keystoreEntry"));
        map.remove("keystoreEntry");
        map.put("trustStore", map.get("truststoreAlias"));
        map.remove("truststoreAlias");

        return map.getIData();
    }

    /**
     * The mode comes from the arguments: with keyStore and keyAlias both null it looks for
     * trustStore among the truststore names; keyStore alone checks the keystore names; keyStore
     * with keyAlias checks that alias among that keystore's aliases. For example, ("ks1", "a1",
     * null) is true only if ks1 lists a1.
     */
    private boolean validateKeyStoreAndTrustStore(String keyStore, String keyAlias, String trustStore)
            throws ServerException {

        boolean found = false;

        if (keyStore == null && keyAlias == null) {

            IData[] trustStoresDataList = ISKeyStoreManager.getInstance().listTrustStoresAsIDataList();

            for (IData trustStoreData : trustStoresDataList) {
                IDataCursor tsC = trustStoreData.getCursor();
                String tsName = IDataUtil.getString(tsC, "keyStoreName");

                // The name must match exactly, and the search stops at the first match.
                if (tsName.equals(trustStore)) {
                    found = true;
                    break;
                }

            }

        } else {
            IData[] keyStores = ISKeyStoreManager.getInstance().listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(null,
                    null, true);

            for (IData keyStoreData : keyStores) {
                IDataCursor ksC = keyStoreData.getCursor();

                String ksName = IDataUtil.getString(ksC, "keyStoreName");

                // Store-only mode stops at the first keystore whose name matches.
                if (keyStore != null && keyAlias == null && ksName.equals(keyStore)) {
                    found = true;
                    break;
                }

                // In alias mode the break below leaves only the alias loop; the outer loop goes
                // on, but found stays true, so the result is unchanged.
                if (keyAlias != null && ksName.equals(keyStore)) {

                    String[] keyAliases = IDataUtil.getStringArray(ksC, "keyAliases");

                    for (String ks : keyAliases) {
                        if (ks.equals(keyAlias)) {
                            found = true;
                            break;

                        }
                    }
                }
            }
        }
        // Returns false when nothing matched, including when the listing is empty.
        return found;
    }

}
