/*
 * Input record for supplying a reference data node: its qualified name, package and description,
 * the format settings used to parse the data file, and the path of that file. It mirrors
 * ReferenceDataMetadataOut without the local name and with filePath added, and it implements
 * Validatable.
 */
package com.zallador.is.admin.rec.referencedata;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A reference data node.")
public class ReferenceDataNodeIn implements Structure, Validatable {
    
    @ApiField(description = "Fully qualified name of the reference data node.")
    public String descriptorName;
    
    @ApiField(description = "Package for the reference data node.")
    public String packageName;
    
    @ApiField(description = "Description of the reference data node.")
    public String description;
    
    /**
     * columnDelimiter, releaseCharacter and encodingType together describe how the file at
     * filePath is split into columns and decoded.
     */
    @ApiField(description = "Field separator for column values in the reference data file.")
    public String columnDelimiter;
    
    @ApiField(description = "Text qualifier to read the column values in the reference data file.")
    public String releaseCharacter;
    
    @ApiField(description = "Encoding of the reference data file.")
    public String encodingType;
    
    @ApiField(description = "List of column names in the reference data file.")
    public String[] columnNames;
    
    @ApiField(description = "Path to the reference data file.")
    public String filePath;
    
}
