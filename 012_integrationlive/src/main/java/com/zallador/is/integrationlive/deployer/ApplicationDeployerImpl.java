/*
 * Packages integration applications as deployable components and redeploys them, pointing their
 * connection references at the stages given in the deployment. extract reads every application
 * from ApplicationManager and builds a component with run references to its UM connections and
 * design references to its shared services. It then stores the application's data in the archive.
 * deploy indexes the composite's connection components by a UMConnectionKey rebuilt from each
 * component name. For each application it swaps every matching connection key's stage for that
 * component's stage property, then calls saveApplication. A failure on one item is counted and
 * reported, and the loop goes on; deleteAsset removes an application by name.
 */
package com.zallador.is.integrationlive.deployer;

import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.metadata.Application;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.processors.AbstractDeployerImpl;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDeployerImpl extends AbstractDeployerImpl
{

	protected String getOutputFolderName()
	{
		return "wmcloudapplications";
	}
	
	@Override
	public String getAssetImplementationType()
	{
		return "iswmcloudapplication";
	}

	@Override
	public List<ComponentConfig> extract(FileHandler fileHandler, List<AcdlReportMessage> messages) throws DeployerException
	{
		List<ComponentConfig> cfgs = new ArrayList<ComponentConfig>();
		
		Collection<Application> applications = ApplicationManager.getAllApplications();
		
		int successCount = 0;
		int failCount = 0;
		
		for(Application application : applications)
		{
			ComponentConfig componentConfig = null;	//declared outside the try so the error handler can use it
			try
			{			
				componentConfig = createComponentConfigForApplication(application);
		
				addDataToZipFile(application.getAsIData(), componentConfig.getName(), fileHandler);
				
				// The component is added to the result only after its archive entry is written, so
				// a failure on either step leaves it out.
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
	
	private ComponentConfig createComponentConfigForApplication(Application application)
	{
		String applicationName = application.getName();
		
		ComponentConfig componentConfig = ComponentConfigFactory.createComponentConfig(DeployerUtils.formRuntimeComponentName("wmCloudApplication", applicationName), getAssetImplementationType());
		
		componentConfig.setDisplayName(applicationName);
		
		//See connections
		List<UMConnectionKey> connectionKeys = application.getConnections();
		
		// A null connection list adds no run references.
		if(connectionKeys != null)
		{
			for(UMConnectionKey connectionKey : connectionKeys)
			{
				UMConnectionDeployerImpl.addUMConnectionReference(componentConfig, connectionKey);
			}
		}
		
		//Shared services
		List<String> sharedServices = application.getSharedServices();
		for(String svc : sharedServices)
		{
			//Use design type of dependency
			if(svc != null && svc.length() > 0)
			{
				componentConfig.addReference(svc, DeployerUtils.formComponentName(svc), svc, "design");
			}
		}
		
		return componentConfig;
	}

	public boolean canExtractAssets(FileHandler fileHandler)
	{
		return ApplicationManager.hasApplications();
	}
	
	protected boolean assetExists(String assetName)
	{
		return ApplicationManager.hasApplication(assetName);
	}	
	
	@Override
	protected String getServiceInterfaceName()
	{
		return "wm.client.integrationlive.metadatashare";
	}
	
	@Override
	protected String getAddOrUpdateServiceName()
	{
		return "saveApplication";
	}
	
	@Override
	public void deploy(CompositeConfig compositeConfig, FileHandler fileHandler, List<AcdlReportMessage> messages) throws DeployerException
	{
		List<ComponentConfig> components = compositeConfig.getComponents(getAssetImplementationType());

		// Connection components are found through the type string that UMConnectionDeployerImpl
		// reports as its asset type.
		List<ComponentConfig> connections = compositeConfig.getComponents("iswmcloudaccount");
		
		Map<UMConnectionKey, ComponentConfig> connectionsMap = new HashMap<UMConnectionKey, ComponentConfig>();
		
		//Create the connections map (i.e. key - UMConnectionKey, value - ComponentConfig)
		for(ComponentConfig connectionConfig : connections)
		{
			// The asset id is stripped back to the composite key and split into name, stage and
			// tenant alias. The lookup below only finds a match if this rebuilt key equals the key
			// stored in the application.
			String connectionKey = getNameFromAssetId(connectionConfig.getName());
			String connectionName = UMConnectionKey.getNameFromCompositeKey(connectionKey);
			String stageKey = UMConnectionKey.getStageFromCompositeKey(connectionKey); 
			String tenantAlias = UMConnectionKey.getTenantAliasFromCompositeKey(connectionKey);			
			
			UMConnectionKey key = new UMConnectionKey(connectionName, stageKey, tenantAlias);
			
			connectionsMap.put(key, connectionConfig);
		}
		
		// This folder name is the same value that getOutputFolderName returns, which is where
		// extract wrote the application data.
		String dirNm = "wmcloudapplications";
		
		int successCount = 0;
		int failCount = 0;
		
		for (ComponentConfig component : components)
		{
			try
			{
				IData applicationData = getIDataFromComponent(component, fileHandler, dirNm);
				
				//Map connections

				Application application = Application.getInstance(applicationData);
				
				List<UMConnectionKey> connectionKeys = application.getConnections();
				List<UMConnectionKey> newConnectionsKey = new ArrayList<UMConnectionKey>();
				
				if(connectionKeys != null)
				{
					for(UMConnectionKey connectionKey : connectionKeys)
					{
						// For example, an application key (A, dev, T) whose connection component
						// has stage property "prod" becomes (A, prod, T). A key with no matching
						// component is kept as it is.
						ComponentConfig connectionConfig = connectionsMap.get(connectionKey);
						
						if(connectionConfig != null)
						{
							String stageKey = UMConnectionDeployerImpl.getStageFromComponent(connectionConfig);
							
							UMConnectionKey key = new UMConnectionKey(connectionKey.getAliasName(), stageKey, connectionKey.getTenantAlias());
							newConnectionsKey.add(key);
						}
						else{
							newConnectionsKey.add(connectionKey);
						}
					}
				}
				
				// When the application had no connection list, it now gets an empty one.
				application.setConnections(newConnectionsKey);
				
				// The application data is rebuilt so that the new connection keys are the ones
				// sent to the service.
				applicationData = application.getAsIData();
				
				//Add parameters
				IDataUtil.put(applicationData.getCursor(), "applicationName", component.getDisplayName()); //alias
				IDataUtil.put(applicationData.getCursor(), "fromDeployer", "true");
				
				executeService(getServiceInterfaceName(), getAddOrUpdateServiceName(), applicationData, component, messages);
				successCount++;
			}
			catch (Exception ex)
			{
				// The error is reported against this component, and deployment goes on with the
				// next one.
				handleErrorOnDeploy(messages, ex, component);
				failCount++;
			}

			
		}
		
		handleSummaryOnDeploy(messages, successCount, failCount);
	}


	@Override
	protected void deleteAsset(String assetId, String assetName, List<AcdlReportMessage> messages) throws DeployerException
	{
		// Deletion is done by asset name; the asset id is only used to label the message.
		IData out = executeService(getServiceInterfaceName(), "deleteApplication", IDataFactory.create(new Object[][] { { "applicationName", assetName } }));

		addDeleteMessageFromIData(messages, out, "message", assetId);
	}

}
