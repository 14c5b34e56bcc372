/*
 * Turns a version name into the shared ODataVersion constant.
 */
package com.zallador.is.odata.factory;

public class ODataVersionHelper {

    public static final ODataVersion V2 = new ODataVersion("V2");

    private ODataVersionHelper() {
        // helper class
    }

    /**
     * Matching ignores case, so "v2" and "V2" both give V2; any other name gives null.
     */
    public static ODataVersion toODataVersion(String versionName){
        ODataVersion version = null;
        if(versionName.equalsIgnoreCase(V2.toString())){
            version = V2;
        }
        return version;
    }
}
