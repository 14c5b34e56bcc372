package com.zallador.is.admin.res.healthgauge;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.health.SagHealthIndicator;
import com.zallador.is.health.SagHealthIndicatorManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.lic.LicUtil;
import com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

@Resource(name = "Health gauge", tags = "healthgauge")
public class HealthGaugeResource {

	/* Folder of the wm.server.healthindicators services */
	protected static final String MSR_HealthGauge_FOLDER = "wm.server.healthindicators";
	private static final String INDICATOR_NAME = "indicatorName";
	/**
	 * Filled on the first validateIndicator call and then reused for every later request;
	 * indicators registered after that point are not in this list.
	 */
	private static volatile List<String> indicatorNames = null;
	private static ResourceBundle bundle = BundleUtil.getBundle("com.zallador.is.health.resources.SagHealthIndicatorPropertyBundle");

	/***
	 * GET: /admin/healthgauge/{indicatorName}
	 * <ul>
	 * <li>Validate that the user provided an health gauge name.</li>
	 * </ul>
	 * 
	 * @param in: Pipeline IDataMap input.
	 * @return designated information about health gauge.
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Retrieves information about a particular health indicator.", method = "GET", url = "/admin/healthgauge/{indicatorName}"
	, out = "com.zallador.is.admin.rec.healthgauge.HealthGauge")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// The license is checked before any input is read, so an unlicensed server rejects every
		// request with 400.
		validateMSRLicense();
		// Must run before indicatorName is read, because it rewrites the pipeline value to the
		// registered spelling.
		validateIndicator(in);
		/* Validate attribute "indicatorName" provided */
		String indName = AdminAPIUtils.getRequiredStrParam(in, INDICATOR_NAME);

		IData inData = IDataFactory.create(new Object[][]{{"name", indName}});
		try {
			IData result = Service.doInvoke(MSR_HealthGauge_FOLDER, "getHealthIndicator", inData);
			IDataMap resultMap = new IDataMap(result);
			IDataMap indicatorMap = new IDataMap();
			// The empty map created above is discarded; the service's "indicator" entry becomes
			// the response.
			indicatorMap = resultMap.getAsIDataMap("indicator");
			// The implementing class name is removed so it does not appear in the response.
			indicatorMap.remove("classname");
			// Written back through getAsBoolean so the response always carries a boolean, whatever
			// type the service returned.
			indicatorMap.put("enabled", indicatorMap.getAsBoolean("enabled"));
			IDataMap propMap = indicatorMap.getAsIDataMap("properties");
			// The properties map, keyed by property name, is converted into an array of name,
			// displayName and value records.
			IData[] propertiesArray = getPropertyArray(propMap);
     		indicatorMap.put("properties", propertiesArray);
     		// Not part of the response, since the properties array already shows this.
     		indicatorMap.remove("hasProperties");

			return indicatorMap;


		} catch (Exception e) {
			/* handle MSR wm.server.healthindicator service private errors */
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/*
	 * Method return an array of maps that contains the property name, displayName  and value
	 */
	private IData[] getPropertyArray(IDataMap propMap){
		List <IData>  propertiesList = new ArrayList<IData>();

		for (Map.Entry<String, Object> e : propMap.entrySet()) {
			String propertyName = e.getKey();
			IData propInfo = (IData) e.getValue();
			
			IDataCursor infoCur = propInfo.getCursor();
			// Positions the cursor on "value"; the value is cast to String.
			infoCur.first("value");
			String value = (String) infoCur.getValue();

			IDataMap thresholdMap = propMap.getAsIDataMap(propertyName);
			/* localizes the display name */
			String displayName = BundleUtil.getString(bundle,thresholdMap.getAsString("displayName"));

            IData propIData = IDataFactory.create();
            IDataCursor propCur = propIData.getCursor();
            // Each insertAfter places the new key after the previous one, so the order is
            // propertyName, displayName, value.
            propCur.next();
            propCur.insertAfter("propertyName", propertyName);
            propCur.insertAfter("displayName", displayName);
            propCur.insertAfter("value", value);
            propertiesList.add(propIData);
		}

		IData[] PropArray = new IData[propertiesList.size()];
		propertiesList.toArray(PropArray);
		return PropArray;
	}

	/***
	 * GET: /admin/healthgauge/
	 * <ul>
	 * <li>Retrieves all health indicators.</li>
	 * <li>if expand = "true", return the full information of each health indicator,
	 * otherwise a link to each of them</li>
	 * </ul>
	 * 
	 * @param in: Pipeline IDataMap input.
	 * @return a list of health indicators.
	 */
	@ResourceOperation(description = "Retrieves all health indicators.", method = "GET", url = "/admin/healthgauge/"
			, out = "com.zallador.is.admin.rec.healthgauge.HealthGaugeAllInfoOut", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		validateMSRLicense();

		boolean expand = in.getAsBoolean("expand");
		IData result = null;
		try {
			result = Service.doInvoke(MSR_HealthGauge_FOLDER, "getAllHealthIndicators", IDataFactory.create());
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

		IDataMap resultMap = new IDataMap(result);
		IDataMap output = new IDataMap();
		IData[] indicatorsID = resultMap.getAsIDataArray("indicators");
		IData[] indicatorsArray = createIndicatorsOutputArray(indicatorsID, expand);
		output.put("indicators", indicatorsArray);
		return output;
	}

	/***
	 * PATCH: /admin/healthgauge/{indicatorName}
	 * <ul>
	 * <li>Updates a health indicator.</li>
	 * <li>Validate that the user provided health gauge name.</li>
	 * <li>Validate health gauges can be updated.</li>
	 * </ul>
	 * 
	 * @param in: Pipeline IDataMap records.HealthGaugeUpdateIn contains the following keys:
	 *            propertyName and value.
	 * @return records.HealthGaugeUpdateOut contains message and updateProperties output
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Updates a health indicator.", method = "PATCH", url = "/admin/healthgauge/{indicatorName}"
			, in = "com.zallador.is.admin.rec.healthgauge.HealthGaugeUpdateIn"
			, out = "com.zallador.is.admin.rec.healthgauge.HealthGaugeUpdateOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		validateMSRLicense();
		validateIndicator(in);

		/* Validate attribute "indicatorName" provided */
		String indName = AdminAPIUtils.getRequiredStrParam(in, INDICATOR_NAME);
		indicatorUpdatable(indName);

		IDataMap finalResult = new IDataMap();
		List <IData>  propertiesList = new ArrayList<IData>();
    	IData[] propArray = in.getAsIDataArray("properties");
    	if (propArray == null) {
    		throw new AdminAPIException("30.5", new Object[] { "properties"}, 400);
    	}
    	String msg = null;
    	
		// Every entry is checked before any update is sent, so one bad name or value rejects the
		// whole request with nothing changed.
		validateProperties(indName, propArray);
		
		// A service failure partway through leaves the earlier properties of this request already
		// updated.
		for (IData prop : propArray) {
	    IDataMap propMap = new IDataMap(prop);
         String propName = propMap.getAsNonEmptyString("propertyName");
         String propValue = propMap.getAsNonEmptyString("value");
         
		IData inData = IDataFactory.create(new Object[][]{{"name", indName},{"propertyName",propName}, {"value",propValue}});	
		try {
			IData result = Service.doInvoke(MSR_HealthGauge_FOLDER, "updateHealthIndicatorProperties", inData);
			// The service reports failures as status "Error" instead of throwing; the
			// AdminAPIException raised here is caught below and wrapped again as a 400.
			handleHealthGaugeServiceError(result);
			
			IDataMap resultMap = new IDataMap(result);
			// Overwritten on each pass, so only the last property's message is returned; with an
			// empty array the message stays null and updatedProperties is empty.
			msg = resultMap.getAsNonEmptyString("message");
			
			
			// The value is read back from the indicator after the update, so the response shows
			// what was stored rather than what was sent.
			String value = SagHealthIndicatorManager.current().getHealthIndicator(indName).getProperty(resultMap.getAsNonEmptyString("propertyName"));
			
			IData propData = IDataFactory.create(new Object[][]{{"propertyName",propName}, {"value",value}});
			propertiesList.add(propData);

		} catch (Exception e) {
			/* handle MSR wm.server.healthindicator service private errors */
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
		}
		IData[] updatedPropArray = new IData[propertiesList.size()];
		propertiesList.toArray(updatedPropArray);
		finalResult.put("message", msg);
		finalResult.put("updatedProperties", updatedPropArray);
		return finalResult;
	}

	/***
	 * POST: /admin/healthgauge/{indicatorName} <br>
	 * <ul>
	 * <li>Performs an administrative action on a health indicator.</li>
	 * <li>changeHealthIndicator enable/disable the health indicator.</li>
	 * <li>doInvoke "wm.server.healthindicators:changeHealthIndicator" to
	 * enable/disable health indicator.</li>
	 * <li>Validate that the user provided an health gauge name.</li>
	 * <li>Validate that the user provided an action.</li>
	 * </ul>
	 * 
	 * @param in: Pipeline IDataMap "action" and "indicatorName".
	 * @return message information about performed the state of the health
	 *         indicator.
	 */
	@ResourceOperation(description = "Performs an administrative action on a health indicator.", method = "POST", url = "/admin/healthgauge/{indicatorName}"
			, out = "com.zallador.is.admin.rec.healthgauge.HealthGaugeActionOut")
	@Parameter(description = "The action to take on a health indicator.", name = "action", values = { "enable", "disable" }, required = true)
	public IDataMap action(IDataMap in) throws AdminAPIException {
		validateMSRLicense();

		validateIndicator(in);
		/* Validate attribute "indicatorName" provided */
		String indName = AdminAPIUtils.getRequiredStrParam(in, INDICATOR_NAME);
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		IData inData = IDataFactory.create(new Object[][] { { "name", indName }, { "action", action } });

		IData result = null;

		// Matched case-insensitively; the action is passed to the service exactly as the caller
		// sent it.
		if (!"disable".equalsIgnoreCase(action) && !"enable".equalsIgnoreCase(action)) {
			throw new AdminAPIException("30.241", new Object[] { action, "disable", "enable" }, 400);
		}

		try {
			result = Service.doInvoke(MSR_HealthGauge_FOLDER, "changeHealthIndicator", inData);
			handleHealthGaugeServiceError(result);
		} catch (Exception e) {
			/* handle MSR wm.server.healthindicator service private errors */
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

		return new IDataMap(result);
	}

	/***
	 * Private method is used for private errors of the health gauge services
	 * <ul>
	 * <li>Check the state of health gauge indicator service return.</li>
	 * <li>In the private Error of health gauge service return
	 * status:"Error"</li>
	 * </ul>
	 * 
	 * @param result: Returned IData value from wm.server.healthindicators services.
	 * @throws AdminAPIException
	 */
	private void handleHealthGaugeServiceError(IData result) throws AdminAPIException {

		IDataMap resultMap = new IDataMap(result);
		// Only an exact "Error" status counts as a failure; any other status or none at all is
		// treated as success.
		if ("Error".equals(resultMap.getAsString("status"))) {
			String msg = resultMap.getAsString("message");
			throw new AdminAPIException(msg, 400);
		}

	}
	
	/***
	 * 
	 * <ul>
	 * <li>private method is used to Create Output Array for list()</li>
	 * </ul>
	 * 
	 * @param indicatorsIDs,expand: indicatorsIDs: All the id of health indicators that was retrieved from service(wm.server.healthindicators:getAllHealthIndicators)
	 * 								expand: TRUE or FALSE
	 * @return IData string array indicators
	 */
	private IData[] createIndicatorsOutputArray(IData[] indicatorsIDs, boolean expand) throws AdminAPIException {

		List<IData> indicatorList = new ArrayList<IData>();
		for (IData ind : indicatorsIDs) {
			IDataMap indMap = new IDataMap(ind);
			String indName = indMap.getAsNonEmptyString("name");

			if(expand){
				// Each expanded entry goes through get(), which repeats the license and name
				// checks and makes one service call, so N indicators cost N+1 service invocations.
				IData inData = IDataFactory.create(new Object[][] { { INDICATOR_NAME, indName }, { "expand", true } });
				IDataMap expandedInd = get( new IDataMap(inData));
				indicatorList.add(expandedInd.getIData());
			}else{
				// Without expand, each entry is only a link to /admin/healthgauge/{name}.
				IData indLink = AdminAPIUtils.makeLink(indName, "admin", "healthgauge", indName);
					indicatorList.add(indLink);
			}
		}
		IData[] indArray = new IData[indicatorList.size()];
		return indicatorList.toArray(indArray);
	}

	/***private validateIndicator method is used for validating the health gauge name specified is a valid indicator name

	 * This method gets a list of SagHealthIndicators and validates that the health indicator name specified is a valid indicator name
	 * and populate the pipeline with the fixed health indicator name representation on input pipeline.
	 * @param in: the right representation of the health indicator name
	 * @return void, updates in with the fixed health indicator name
	 * @throws AdminAPIException
	 */
	private void validateIndicator(IDataMap in) throws AdminAPIException {
		String indName = AdminAPIUtils.getRequiredStrParam(in, INDICATOR_NAME);
		if (indicatorNames == null) {
			List<String> names = new ArrayList<String>();
			try {
				List<SagHealthIndicator> indicators = null;
				indicators = SagHealthIndicatorManager.current().getAllIndicators();
				for (SagHealthIndicator ind : indicators) {
					String indicatorName = (String) IDataUtil.get(ind.getAsIData().getCursor(), "name");
					names.add(indicatorName);
				}
				indicatorNames = names;
			}catch(Exception e){
				throw AdminAPIUtils.newAdminAPIException(e, false);
			}
		}

		// The match is case-insensitive, and the pipeline value is replaced with the registered
		// spelling, so callers reading indicatorName afterwards get the stored casing (for example
		// "MEMORY" becomes whatever casing the manager reports).
		for (String ind : indicatorNames) {
			if (ind.equalsIgnoreCase(indName)) {
				in.put(INDICATOR_NAME, ind);
			}
		}

		// This containment check is case-sensitive, so it passes only when the loop above found a
		// match and wrote the registered spelling back; the 404 reports the name as the caller
		// sent it.
		String indicatorName = AdminAPIUtils.getRequiredStrParam(in, INDICATOR_NAME);
		if (!indicatorNames.contains(indicatorName)) {
			throw new AdminAPIException("30.239", new Object[] { indName }, 404);
		}
	}

	/***
	 * <ul>
	 * <li>Validate that health gauge name has updatable properties.</li>
	 * </ul>
	 * 
	 * @param indName: Indicator name to verify if is updatable.
	 * @throws AdminAPIException
	 */
	private void indicatorUpdatable(String indName) throws AdminAPIException {
		SagHealthIndicator indicator = null;

		try {
			indicator = SagHealthIndicatorManager.current().getHealthIndicator(indName);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
		
		// An indicator with no properties cannot be patched and is rejected with 400.
		Set properties = indicator.getProperties().keySet();
		if(properties.size() == 0) {
			throw new AdminAPIException("30.240", new Object[] { indName }, 400);
		}	
	}

	/**
	 * Method will check if the license is valid for MSR
	 * 
	 * @throws AdminAPIException
	 */
	private void validateMSRLicense() throws AdminAPIException {
		Resources gResources = new Resources(Server.getResources());
		MicroServiceLicenseValidationResult microServiceLicenseValidationResult = LicUtil
				.validateMicroServiceLicense(gResources);
		// An empty message means the license passed; results not listed in the switch leave it
		// empty.
		String msg = "";
		switch (microServiceLicenseValidationResult.getResult()) {
		case UnableToParse:
			msg = AdminAPIUtils.formatMessage("30.955");
			break;
		case NoLicenseInfo:
			msg = AdminAPIUtils.formatMessage("30.956");
			break;
		case SignatureMismatch:
			msg = AdminAPIUtils.formatMessage("30.957");
			break;
		case Expired:
			msg = AdminAPIUtils.formatMessage("30.958");
			break;
		case NoMicroServiceLicense:
			msg = AdminAPIUtils.formatMessage("30.243");
		}

		if (!"".equals(msg)) {
			throw new AdminAPIException(msg, 400);
		}
	}
	
/*
 * Method to validate if the valued input for each property is valued
 */
	private void validateProperties(String indName, IData[] propArray) throws AdminAPIException {
		for (IData prop : propArray) {
			IDataMap propMap = new IDataMap(prop);
			
	         // A missing or null propertyName is rejected with 30.5 naming the field.
	         if (!propMap.containsKey("propertyName") || propMap.getAsNonEmptyString("propertyName") == null ) {
		         throw new AdminAPIException("30.5", new Object[] { "propertyName"}, 400);
	         }
	         
	         String propName = propMap.getAsNonEmptyString("propertyName");	         
	         String propValue = propMap.getAsNonEmptyString("value");
		         
			// A null or empty value is rejected the same way.
			if ("".equalsIgnoreCase(propValue) || propValue == null) {
		         throw new AdminAPIException("30.5", new Object[] { "value"}, 400);
	         }
			
			SagHealthIndicator indicator = null;
			
			// The 404 and 400 exceptions thrown inside this try are also caught and passed through
			// newAdminAPIException.
			try {
				indicator = SagHealthIndicatorManager.current().getHealthIndicator(indName);
				boolean propExist = indicator.getProperties().containsKey(propName);
				if(! propExist) {
					throw new AdminAPIException("30.244", new Object[] { indName , propName }, 404);
				}
				// Checks the value against the indicator's own rules before any update is sent.
				boolean validValue = indicator.validateProperty(propName, propValue);
				if(! validValue) {
					throw new AdminAPIException("30.242", new Object[] { propName , propValue }, 400);
				}
			} catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e, false);
			}	
			}	
			}	
		}
