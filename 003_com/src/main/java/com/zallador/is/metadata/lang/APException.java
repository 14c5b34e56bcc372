package com.zallador.is.metadata.lang;

/** A failure while extracting the metadata of assets. */
public class APException extends Exception {

    private static final long serialVersionUID = 1L;
}
