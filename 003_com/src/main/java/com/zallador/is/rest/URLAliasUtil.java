package com.zallador.is.rest;

import com.zallador.is.rest.swagger.SwaggerBuilderException;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.URLAliasAdmin;
import com.wm.app.b2b.server.UrlAlias;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import org.apache.commons.lang.StringUtils;

/*
 * This class add createUrlAlias for rsd.
 * 
 */

public class URLAliasUtil {

	/*
	 * This method returns true , if
	 * 
	 * 1) UrlAlias already exists and target urlPath points to rad namespace
	 * 2) successfully createUrlAlias alias and * urlPath = rad/ns
	 * 3) base path is empty string
	 */
	public static boolean addUrlAlias(String basePath, String fullName,String pkgName) throws Exception {
		// Starts as true; only an alias that already targets a different rad path turns the result
		// false.
		boolean createAlias = true;
		/* verify if base path is empty */
		// if we import same REST Api in two different name, then we need to upload  a uniq name
		if(aliasWithDifferentNSNameExists(basePath, fullName)){
			// The alias name is already bound to another target, so false is returned and nothing
			// is created or thrown.
			createAlias=false;
		}else if (Strings.isEmpty(basePath) || basePath.equals("/")) { //$NON-NLS-1$
			createAlias= true;
		} else {
			// Only the first character of basePath is dropped, so "/orders" gives the alias
			// "orders" and the target "rad/" + fullName.
			String alias = basePath.substring(1);
			String urlPath = "rad/" + fullName; //$NON-NLS-1$
			/* verify if alias and url path are same */
			if (alias.equals(urlPath)) 	createAlias= true;

			else{
				/* check if already created alias exists */
				UrlAlias urlAlias = URLAliasAdmin.getAlias(alias);
				if (urlAlias != null) {
					String targetPath = urlAlias.getDefaultTargetUrlPath();

					if (urlPath.equals(targetPath)){
							createAlias= true;
					}
					/* different alias for basepath */
					else throw new ServiceException(
									BundleUtil
											.getString(
													BundleUtil.getBundle("com.wm.resources.RESTMsgBundle"), "166.38", basePath.substring(1))); 
				}
				/* create alias */ 
				else{
						// Reached only when no alias of that name exists; a failure surfaces as
						// the SwaggerBuilderException from createURLAlias.
						createURLAlias(basePath.substring(1),"rad/" + fullName, pkgName); 
						createAlias= true;
				}
			}
		}
		return createAlias;

	}
	/**
	 * Returns true only when an alias for basePath, minus its first character, exists and targets
	 * a path other than "rad/" + nsName. An empty base path or "/" always gives false.
	 */
	public static boolean aliasWithDifferentNSNameExists(String basePath,String nsName){
		boolean differentEntryExists =false;
		if (StringUtils.isEmpty(basePath) || basePath.equals("/")) {
			return differentEntryExists;
		}
		String alias = basePath.substring(1);
		String urlPath = "rad/" + nsName; 
		/* check if already created alias exists */
		UrlAlias urlAlias = URLAliasAdmin.getAlias(alias);
		if (urlAlias != null) {
			String targetPath = urlAlias.getDefaultTargetUrlPath();
			// if an enity exists with same name DifferentEntryExists is false.
			if (urlPath.equals(targetPath)) return false;
			else differentEntryExists=true;
		}
		return differentEntryExists;
	}
	/*
	 * Method for creating  URLAlias using wm.server.httpUrlAlias:addAlias. It
	 * then looks the alias up again and logs whether it was registered.
	 */

	private static void createURLAlias(String alias,String urlPath,String pkgName) throws Exception {
			 IDataMap map = new IDataMap();
			 map.put("alias", alias);//$NON-NLS-1$
			 map.put("urlPath", urlPath);//$NON-NLS-1$
			 map.put("package", pkgName);//$NON-NLS-1$
			try {
				IData output = Service.doInvoke(
						NSName.create("wm.server.httpUrlAlias:addAlias"), map.getIData());//$NON-NLS-1$

				String message = IDataUtil.getString(output.getCursor(),"message");//$NON-NLS-1$
				// Success is judged by looking the alias up again, not by the service output. A
				// missing alias is logged with the returned message and then reported as a failure.
				UrlAlias aliasObj = URLAliasAdmin.getAlias(alias);
				if (aliasObj == null) {
					JournalLogger.logError(
							13,
							166, alias,
							message);
					throw new ServiceException(message);
				} else {
					JournalLogger.logInfo(
							21,
							166, alias);
				}
			} catch (Exception e) {
	
				if (alias != null) {
					JournalLogger.logError(
							13,
							166, alias,
							e.getMessage());
				}
				 // Any failure, including one from the lookup, is logged and then rethrown
				 // wrapped.
				 throw new SwaggerBuilderException(e);
			}

		}

}
