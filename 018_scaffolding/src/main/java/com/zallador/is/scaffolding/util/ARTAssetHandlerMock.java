/*
 * Implements the deployer's AssetHandler so that nearly every callback does nothing or returns
 * null or an empty list. The exceptions are preProcessProperties and postProcessProperties, which
 * do real work for the "artConnection" asset type. Those two split flat asset properties with
 * DynamicVariablesHelper.groupProperties and turn each group into ComponentConfig objects through
 * convertToComponentConfig. They then hand the resulting CompositeConfig to every handler
 * registered with AssetHandlerManager. Conversion uses getConnectionName to cut a connection name
 * out of each key, and the static name table to turn the key's last segment into a component
 * property name.
 */
package com.zallador.is.scaffolding.util;

import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.metadata.assets.Asset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.ImplementationConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.handlers.AssetHandler;
import com.wm.app.b2b.server.deployer.handlers.AssetHandlerHolder;
import com.wm.app.b2b.server.deployer.handlers.AssetHandlerManager;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ARTAssetHandlerMock implements AssetHandler {

    private static final String CONNECTION_SETTINGS_KEY = "connectionSettings";
    private static final String PWD_KEY = "password";
    private static final String CONNECTION_ENABLED_KEY = "connectionEnabled";
    private static final String CONNECTION_MGR_SETTINGS_KEY = "connectionManagerSettings";
    private static final String ARTDEPLOYMENTSTATE_KEY = "artdeploymentstate";

    /**
     * Maps the last dot-separated segment of a property key to a component property name. Most
     * names map to themselves, pool settings gain a ".CMGRPROP." prefix, and artdeploymentstate
     * becomes art.deployment.state. The static block fills it once, and afterwards it is only
     * read.
     */
    private static final Map<String, String> configVarsToComponentConfig = new HashMap<>();

    static {
        configVarsToComponentConfig.put("transactionType", "transactionType");
        configVarsToComponentConfig.put("datasourceClass", "datasourceClass");
        configVarsToComponentConfig.put("serverName", "serverName");
        configVarsToComponentConfig.put("user", "user");
        configVarsToComponentConfig.put("password", "password");
        configVarsToComponentConfig.put("databaseName", "databaseName");
        configVarsToComponentConfig.put("portNumber", "portNumber");
        configVarsToComponentConfig.put("networkProtocol", "networkProtocol");
        configVarsToComponentConfig.put("otherProperties", "otherProperties");
        configVarsToComponentConfig.put("poolable", ".CMGRPROP.poolable");
        configVarsToComponentConfig.put("minimumPoolSize", ".CMGRPROP.minimumPoolSize");
        configVarsToComponentConfig.put("maximumPoolSize", ".CMGRPROP.maximumPoolSize");
        configVarsToComponentConfig.put("poolIncrementSize", ".CMGRPROP.poolIncrementSize");
        configVarsToComponentConfig.put("blockingTimeout", ".CMGRPROP.blockingTimeout");
        configVarsToComponentConfig.put("expireTimeout", ".CMGRPROP.expireTimeout");
        configVarsToComponentConfig.put("startupRetryCount", ".CMGRPROP.startupRetryCount");
        configVarsToComponentConfig.put("startupBackoffSecs", ".CMGRPROP.startupBackoffSecs");
        configVarsToComponentConfig.put("artdeploymentstate", "art.deployment.state");
    }

    /**
     * Retrieves the equivalent component property name corresponding to a dynamic variable name.
     *
     * @param configurationVariableName The name of the dynamic variable.
     * @return The corresponding component property name, or null if not found.
     */
    public static String getComponentPropertyName(String configurationVariableName) {
        // The lookup is case-sensitive, so "Password" or "PortNumber" return null and
        // convertToComponentConfig drops that property.
        return configVarsToComponentConfig.get(configurationVariableName);
    }

    /**
     * Returns null, not a component, for any asset.
     */
    public ComponentConfig extract(Asset asset, List<AcdlReportMessage> messages) {
        return null;
    }

    public List<ComponentConfig> extractNonNs(FileHandler fileHandler, List<AcdlReportMessage> messages) {
        return new ArrayList<>();
    }

    /**
     * Does nothing; outCompositeConfig and messages are left unchanged.
     */
    public void createPartialContribution(List<String> assetNames, CompositeConfig inCompositeConfig, CompositeConfig outCompositeConfig, FileHandler fileHandler, List<AcdlReportMessage> messages) {

    }

    @Override
    public void preDeploy(CompositeConfig compositeConfig, List<AcdlReportMessage> messages) {

    }


    @Override
    public void postDeploy(CompositeConfig compositeConfig, List<AcdlReportMessage> messages) {

    }

    /**
     * This overload takes a FileHandler and is separate from the overridden two-argument
     * postDeploy, which postProcessProperties calls on the registered handlers.
     */
    public void postDeploy(CompositeConfig compositeConfig, FileHandler fileHandler, List<AcdlReportMessage> messages) {

    }

    public void checkIfAssetExists(List<IData> assets) {

    }

    public void deleteAssets(List<IData> assets, List<AcdlReportMessage> messages) {

    }

    /**
     * This and the next two list-returning methods each give a new empty list, so callers see no
     * references and no component changes.
     */
    public List<IData> getAssetReferences(List<IData> assets, List<AcdlReportMessage> messages) {
        return new ArrayList<>();
    }

    public List<ComponentConfig> addComponents(List<ComponentConfig> existingComponents, FileHandler fileHandler, List<AcdlReportMessage> messages) {
        return new ArrayList<>();
    }

    public List<ComponentConfig> removeComponents(List<ComponentConfig> existingComponents, FileHandler fileHandler, List<AcdlReportMessage> messages) {
        return new ArrayList<>();
    }

    /**
     * Executes pre-deployment checks based on the provided arguments.
     * By default, this method does not modify the argument.
     */
    public List<AcdlReportMessage> preProcessProperties(Properties assetProperties, String assetType) {
        // Messages from every handler and any conversion error all go into this one list. For any
        // other asset type the list comes back empty.
        List<AcdlReportMessage> messages = new ArrayList<>();

        // Checks only valid for ARTConnection
        if ("artConnection".equalsIgnoreCase(assetType)) {
            try {
                // Each group becomes its own CompositeConfig named by its group key, and every
                // registered handler receives it in turn. A DeployerException, such as the one
                // conversion throws for failed password decryption, stops the remaining groups and
                // is reported as a single ERROR message.
                List<AssetHandlerHolder> assetHandlerHolders = AssetHandlerManager.instance().getAssetHandlerHolders();
                Map<String, Properties> connectionMap = DynamicVariablesHelper.groupProperties(assetProperties);

                for (Map.Entry<String, Properties> connectionData : connectionMap.entrySet()) {
                    Properties connectionProperties = connectionData.getValue();
                    CompositeConfig compositeConfig = new CompositeConfig(connectionData.getKey());

                    List<ComponentConfig> componentConfigs = convertToComponentConfig(connectionProperties);
                    componentConfigs.forEach(compositeConfig::addComponent);

                    for (AssetHandlerHolder holder : assetHandlerHolders) {
                        holder.getAssetHandler().preDeploy(compositeConfig, messages);
                    }
                }
            } catch (DeployerException e) {
                messages.add(new AcdlReportMessage(
                        AcdlReportMessage.MessageType.ERROR,
                        MessageFactory.formatMessage(35, e.getMessage(), e)));
            }
        }
        return messages;
    }

    /**
     * Mirrors preProcessProperties step for step but calls the two-argument postDeploy on each
     * handler, so the same grouping, conversion and error handling apply.
     */
    public List<AcdlReportMessage> postProcessProperties(Properties assetProperties, String assetType) {
        List<AcdlReportMessage> messages = new ArrayList<>();

        // Checks only valid for ARTConnection
        if ("artConnection".equalsIgnoreCase(assetType)) {
            try {
                List<AssetHandlerHolder> assetHandlerHolders = AssetHandlerManager.instance().getAssetHandlerHolders();
                Map<String, Properties> connectionMap = DynamicVariablesHelper.groupProperties(assetProperties);

                for (Map.Entry<String, Properties> connectionData : connectionMap.entrySet()) {
                    Properties connectionProperties = connectionData.getValue();
                    CompositeConfig compositeConfig = new CompositeConfig(connectionData.getKey());

                    List<ComponentConfig> componentConfigs = convertToComponentConfig(connectionProperties);
                    componentConfigs.forEach(compositeConfig::addComponent);

                    for (AssetHandlerHolder holder : assetHandlerHolders) {
                        holder.getAssetHandler().postDeploy(compositeConfig, messages);
                    }
                }
            } catch (DeployerException e) {
                messages.add(new AcdlReportMessage(
                        AcdlReportMessage.MessageType.ERROR,
                        MessageFactory.formatMessage(35, e.getMessage(), e)));
            }
        }
        return messages;
    }

    private List<ComponentConfig> convertToComponentConfig(Properties assetProperties) throws DeployerException {
        // Components are keyed by the last segment of the connection name. Two connections such as
        // a.conn and b.conn therefore share one component, which keeps the name of whichever was
        // seen first. The errors list gathers decryption failures so they are all reported
        // together.
        Map<String, ComponentConfig> componentConfigMap = new HashMap<>();
        List<String> errors = new ArrayList<>();

        // Properties iteration order is not fixed, and the result comes from HashMap values, so
        // the returned components have no set order. Example: the key
        // "pkg.conn.connectionSettings.password" gives connection name "pkg.conn", component key
        // "conn", display name "pkg:conn" and attribute "password".
        assetProperties.forEach((key, value) -> {
            String keyText = key.toString();
            String connectionName = getConnectionName(keyText);
            String connectionKey = connectionName.substring(connectionName.lastIndexOf('.') + 1);

            // The component is created before the attribute is checked, so a connection whose keys
            // are all unmapped still yields a component with no properties.
            ComponentConfig componentConfig = componentConfigMap.computeIfAbsent(connectionKey, connKey -> {
                ComponentConfig newComponent = new ComponentConfig(connectionName);
                newComponent.setDisplayName(replaceLastOccurrence(connectionName, ".", ":"));
                newComponent.setImplementation(new ImplementationConfig("artconnection"));
                newComponent.setDynamic(true);
                return newComponent;
            });

            String attributeName = keyText.substring(keyText.lastIndexOf('.') + 1);
            String componentPropName = getComponentPropertyName(attributeName);

            if (componentPropName != null) {
                // Values are expected to be strings; the cast throws ClassCastException otherwise.
                String propValue = (String) value;

                // Only encrypted passwords are decrypted. On failure the error is recorded and the
                // still-encrypted value is added anyway, but the DeployerException thrown after
                // the loop discards the whole result.
                if (PWD_KEY.equalsIgnoreCase(componentPropName) && CipherUtil.isEncrypted(propValue)) {
                    try {
                        propValue = CipherUtil.decrypt(propValue);
                    } catch (Exception e) {
                        errors.add(MessageFactory.formatMessage(45, connectionName, e));
                    }
                }
                PropertyConfig propertyConfig = new PropertyConfig(componentPropName, propValue,
                        componentPropName);
                // The password property is marked secure whether or not it was encrypted.
                if (PWD_KEY.equalsIgnoreCase(componentPropName)) {
                    propertyConfig.setSecure(true);
                }

                componentConfig.addProperty(propertyConfig);
            }
        });

        // All decryption failures are joined with commas into one exception, which the calling
        // method turns into a single ERROR message.
        if (!errors.isEmpty()) {
            throw new DeployerException(String.join(",", errors));
        }

        return new ArrayList<>(componentConfigMap.values());
    }

    // Utility methods
    private String replaceLastOccurrence(String input, String charToReplace, String replaceWith) {
        // Example: "pkg.conn" with "." and ":" gives "pkg:conn"; input without the search text
        // comes back unchanged.
        int lastOccurrence = input.lastIndexOf(charToReplace);
        if (lastOccurrence < 0) {
            return input;
        }
        return input.substring(0, lastOccurrence) + replaceWith +
                input.substring(lastOccurrence + charToReplace.length());
    }

    /**
     * Returns the part of the key before the first settings marker found, without the separator
     * just before it. The markers are tried in a fixed order: connectionSettings,
     * connectionManagerSettings, connectionEnabled, artdeploymentstate. Example:
     * "a.b.connectionManagerSettings.poolable" has its marker at index 4 and yields "a.b".
     */
    public static String getConnectionName(String property) {
        if (property == null) {
            return "";
        }

        int suffixPosition = 0;
        if (property.contains(CONNECTION_SETTINGS_KEY)) {
            suffixPosition = property.indexOf(CONNECTION_SETTINGS_KEY);
        } else if (property.contains(CONNECTION_MGR_SETTINGS_KEY)) {
            suffixPosition = property.indexOf(CONNECTION_MGR_SETTINGS_KEY);
        } else if (property.contains(CONNECTION_ENABLED_KEY)) {
            suffixPosition = property.indexOf(CONNECTION_ENABLED_KEY);
        } else if (property.contains(ARTDEPLOYMENTSTATE_KEY)) {
            suffixPosition = property.indexOf(ARTDEPLOYMENTSTATE_KEY);
        }

        // A marker at index 0 and a missing marker both leave suffixPosition at zero and give the
        // empty string. Subtracting one drops the dot before the marker.
        if (suffixPosition > 0) {
            return property.substring(0, suffixPosition - 1);
        } else {
            return "";
        }
    }
}
