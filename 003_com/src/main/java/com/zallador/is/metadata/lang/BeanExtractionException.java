package com.zallador.is.metadata.lang;

/** A failure while turning an asset into its registry bean. */
public class BeanExtractionException extends APException {

    private static final long serialVersionUID = 1L;
}
