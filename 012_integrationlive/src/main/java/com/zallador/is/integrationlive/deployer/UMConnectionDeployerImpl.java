/*
 * Extracts and deploys UM connections keyed by UMConnectionKey, and gives the application deployer
 * static helpers to reference a connection and read its stage. extract takes every entry in
 * UMConnectionManager's Integration Live connection map. For each it builds a component named from
 * the key's string form, with stage and allowed on-premise host properties and a user reference
 * for the run-as user, then writes the connection data to the archive. On deploy,
 * getIDataFromComponent reads the stored connection, overlays stage and hosts from the component
 * properties and drops two timestamps before upsertUMConnection runs. Checking whether an asset
 * exists and deleting it both split the composite asset name into alias and stage.
 */
package com.zallador.is.integrationlive.deployer;

import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.util.IDataMap;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.processors.AbstractDeployerImpl;
import com.wm.app.b2b.server.deployer.processors.UsersDeployerImpl;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMConnectionDeployerImpl extends AbstractDeployerImpl
{

	protected String getOutputFolderName()
	{
		return "wmcloudaccounts";
	}
	
	@Override
	public String getAssetImplementationType()
	{
		return "iswmcloudaccount";
	}

	@Override
	public List<ComponentConfig> extract(FileHandler fileHandler, List<AcdlReportMessage> messages)
	{
		List<ComponentConfig> cfgs = new ArrayList<ComponentConfig>();
		
		UMConnectionManager connManager = UMConnectionManager.instance();
		
		Map<UMConnectionKey, UMConnection> connections = connManager.getIntegrationLiveConnections();
		
		Set<UMConnectionKey> keySet = connections.keySet();
		
		int successCount = 0;
		int failCount = 0;
		
		for(UMConnectionKey key : keySet)
		{
			ComponentConfig componentConfig = null;	//declared outside the try so the error handler can use it
			
			try
			{
				UMConnection connection = connections.get(key);
		
				componentConfig = createComponentConfigForUMConnection(connection);
		
				addDataToZipFile(connection.getIData(), componentConfig.getName(), fileHandler);
				
				cfgs.add(componentConfig);
				successCount++;
			}
			catch(Exception ex)
			{
				failCount++;
				handleErrorOnExtract(messages, ex, componentConfig);
			}
		}
		
		handleSummaryOnExtract(messages, successCount, failCount);
		
		return cfgs;
	}
	
	private ComponentConfig createComponentConfigForUMConnection(UMConnection connection)
	{
		// The key's string form is the display name and part of the component name.
		// addUMConnectionReference builds the same "wmCloudAccount" name from the key, so
		// application references point at this component.
		String connectionName = connection.getKey().toString();
		
		ComponentConfig componentConfig = ComponentConfigFactory.createComponentConfig(DeployerUtils.formRuntimeComponentName("wmCloudAccount", connectionName), getAssetImplementationType());
		
		componentConfig.setDisplayName(connectionName);	//alias
		
		// Only the key's alias name is used as the component's dynamic variable key.
		componentConfig.setDynamicVariableKey(connection.getKey().getAliasName());
		
		String stageDisplay = connection.getStage();
		// A null stage or null host list is stored as an empty string.
		PropertyConfig propertyConfig = new PropertyConfig("stage", stageDisplay != null ? stageDisplay : "", getDisplayName("stage"));
		propertyConfig.setDynamicVariableKey("stage");
		componentConfig.addProperty(propertyConfig);

		String onPremiseHosts = connection.getOnPremiseHosts();
		propertyConfig = new PropertyConfig("allowedOnPremiseHosts", onPremiseHosts != null ? onPremiseHosts : "", getDisplayName("allowedOnPremiseHosts"));
		propertyConfig.setDynamicVariableKey("onPremiseHosts");
		componentConfig.addProperty(propertyConfig);
		
		String user = connection.getRunServiceAsUser();
		
		// A user reference is added only when a non-empty run-as user is set.
		if(user != null && user.length() > 0) 
		{
			UsersDeployerImpl.addUserReference(componentConfig, user);
		}
				
		return componentConfig;
	}

	public boolean canExtractAssets(FileHandler fileHandler)
	{
		File iLiveDir = new File(fileHandler.getResources().getConfigDir(), "integrationlive");
		File connectionsFile = new File(iLiveDir, "connections.cnf");
		
		// As with the account settings deployer, a missing or zero-byte connections.cnf means
		// there is nothing to extract.
		return (connectionsFile.exists() && connectionsFile.length() > 0);
	}	
	
	@Override
	protected boolean assetExists(String assetName)
	{
		UMConnectionManager connManager = UMConnectionManager.instance(); 
		
		// The composite asset name is split into alias and stage, and a two-part key is built from
		// them for the lookup.
		String aliasName = UMConnectionKey.getNameFromCompositeKey(assetName);
		String stage = UMConnectionKey.getStageFromCompositeKey(assetName);
		
		UMConnectionKey connectionKey = new UMConnectionKey(aliasName, stage);
		return connManager.isConnectionExists(connectionKey);
	}

	//common method to add a run-time reference to a UMConnection
	public static void addUMConnectionReference(ComponentConfig componentConfig, UMConnectionKey connectionKey)
	{
		if(connectionKey != null)
		{
			String connectionName = DeployerUtils.formRuntimeComponentName("wmCloudAccount", connectionKey.toString());
			// The single formed name serves as the reference's id, name and display name, with
			// dependency type "run".
			componentConfig.addReference(connectionName, connectionName, connectionName, "run");
		}
	}
	
	//common method to get UMConnection stage key
	public static String getStageFromComponent(ComponentConfig componentConfig)
	{
		// This reads the stage property that createComponentConfigForUMConnection writes.
		Map<String, String> props = componentConfig.getPropertiesAsStringMap();

		return props.get("stage");
	}
	
	@Override
	protected String getServiceInterfaceName()
	{
		return "wm.client.integrationlive.connections";
	}
	
	@Override
	protected String getAddOrUpdateServiceName()
	{
		return "upsertUMConnection";
	}
	
	@Override
	protected IData getIDataFromComponent(ComponentConfig component, FileHandler fileHandler, String folderName) throws DeployerException, IOException
	{
		Map<String, String> props = component.getPropertiesAsStringMap();
		String stage = props.get("stage");
		String onPremiseHosts = props.get("allowedOnPremiseHosts"); 
		
		// Property values win over stored values. For example, a stored stage "dev" with a stage
		// property of "prod" sends "prod" to upsertUMConnection.
		IData storedConnection = super.getIDataFromComponent(component, fileHandler, folderName);
		IDataMap storedConnectionMap = new IDataMap(storedConnection);
		
		storedConnectionMap.put("stage", stage);
		storedConnectionMap.put("onPremiseHosts", onPremiseHosts);
		
		// The two timestamps taken from the archive are dropped, so they are not passed on to
		// upsertUMConnection.
		storedConnectionMap.remove("lastUploadedTime");
		storedConnectionMap.remove("lastSavedTime");
		
		return storedConnectionMap.getIData();
	}

	@Override
	protected void deleteAsset(String assetId, String assetName, List<AcdlReportMessage> messages) throws DeployerException
	{
		String aliasName = UMConnectionKey.getNameFromCompositeKey(assetName);
		String stage = UMConnectionKey.getStageFromCompositeKey(assetName);

		// The connection is removed by alias and stage parsed from the asset name; the asset id
		// only labels the message.
		IData out = executeService(getServiceInterfaceName(), "removeUMConnection", IDataFactory.create(new Object[][] { { "aliasName", aliasName }, { "stage", stage } }));

		addDeleteMessageFromIData(messages, out, "message", assetId);
	}
	
}
