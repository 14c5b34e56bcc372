package com.zallador.is.dynamicvariables.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps REST attribute names to internal database names for each asset type; only "jdbc" has
 * mappings.
 */
public final class DynamicVariablesAttributeDictionary {
    private static Map<String, Map<String, String>> restToInternalAttributes = new HashMap<String, Map<String, String>>();

    static {
        Map<String, String> jdbcAttributes = new HashMap<String, String>();
        jdbcAttributes.put("driver", "driverAlias");
        jdbcAttributes.put("url", "dbURL");
        jdbcAttributes.put("uid", "userid");

        jdbcAttributes.put("idleMilliseconds", "expireTime");
        jdbcAttributes.put("minConnections", "minConns");
        jdbcAttributes.put("maxConnections", "maxConns");

        jdbcAttributes.put("spyParms", "spyparms");
        jdbcAttributes.put("snoopParms", "snoopparms");
        jdbcAttributes.put("spyEnabled", "spyenabled");
        jdbcAttributes.put("snoopEnabled", "snoopenabled");

        // Maps the REST attribute name to the DB name, e.g. poolThresholdPercentage to poolThreshold.
        jdbcAttributes.put("poolThresholdPercentage", "poolThreshold");

        // apply changes to the parent dictionary
        restToInternalAttributes.put("jdbc", jdbcAttributes);
    }

    /**
     * Resolves asset attribute name from REST parameter name to internal parameter name stored in database
     *
     * @param assetType       asset type
     * @param attributeName   REST parameter name to try to resolve
     *
     * @return resolved attribute name, or attribute name itself if no mapping returned
     */
    public static String resolveAttributeFromRestToInternal(String assetType, String attributeName) {
        // Unknown asset types, and attribute names with no entry, are returned unchanged. Lookups
        // are case-sensitive: ("jdbc", "url") gives "dbURL", but ("jdbc", "URL") gives "URL" and
        // ("ftp", "url") gives "url".
        if (restToInternalAttributes.get(assetType) != null) {
            return restToInternalAttributes.get(assetType).getOrDefault(attributeName, attributeName);
        }

        return attributeName;
    }
}
