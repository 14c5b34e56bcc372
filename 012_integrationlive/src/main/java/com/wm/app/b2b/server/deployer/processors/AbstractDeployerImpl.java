/*
 * Gives each asset-type plug-in a shared deploy loop and a set of helpers. Subclasses supply their
 * type, data folder, existence check and add-or-update service. deploy takes the composite's
 * components of the plug-in's type and reads each one's data through FileHandler. It then runs the
 * service and counts the outcomes; a failure in one component is reported and the loop goes on.
 * addDataToZipFile writes into getOutputFolderName(), the folder deploy reads from, so data
 * written through it is what deploy later finds.
 */
package com.wm.app.b2b.server.deployer.processors;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.IOException;
import java.util.List;

/**
 * A deployer plug-in for one asset type. extract writes each asset's data into the plug-in's
 * folder of the composite and returns the asset's component; deploy reads the components of its
 * type back and runs the server service that adds or updates each asset. Both report to the
 * deployer's message list.
 */
public abstract class AbstractDeployerImpl {

    /** The folder of the composite that holds this plug-in's asset data. */
    protected abstract String getOutputFolderName();

    public abstract String getAssetImplementationType();

    public abstract boolean canExtractAssets(FileHandler fileHandler);

    public abstract List<ComponentConfig> extract(FileHandler fileHandler, List<AcdlReportMessage> messages) throws DeployerException;

    protected abstract boolean assetExists(String assetName);

    protected abstract String getServiceInterfaceName();

    protected abstract String getAddOrUpdateServiceName();

    public void deploy(CompositeConfig compositeConfig, FileHandler fileHandler, List<AcdlReportMessage> messages) throws DeployerException {
        int successCount = 0;
        int failCount = 0;
        // Only the components returned for this plug-in's type are deployed; with none, the
        // summary still reports 0 deployed, 0 failed.
        for (ComponentConfig component : compositeConfig.getComponents(getAssetImplementationType())) {
            try {
                IData data = getIDataFromComponent(component, fileHandler, getOutputFolderName());
                executeService(getServiceInterfaceName(), getAddOrUpdateServiceName(), data, component, messages);
                successCount++;
            } catch (Exception ex) {
                handleErrorOnDeploy(messages, ex, component);
                failCount++;
            }
        }
        handleSummaryOnDeploy(messages, successCount, failCount);
    }

    protected void deleteAsset(String assetId, String assetName, List<AcdlReportMessage> messages) throws DeployerException {
        // Deletion is refused for every asset type unless a subclass overrides this.
        throw new DeployerException(getAssetImplementationType() + " assets cannot be deleted by the deployer");
    }

    /** The component's data as extract stored it in folderName. */
    protected IData getIDataFromComponent(ComponentConfig component, FileHandler fileHandler, String folderName) throws DeployerException, IOException {
        // The file is found by the component's name, not its display name; a missing file surfaces
        // as the FileNotFoundException from FileHandler.
        return fileHandler.readData(folderName, component.getName());
    }

    protected void addDataToZipFile(IData data, String componentName, FileHandler fileHandler) throws DeployerException {
        try {
            fileHandler.writeData(getOutputFolderName(), componentName, data);
        } catch (IOException e) {
            // An IOException becomes a DeployerException whose text names the component, so
            // callers handle a single exception type.
            throw new DeployerException("The data of " + componentName + " cannot be written: " + e.getMessage());
        }
    }

    /** Marks the component as needing a server restart after it is deployed. */
    protected void addRestartParameter(ComponentConfig component, boolean restart) {
        // The value is the string "true" or "false"; the label comes from getDisplayName, which by
        // default is the key itself.
        component.addProperty(new PropertyConfig("restartRequired", String.valueOf(restart), getDisplayName("restartRequired")));
    }

    protected String getDisplayName(String propertyName) {
        return propertyName;
    }

    /** The asset's own name in a run-time component name. */
    protected String getNameFromAssetId(String assetId) {
        // Keeps what follows the first separator: "wmCloudAccount#t1/c1@dev" gives "t1/c1@dev".
        // With no separator, indexOf is -1, so the substring starts at 0 and the whole id comes
        // back.
        return assetId.substring(assetId.indexOf(DeployerUtils.RUNTIME_SEPARATOR) + 1);
    }

    protected IData executeService(String interfaceName, String serviceName, IData input) throws DeployerException {
        try {
            return Service.doInvoke(interfaceName, serviceName, input);
        } catch (Exception e) {
            // Every failure of the invoke, checked or not, becomes a DeployerException prefixed
            // with interface:service.
            throw new DeployerException(interfaceName + ":" + serviceName + " failed: " + e.getMessage());
        }
    }

    /** Runs the service for the component; an Error status fails the component. */
    protected void executeService(String interfaceName, String serviceName, IData input, ComponentConfig component,
            List<AcdlReportMessage> messages) throws DeployerException {
        // Existence is checked before the service runs, because afterwards the asset would exist
        // in either case and every message would read Updated.
        boolean existed = assetExists(component.getDisplayName());
        IDataMap out = new IDataMap(executeService(interfaceName, serviceName, input));
        // Only a status of Error, in any letter case, fails the component. A missing status or any
        // other value counts as success, since equalsIgnoreCase(null) is false.
        if ("Error".equalsIgnoreCase(out.getAsString("status"))) {
            throw new DeployerException(out.getAsString("message"));
        }
        // Example: an existing asset c1 with a reply message ok is reported as "Updated c1: ok";
        // with no message it is just "Updated c1".
        messages.add(new AcdlReportMessage(MessageType.INFO, (existed ? "Updated " : "Added ") + component.getDisplayName()
            + (out.get("message") != null ? ": " + out.getAsString("message") : "")));
    }

    protected void addDeleteMessageFromIData(List<AcdlReportMessage> messages, IData out, String messageKey, String assetId) {
        IDataMap data = new IDataMap(out);
        // The message type follows the status as in executeService, but here an Error is only
        // reported, not thrown.
        messages.add(new AcdlReportMessage("Error".equalsIgnoreCase(data.getAsString("status")) ? MessageType.ERROR : MessageType.INFO,
            assetId + ": " + data.getAsString(messageKey)));
    }

    protected void handleErrorOnExtract(List<AcdlReportMessage> messages, Exception ex, ComponentConfig component) {
        messages.add(new AcdlReportMessage(MessageType.ERROR, "Extracting " + nameOf(component) + " failed: " + ex.getMessage()));
    }

    protected void handleSummaryOnExtract(List<AcdlReportMessage> messages, int successCount, int failCount) {
        // Any failure raises the summary to WARNING; zero failures give INFO, even when nothing
        // was processed. The deploy summary follows the same rule.
        messages.add(new AcdlReportMessage(failCount > 0 ? MessageType.WARNING : MessageType.INFO,
            getAssetImplementationType() + ": " + successCount + " extracted, " + failCount + " failed"));
    }

    protected void handleErrorOnDeploy(List<AcdlReportMessage> messages, Exception ex, ComponentConfig component) {
        messages.add(new AcdlReportMessage(MessageType.ERROR, "Deploying " + nameOf(component) + " failed: " + ex.getMessage()));
    }

    protected void handleSummaryOnDeploy(List<AcdlReportMessage> messages, int successCount, int failCount) {
        messages.add(new AcdlReportMessage(failCount > 0 ? MessageType.WARNING : MessageType.INFO,
            getAssetImplementationType() + ": " + successCount + " deployed, " + failCount + " failed"));
    }

    private String nameOf(ComponentConfig component) {
        // A null component is named "asset" after the type, so a failure with no component still
        // gets a readable name.
        return getAssetImplementationType() + " " + (component != null ? component.getDisplayName() : "asset");
    }
}
