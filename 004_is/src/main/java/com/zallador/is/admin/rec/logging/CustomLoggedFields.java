/*
 * Describes one service input or output field whose value is logged during auditing, by path, data
 * kind and an optional display alias.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Input or output field for which to log data during service auditing.")
public class CustomLoggedFields implements Structure {

    @ApiField(required = true, description = "Complete path to the field. For fields nested in a document list, use [0] after the document list name. For example, myDocumentList[0]/myString addresses a field named myString in a document list named myDocumentList.")
    public String path;
    /**
     * type is limited to five kinds. objectWrapperType is limited to thirteen names and only
     * narrows the two Object kinds; it is not required, so it stays null for the String kinds.
     */
    @ApiField(required = true, description = "Data type for the field.", validValues = {"String", "StringList", "StringTable", "Object", "ObjectList"})
    public String type;
    @ApiField(description = "Java wrapper type for the Object or Object List.", validValues = {"Boolean", "Byte", "Character", "Double", "Float", "Integer", "Long", "Short", "Date", "ByteArray", "BigDecimal", "BigInteger", "XOPObject"})
    public String objectWrapperType;
    @ApiField(description = "Alias to use for the field when it is displayed in Monitor. By default, the name of the field is used.")
    public String alias;
}
