/*
 * Output record that describes a reference data node's identity and the format of its file: its
 * names, package, delimiter, release character, encoding and column list. It implements
 * Validatable as well as Structure. Unlike ReferenceDataNodeIn, it carries a local name but no
 * file path.
 */
package com.zallador.is.admin.rec.referencedata;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Metadata of a reference data node.")
public class ReferenceDataMetadataOut implements Structure, Validatable {
    
    /**
     * name holds only the local part of the node's name, while descriptorName holds the fully
     * qualified form of the same node.
     */
    @ApiField(description = "Local name of the reference data node.")
    public String name;

    @ApiField(description = "Fully qualified name of the reference data node.")
    public String descriptorName;

    @ApiField(description = "Package for the reference data node.")
    public String packageName;

    @ApiField(description = "Description of the reference data node.")
    public String description;
    
    @ApiField(description = "Field separator for column values in the reference data file.")
    public String columnDelimiter;
    
    @ApiField(description = "Text qualifier to read the column values in the reference data file.")
    public String releaseCharacter;
    
    @ApiField(description = "Encoding of the reference data file.")
    public String encodingType;
    
    @ApiField(description = "List of column names in the reference data file.")
    public String[] columnNames;
}
