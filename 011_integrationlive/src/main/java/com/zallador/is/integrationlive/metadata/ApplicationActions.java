package com.zallador.is.integrationlive.metadata;

/**
 * States the possible actions the platform must take on an application resource given
 * the lifecycle of the application itself.
 */
public enum ApplicationActions {

    /**
     * Adding constants changes values() and any switch over these actions.
     */
    UPLOAD_APP,
    REMOVE_APP
    
}
