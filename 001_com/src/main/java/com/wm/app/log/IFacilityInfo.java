package com.wm.app.log;

import java.util.ArrayList;

/** What the server log knows of its facilities: each one's logger name and the product codes. */
public interface IFacilityInfo {

    /** The logger name of a facility code, such as "SERVER.ISS.0025". */
    String getLoggerId(int facility);

    /** The product codes whose facilities belong to the server. */
    ArrayList<String> getISProductIDs();

    /** The product codes of the common components. */
    ArrayList<String> getBasisComponentProductIDs();
}
