/*
 * Holds two name lists, loaded once from classpath resources when the class loads. One lists
 * services that are metered even inside excluded packages; the other lists packages whose services
 * are excluded. Lookups are exact, case-sensitive list matches. A missing resource or a read error
 * is logged as critical and leaves the list empty or partly filled.
 */
package com.wm.app.b2b.server.util.metering;

import com.wm.util.JournalLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class searches the classpath from the jar of this class for
 * services.cnf and packages.cnf files, then reads in the names included in
 * these files, can be used for quick check if a service is included
 * or a package is excluded.
 *
 */
public class ServiceMeteringExceptionList {
    // Collection containing all the services read from services.cnf
    private static ArrayList<String> services = new ArrayList<String>();
    /**
     * Package names read from packages.cnf; a match means the package is excluded from metering.
     */
    private static ArrayList<String> packages = new ArrayList<String>();

    static {
        // Both lists are filled before any lookup can run, since the lookups are static members of
        // this class.
        initServices();
        initPackages();
    }
    
    public static boolean isIncludeService(String svc) {
        // Linear scan. Each line of the file is stored as read, so blank lines and surrounding
        // spaces are part of the entries.
        return services.contains(svc);
    }
    
    public static boolean isExcludePackage(String pkg) {
        return packages.contains(pkg);
    }
    
    /**
     * Public and appending: calling it again adds every line a second time, which leaves lookup
     * results unchanged.
     */
    public static void initServices() {
        try {
            InputStreamReader excpSvc = null;            
            InputStream stream = 
                ServiceMeteringExceptionList.class.getClassLoader().getResourceAsStream("com/wm/app/b2b/server/util/metering/services.cnf");
            if (stream != null) {
                excpSvc = new InputStreamReader(stream);
            }    
            
            if (excpSvc == null) {
                // The resource is missing, so this logs the problem and keeps the list empty.
                JournalLogger.logCritical(67, 14);
                return;
            }
            
            BufferedReader reader = new BufferedReader(excpSvc);
            String line = null;
            // Lines are decoded with the platform default charset and added untrimmed.
            while ((line = reader.readLine()) != null) {
                services.add(line);
            }

        } catch (Exception e) {
            // An exception part way through keeps the lines that were already added.
            JournalLogger.logCritical(68, 14, e.getLocalizedMessage());
        }        
    }
    
    /**
     * Mirrors initServices for packages.cnf, with the same logging codes and the same failure
     * behaviour.
     */
    public static void initPackages() {
        try {
            InputStreamReader excpSvc = null;            
            InputStream stream = ServiceMeteringExceptionList.class.getClassLoader().getResourceAsStream("com/wm/app/b2b/server/util/metering/packages.cnf");
            if (stream != null) {
                excpSvc = new InputStreamReader(stream);
            }    
            
            if (excpSvc == null) {
                JournalLogger.logCritical(67, 14);
                return;
            }
            
            BufferedReader reader = new BufferedReader(excpSvc);
            String line = null;
            while ((line = reader.readLine()) != null) {
                packages.add(line);
            }

        } catch (Exception e) {
            JournalLogger.logCritical(68, 14, e.getLocalizedMessage());
        }               
    }
}
