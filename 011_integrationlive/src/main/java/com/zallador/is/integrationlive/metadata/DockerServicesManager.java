package com.zallador.is.integrationlive.metadata;

import com.zallador.is.integrationlive.ILiveResources;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DockerServicesManager {

	private static final String DOCKER_SERVICES_FILE = "dockerservices.xml";

	/**
	 * Saves the docker service information into file.
	 * @param services
	 * @throws IOException
	 * @throws IntegrationLiveException
	 */
	public static void saveDockerServices(DockerServices services) throws IOException, IntegrationLiveException {
		IDataXMLCoder coder = new IDataXMLCoder();

		File metadataConfigDir = ILiveResources.getDockerConfigDir(true);

		File dockerServicesFile = new File (metadataConfigDir, DOCKER_SERVICES_FILE);

		// Any old file is removed first so the written content replaces it.
		if (dockerServicesFile.exists()) {
			dockerServicesFile.delete();
		}
		dockerServicesFile.createNewFile();

		 coder.writeToFile(dockerServicesFile, services.getAsIData());
	}

	/*
	 * Returns docker services for all custom packages.
	 */
	public static DockerServices getDockerServices() throws IOException {

		// 1. Load persisted docker services
		DockerServices dockerSvcs = loadDockerServices();

		//2. Verify any new custom packages, and adds in it.
		List<String> pkgs = getCustomPackages();

		Iterator itr = pkgs.iterator();
		while (itr.hasNext()) {
			String name = (String)itr.next();

			// The result is ignored; the call adds an empty entry for each custom package not yet
			// saved.
			dockerSvcs.findPackage(name);
		}

		return dockerSvcs;
	}

	/*
	 * Loads persisted docker service urls
	 */
	public static DockerServices loadDockerServices() throws IOException {
		IDataXMLCoder coder = new IDataXMLCoder();

		File metadataConfigDir = ILiveResources.getDockerConfigDir(true);

		File dockerServicesFile = new File (metadataConfigDir, DOCKER_SERVICES_FILE);

		// A missing file means nothing has been saved yet, so an empty model is returned rather
		// than an error.
		if (! dockerServicesFile.exists()) {
			return new DockerServices();
		}

		IData idata = coder.readFromFile(dockerServicesFile);

		return DockerServices.newInstance(idata);
	}

	/*
	 * Get the sorted names of all custom packages (those not starting with "Wm")
	 */

	private static List<String> getCustomPackages() {

		com.wm.app.b2b.server.Package[] packages = PackageManager.getAllPackages();

		List<String> customPackages = new ArrayList<String>();

        for( com.wm.app.b2b.server.Package pkg : packages )
        {
            // The prefix check is case-sensitive, so only names starting exactly with "Wm" are
            // excluded.
            if (! pkg.getName().startsWith("Wm")) {
            	customPackages.add(pkg.getName());
            }
        }

        // Sort the package names
        if (! customPackages.isEmpty())
        	Collections.sort(customPackages);

        return customPackages;
	}
}
