/*
 * Maps stage keys to display names and offers lookup and membership checks; the map is filled once
 * in a static initializer.
 */
package com.zallador.is.integrationlive;

import java.util.HashMap;
import java.util.Map;

public class IntegrationLiveStage {
    public final static String DEFAULT_STAGE = "stage00";
    public final static String DEFAULT_STAGE_DISPLAY = "Default";

    /**
     * Public and mutable, and getStages returns this same HashMap, so any change made through it
     * alters what getDisplayName and isValidStage report for every caller.
     */
    public final static Map<String ,String> stages;
    static {
        stages = new HashMap<>();
        stages.put(DEFAULT_STAGE, DEFAULT_STAGE_DISPLAY);
        stages.put("stage01", "Test");
        stages.put("stage02", "Pre-Live");
        stages.put("stage99", "Live");
    }

    public static Map<String, String> getStages(){
        return stages;
    }

    public static String getDisplayName(String stage ){
        // Returns null for a key that is not in the map, such as "stage03".
        return stages.get(stage);
    }

    public static boolean isValidStage(String stageKey) {
        return stages.containsKey(stageKey);
    }
}
