/*
 * Holds a package manifest in memory, backed by one Values property map. setValues adopts a map
 * and decodes the enabled, system, webapp-load, version, ACL, service-list and dependency entries
 * into typed fields. getValues writes those fields back into the same map and returns it, so other
 * keys set through setProperty are carried along. Service lists are stored in the map as keys of
 * nested Values, and dependencies as package-to-version pairs. Dependency strings passed to
 * addDependency and delDependency use the form "package;version".
 */
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.lic.PackageLicenseManager;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Manifest implements ValuesCodable
{
	public static final String
		KEY_STARTUP="startup_services";
	public static final String
		KEY_SHUTDOWN="shutdown_services";
	public static final String
		KEY_REQUIRES="requires";
    public static final String
        KEY_REPLICATE="replication_services";
	public static final String
		KEY_VERSION="version";
	public static final String
		KEY_ENABLED="enabled";
	public static final String
		KEY_LISTACL="listACL";
	public static final String
		KEY_SYSTEM_PKG="system_package";
	public static final String
		KEY_WEBAPP_LOAD="webappLoad";

	public static final String
		_YES="yes";
	public static final String
		_NO="no";
	
	// instance attributes
	private Vector gStartup;
	/**
	 * These lists stay null until the first add or until setValues finds the entry, so their
	 * getters can return null.
	 */
	private Vector gShutdown;
	private Vector gRequires;
    private Vector gReplicate;
	private String gVersion;
	private Hashtable gErrors;
	private Values gPackageProps;
	/**
	 * After the no-arg constructor, gEnabled is true but gWebAppLoad is false, whereas setValues
	 * defaults a missing webapp-load entry to true.
	 */
	private boolean gEnabled=true, gSystemPkg, gWebAppLoad;

	private String gListACL;
	
	/**
	 * Only the property map is created; every list, the version and the ACL start as null.
	 */
	public Manifest()
	{
		gPackageProps = new Values();
	}
	
	public Manifest(Values vals)
	{
		setValues(vals);
	}
	
	
	/**
	 * This is an inner, non-static class, so each Requires needs an enclosing Manifest. Its fields
	 * are public and can be changed after the object is added.
	 */
	public class Requires
	{
		public String pkg;
		public String ver; 
    	    
		public Requires(String pkgname, String version)
		{
		pkg = pkgname;
		ver = version;
		}
		
	    public String getPackage() { return pkg; }
	    public String getVersion() { return ver; }
	    public String toString()   { return pkg + " " + ver; }
	    /**
	     * Gives the "package;version" form that getPkgNVers parses, for example "PkgA;2.0".
	     */
	    public String toPrettyString()   { return pkg + ";" + ver; }
	}
	

	public Object getProperty(String key)
	{
		return gPackageProps.get(key);
	}
	
	public Values getProperties()
	{
		return gPackageProps;
	}
	
	public String getVersion()
	{
		return gVersion;
	}

	public Hashtable getErrors() 
	{
		return gErrors;
	}
	
	public Vector getStartupServices()
	{
		return gStartup;
	}
	
	public Vector getShutdownServices()
	{
		return gShutdown;
	}

	public Vector getReplicationServices()
	{
		return gReplicate;
	}
	
	public Vector getRequires()
	{
		return gRequires;
	}
	
	/**
	 * Returns null rather than an empty array when there are no dependencies.
	 */
	public String[] getRequiresAsStr() 
	{
	   String[] depends = null;
       
	   if((gRequires == null) || (gRequires.size() == 0)) return depends;
	   
	   depends = new String[gRequires.size()];
	   
	   for(int i=0; i < gRequires.size(); i++)
	   {
	   	
	   depends[i] = ((Requires)gRequires.elementAt(i)).toPrettyString(); 
	   }
	   
	   return depends;
	}  	

	public String[] getRequiredPackageNames() 
	{
	   String[] depends = null;
	   
	   if((gRequires == null) || (gRequires.size() == 0)) return depends;

	   depends = new String[gRequires.size()];

	   for(int i=0; i < gRequires.size(); i++)
	   {
	   	
	   depends[i] = ((Requires)gRequires.elementAt(i)).getPackage(); 
	   }

	   return depends;
	}
	
	/**
	 * Splits at the first ';'. For example, "PkgA;2.0" gives "PkgA" or "2.0". "PkgA" with no ';'
	 * gives "PkgA" or the default version "1.*". The input must not be null.
	 */
	private String getPkgNVers(String pkgNversion, boolean which)
	{
		// if which is true then gets pkg
		// else gets version
        int delimit = pkgNversion.indexOf(";");
        
        String pkgVersion;
        
        if (delimit == -1) 
        {  
           delimit = pkgNversion.length();
           pkgVersion = new String("1.*");
        } 
        else
        {
            pkgVersion = pkgNversion.substring(delimit + 1, pkgNversion.length());   
        }
         
		if(!which) return pkgVersion;
		
		String pkgDep = pkgNversion.substring(0, delimit);        
		
		return pkgDep;
	}
	
	
	/**
	 * Both the package and the version must match, ignoring case, and only the first match is
	 * removed. So "PkgA" alone removes only an entry whose version is "1.*". The result is a
	 * status text, not a flag.
	 */
	public String delDependency(String pkgNversion)
	{
	  String pkg = getPkgNVers(pkgNversion,true);
	  String pkgVersion = getPkgNVers(pkgNversion,false);
	  Vector reqs = getRequires();
	  String msg = new String("Could not delete dependency.");
	  
	  if(reqs != null)
	  {
		  for (int i=0; i < reqs.size(); i++)
		  {
		    Requires req = (Requires)reqs.elementAt(i);
		    if ( (req != null) && (pkg.equalsIgnoreCase(req.getPackage()))
			     && (pkgVersion.equalsIgnoreCase(req.getVersion())))
		    {
		       reqs.removeElementAt(i);
			   return new String("Removed dependency");
		    }
		  }  	
			 			    
	  }	
		return msg;
		
	}
	
	/**
	 * statusMsg, when given, is cleared first and then receives one status text.
	 * PackageLicenseManager must accept the pair before any local check. Entries that match on
	 * both package and version, ignoring case, are refused as duplicates.
	 */
	public boolean addDependency(String parentPkg, String pkgNversion, StringBuffer statusMsg)
	{
		String msg = new String("Could not add dependency.");
		
	    String pkg = getPkgNVers(pkgNversion,true);
		String pkgVersion = getPkgNVers(pkgNversion,false);
		Vector reqs;
		if(statusMsg != null) statusMsg.setLength(0);
		// first check to make sure this is a valid new dependency
		if(!PackageLicenseManager.addDependency(parentPkg, pkg))
		{
			if(statusMsg != null) statusMsg.insert(0,msg);
            return false;
		}
		else
		{	
		    reqs = getRequires();
		
		    if(reqs != null)
		    {
		  	    for (int i=0; i < reqs.size(); i++)
			    {
		          Requires req = (Requires)reqs.elementAt(i);
			   
			      // if this is a duplicate dependency do not add it to the vector
			      if ( (req != null) && (pkg.equalsIgnoreCase(req.getPackage()))
					   			     && (pkgVersion.equalsIgnoreCase(req.getVersion())))
			         {
					    if(statusMsg != null) statusMsg.insert(0,"Duplicate entries.");
					    return false;
			         }
					
			    }
			}	
		    else
		    {
		       
		         // The first dependency creates the list that getValues will later encode.
		         gRequires = new Vector();
		         reqs = gRequires;   
		    			 
				 if (reqs == null) 
		         {
					if(statusMsg != null) statusMsg.insert(0,msg);
		            return false;
		         }	
		    			
		    }
		    	
		  Requires newReq = new Requires(pkg, pkgVersion);
		  reqs.addElement(newReq);
		  if(statusMsg != null) statusMsg.insert(0,"Added dependency.");
		}
		return true;
					
	}
	
	public boolean isEnabled()
	{
		return gEnabled;
	}
	
	public boolean isSystemPkg()
	{
		return gSystemPkg;
	}
	
	public boolean isWebAppLoad() {
		return gWebAppLoad;
	}	
	
	public void setVersion(String version)
	{
		gVersion = version;
	}

	/**
	 * A value starting with "<" is stored as null, so getBrowseAcl then returns
	 * ACLManager.defaultSystemACL.
	 */
	public void setBrowseAcl(String browseacl)
	{
		if (browseacl!=null && browseacl.startsWith("<")) browseacl=null;
		gListACL = browseacl;
	}
	
	public String getBrowseAcl()
	{
		if (gListACL==null) return ACLManager.defaultSystemACL;
		return gListACL;
	}
	
	public void setProperty(String key,Object value)
	{
		gPackageProps.put(key, value);
	}
	
	/**
	 * The error table is created on first use, so getErrors returns null until an error is set.
	 */
	public void setError(String key, String text)
	{
		if (gErrors == null) gErrors=new Hashtable();
		gErrors.put(key, text);
	}
	
	public void addStartupService(NSName name)
	{
		if (gStartup == null) gStartup=new Vector();
		// Names are kept as NSName.toString() text, and the remove methods match on that same
		// text.
		gStartup.addElement(name.toString());
	}
	
	public void addShutdownService(NSName name)
	{
		if (gShutdown == null) gShutdown=new Vector();
		gShutdown.addElement(name.toString());
	}

    public void addReplicationService(NSName name)
    {
       if (gReplicate == null) gReplicate = new Vector();
       gReplicate.addElement(name.toString());
    }
	
	public void removeStartupService(NSName name)
	{
		if (gStartup != null) gStartup.removeElement(name.toString());
	}
	
	public void removeShutdownService(NSName name)
	{
		if (gShutdown != null) gShutdown.removeElement(name.toString());
	}

    public void removeReplicationService(NSName name)
    {
       if (gReplicate != null) gReplicate.removeElement(name.toString());
    }
	
	public void setEnabled(boolean b)
	{
		gEnabled=b;
	}
	
	public void setSystemPkg(boolean b)
	{
		gSystemPkg=b;
	}	
	
	public void setWebAppLoad(boolean b)
	{
		gWebAppLoad=b;
	}	
	/*
	 * Instance Marshaling
	 */
	public Values getValues() 
	{
		// Writes into the live backing map and returns it, so a caller holds the same object that
		// later setProperty calls change. Lists that were never set are written as null.
		gPackageProps.put(KEY_ENABLED, gEnabled ? _YES : _NO);
		gPackageProps.put(KEY_SYSTEM_PKG, gSystemPkg ? _YES : _NO);
		gPackageProps.put(KEY_VERSION, gVersion);
		gPackageProps.put(KEY_STARTUP, valuesFromStringVector(gStartup));
		gPackageProps.put(KEY_SHUTDOWN, valuesFromStringVector(gShutdown));
		gPackageProps.put(KEY_REPLICATE, valuesFromStringVector(gReplicate));
		gPackageProps.put(KEY_REQUIRES, valuesFromRequires());
		gPackageProps.put(KEY_LISTACL, gListACL);
		gPackageProps.put(KEY_WEBAPP_LOAD, gWebAppLoad ? _YES : _NO);
		
		return gPackageProps;
	}

	public void setValues(Values vals) 
	{
		// The given map is adopted as it is, not copied; a null map is replaced by an empty one.
		gPackageProps = vals;

		if (gPackageProps == null)
			gPackageProps = new Values();
		
		// Only "yes", in any case, reads as true; a present value such as "true" reads as false,
		// and a missing one takes the default.
		gEnabled = booleanValue(gPackageProps, KEY_ENABLED, true);
		// packages without this entry are not system packages
		gSystemPkg = booleanValue(gPackageProps, KEY_SYSTEM_PKG, false);
		gVersion = (String)gPackageProps.get(KEY_VERSION);
		gListACL = (String)gPackageProps.get(KEY_LISTACL);

		gStartup = vectorFromKeys(gPackageProps, KEY_STARTUP);
		gShutdown = vectorFromKeys(gPackageProps, KEY_SHUTDOWN);
		gRequires = vectorFromRequires(gPackageProps, KEY_REQUIRES);

        gReplicate = vectorFromKeys(gPackageProps, KEY_REPLICATE);
		
		// defaults to true when the entry is missing
		gWebAppLoad = booleanValue(gPackageProps, KEY_WEBAPP_LOAD, true);
	}
	
	/**
	 * Returns null when the entry is absent, so an absent list stays distinct from an empty one.
	 * Order follows the nested map's key enumeration.
	 */
	private Vector vectorFromKeys(Values vals, String key)
	{
		Vector v =null;
		Values tmp = (Values) vals.get(key);
		
		if (tmp != null)
		{
			v = new Vector();
			for(Enumeration en = tmp.keys(); en.hasMoreElements(); )
			v.addElement(en.nextElement());
		}
		
		return v;
	}

	/**
	 * Each key of the nested map is a package name, and its value is the required version.
	 */
	private Vector vectorFromRequires(Values vals, String key)
	{
		Vector v =null;
		Values tmp = (Values) vals.get(key);
		
		if (tmp != null)
		{
			v = new Vector();
			for(Enumeration en = tmp.keys(); en.hasMoreElements(); ) 
			{
				String pkg = (String) en.nextElement();
				String ver = (String) tmp.get(pkg);
				v.addElement(new Requires(pkg,ver));
			}
		}
		
		return v;
	}
	
	private Values valuesFromStringVector(Vector vec)
	{
		Values v =null;
		
		if (vec != null)
		{
			v = new Values();
			// Names become keys with null values, the layout that vectorFromKeys reads back.
			for(int i = 0; i < vec.size(); i++) 
				v.put((String)vec.elementAt(i), null);
		}
		return v;
	}

	private Values valuesFromRequires()
	{
		Values v =null;
		
		if (gRequires != null)
		{
			v = new Values();
			for(int i = 0; i < gRequires.size(); i++) 
			{
				Requires r = (Requires) gRequires.elementAt(i);
				// The package is the key and the version the value, mirroring vectorFromRequires.
				v.put(r.pkg, r.ver);
			}
		}
		return v;
	}
	
	private boolean booleanValue(Values vals, String key, boolean def)
	{
		String val = vals.getString(key);
		
		if (val != null)
			return val.equalsIgnoreCase(_YES);
		return def;
	}
}
