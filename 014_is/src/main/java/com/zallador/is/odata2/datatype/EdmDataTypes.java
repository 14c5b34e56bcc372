package com.zallador.is.odata2.datatype;

/**
 * Base for the per-type converters that ODataTypeTransformation builds by class name.
 */
public abstract class EdmDataTypes 
{	
	/**Indicate Abstract transform method throws Exception**/
	public abstract Object transform(String value) throws Exception;
}
