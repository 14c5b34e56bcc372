/*
 * Turns each configured Integration Live account into a deployable settings component on extract,
 * and turns such a component back into service input on deploy. extract walks every account alias
 * known to the IntegrationLiveAccounts singleton and skips accounts without a URL. For each
 * remaining account it builds a component with user, password and URL properties, then writes the
 * account's saved data into the archive under that component's name. canExtractAssets only allows
 * extraction when a non-empty accounts.cnf exists. getIDataFromComponent maps the three properties
 * back to the keys username, password and iliveURL.
 */
package com.zallador.is.integrationlive.deployer;

import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.util.IDataMap;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.processors.AbstractDeployerImpl;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountSettingsDeployerImpl extends AbstractDeployerImpl
{

	protected String getOutputFolderName()
	{
		return "wmcloudsettings";
	}
	
	@Override
	public String getAssetImplementationType()
	{
		return "iswmcloudsettings";
	}

	@Override
	public List<ComponentConfig> extract(FileHandler fileHandler, List<AcdlReportMessage> messages) throws DeployerException
	{
		List<ComponentConfig> cfgs = new ArrayList<ComponentConfig>();
		
		// The aliases are read once, and each one is looked up again inside the loop to get its
		// full account record.
		Set<String> tenantAliases = IntegrationLiveAccounts.instance().getAllAccountAliases();
		
		int successCount = 0;
		int failCount = 0;
		
		for(String tenantAlias : tenantAliases)
		{
			IntegrationLiveAccountInfo accountInfo = IntegrationLiveAccounts.instance().getAccount(tenantAlias);
			String accountName = accountInfo.getAlias();
			
			String iLiveURL = accountInfo.getiLiveURL();
			
			// A null URL or one of only spaces, such as "  ", trims to length 0, so the account is
			// skipped and counted neither as a success nor as a failure.
			if(iLiveURL == null || iLiveURL.trim().length() <= 0)
				continue; //no account information available for this tenant, so do not create settings
			
			// A null user name or password is replaced by an empty string when its property is
			// built below.
			String userName = accountInfo.getUsername();
			String password = accountInfo.getPassword();
			
			//settings information
			ComponentConfig componentConfig =
				    ComponentConfigFactory.createComponentConfig(DeployerUtils.formRuntimeComponentName("wmCloudSettings", accountName), getAssetImplementationType());
			
			componentConfig.setDisplayName(accountName);
			addRestartParameter(componentConfig, true);
			
			//user
			PropertyConfig propertyConfig = new PropertyConfig("user", userName != null ? userName : "", getDisplayName("user"));
			// Each dynamic variable key (username, password, iLiveURL) differs from its property
			// name (user, password, wmCloudURL).
			propertyConfig.setDynamicVariableKey("username");
			componentConfig.addProperty(propertyConfig);

			//password
			propertyConfig = new PropertyConfig("password", password != null ? password : "", getDisplayName("password"));
			propertyConfig.setDynamicVariableKey("password");
			propertyConfig.setSecure(true);
			componentConfig.addProperty(propertyConfig);
			
			//iLiveURL
			propertyConfig = new PropertyConfig("wmCloudURL", iLiveURL, getDisplayName("wmCloudURL"));
			propertyConfig.setDynamicVariableKey("iLiveURL");
			componentConfig.addProperty(propertyConfig);
			
			cfgs.add(componentConfig);
			
			//add data to ZIP file
			IData iData = IDataFactory.create();
			// The whole saved account record goes into the archive, not just the three properties
			// above.
			accountInfo.saveAccountInfo(iData);
			addDataToZipFile(iData, componentConfig.getName(), fileHandler);
			
			successCount++;
		}
		
		handleSummaryOnExtract(messages, successCount, failCount);
		
		return cfgs;
	}
		
	protected boolean assetExists(String assetName)
	{
		// A null name returns false; any other name must match an account alias exactly.
		boolean exists = false;
		
		if(assetName != null)
		{
			exists = IntegrationLiveAccounts.instance().getAllAccountAliases().contains(assetName);
		}
		
		return exists;
	}
	
	@Override
	protected String getServiceInterfaceName()
	{
		return "wm.client.integrationlive.account";
	}
	
	@Override
	protected String getAddOrUpdateServiceName()
	{
		return "updateAccountInfo";
	}
	
	public boolean canExtractAssets(FileHandler fileHandler)
	{
		File iLiveDir = new File(fileHandler.getResources().getConfigDir(), "integrationlive");
		File accountsFile = new File(iLiveDir, "accounts.cnf");
		
		// A missing or zero-byte accounts.cnf under the config directory's integrationlive folder
		// means there is nothing to extract.
		return (accountsFile.exists() && accountsFile.length() > 0);
	}
	
	@Override
	protected IData getIDataFromComponent(ComponentConfig component, FileHandler fileHandler, String folderName)
	{
		// Only the component's properties are used here; the archive folder and file handler are
		// not read.
		Map<String, String> props = component.getPropertiesAsStringMap();
		
		IDataMap dataMap = new IDataMap();
		
		dataMap.put("username", props.get("user"));
		dataMap.put("password", props.get("password"));
		dataMap.put("iliveURL", props.get("wmCloudURL"));
		return dataMap.getIData();

	}
	
}
