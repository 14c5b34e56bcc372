/*
 * Holds docker service URLs per package, with each package's URLs stored as one comma-joined
 * string, and converts the whole set to and from an IData record whose "packages" key holds an
 * array of packageName/dockerServices records. newInstance fills a fresh model from such a record.
 * findPackage looks up an entry by exact name and appends an empty one when none matches, which
 * addService relies on. getServiceUrlList splits every entry's string at commas into one flat
 * array, in list order.
 */
package com.zallador.is.integrationlive.metadata;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Model for docker service urls, grouped by package.
 * Each entry holds a package name and its services as a comma-separated string.
 */
public class DockerServices {
	class DockerServiceEntry {

		private String pkgName;
		private String services;

		public DockerServiceEntry (String pkgName) {
			this.pkgName = pkgName;

			services = "";
		}

		public DockerServiceEntry (IData dockerSvc) {
			IDataMap appMap = new IDataMap (dockerSvc);
			pkgName = appMap.getAsString (PACKAGE_NAME);
			services = appMap.getAsString (DOCKER_SERVICES);
		}

		public void addService(String service) {
			// Adds a comma only when services already has text, so "" plus "a" gives "a" and "a"
			// plus "b" gives "a,b".
			services = services.length() > 0 ? services + "," + service : service;
		}

		public void clearServices() {
			services = "";
		}

		public IData getAsIData() {
			IDataMap appMap = new IDataMap();
			appMap.put(PACKAGE_NAME, pkgName);
			appMap.put(DOCKER_SERVICES, services);

			return appMap.getIData();
		}

		public String getName() {
			return pkgName;
		}

		public String getServices() {
			return services;
		}
	}

	public static final String PACKAGE_NAME = "packageName";
	public static final String DOCKER_SERVICES = "dockerServices";

	private List<DockerServiceEntry> packages = new ArrayList<DockerServiceEntry>();

	public IData getAsIData() {
		IDataMap appMap = new IDataMap();

		List<IData> pkgs = new ArrayList<IData>();

		for (int i=0; i < packages.size(); i++) {
			pkgs.add(packages.get(i).getAsIData());
		}

		appMap.put("packages", pkgs.toArray(new IData[0]));

		return appMap.getIData();
	}

	public static DockerServices newInstance (IData data) {
		return (new DockerServices()).getInstance(data);
	}

	private DockerServices getInstance (IData data) {
		IDataMap map = new IDataMap(data);

		IData[] pkgs = map.getAsIDataArray("packages");

		for (int i=0; i < pkgs.length; i++) {
			DockerServiceEntry entry = new DockerServiceEntry(pkgs[i]);
			addEntry(entry);
		}

		return this;
	}

	public void addEntry(DockerServiceEntry entry) {
		packages.add(entry);
	}

	/*
	 * Returns the service urls of all packages as a flat list
	 */
	public String[] getServiceUrlList() {
		ArrayList<String> list = new ArrayList<String>();

		Iterator itr = packages.iterator();
		while (itr.hasNext()) {
			DockerServiceEntry entry = (DockerServiceEntry)itr.next();
			parseUrls(list, entry.getServices());
		}

		return list.toArray(new String[0]);
	}

	private void parseUrls(ArrayList<String> list, String url) {
		// An empty string adds nothing; StringTokenizer also drops empty tokens, so "a,,b" yields
		// just "a" and "b".
		if (url.length() > 0) {
			StringTokenizer tokens = new StringTokenizer(url, ",");
	    	while (tokens.hasMoreElements()) {
	    		String s = (String)tokens.nextElement();
	    		list.add(s);
	    	}
		}
	}

	/**
	 * Goes through findPackage, so a service for an unknown package first creates that package's
	 * entry.
	 */
	public void addService(String pkg, String service) {
		DockerServiceEntry entry = findPackage(pkg);

		entry.addService(service);
	}

	public DockerServiceEntry findPackage(String pkg) {
		DockerServiceEntry entry = null;

		Iterator itr = packages.iterator();
		while (itr.hasNext()) {
			entry = (DockerServiceEntry)itr.next();
			// On a mismatch entry is reset to null, so a loop that finds no match ends with null
			// and reaches the creation step below.
			if (entry.getName().equals(pkg))
				break;
			else entry = null;
		}

		if (entry == null) {
			// A missing package is added at the end with an empty service string, so the result is
			// never null.
			entry = new DockerServiceEntry(pkg);
			packages.add(entry);
		}

		return entry;

	}
}
