package com.zallador.is.odata.common;

/**
 * Interface that contains constants for EDM data types and property facets
 */
public interface EdmConstants 
{
	int	DATATYPE_INSTANCE			= 1;

	/**
	 * constant key for spec property values
	 */
	String INTERNAL_TYPE = "internalType";
	String CT_CLASS = "ct_class";
	String PACKAGE = "com.zallador.is.odata.datatype";

	/**
	 * constants for ODATA_Properties specific facets
	 */
	String COLLATION   = "collation";
	/**
	 * These facet names serve as lookup keys, so their exact spelling, including MAXLENGHT's
	 * value, must be kept.
	 */
	String CONCURRENCY = "concurrency";
	String MAXLENGHT   = "maxLenght";
	String PRECISION   = "precision";
	String SCALE       = "scale";
	String SRID        = "srid";

	
}
