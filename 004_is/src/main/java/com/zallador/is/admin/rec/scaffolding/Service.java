/*
 * Plain data record naming a service and the packages it depends on; the annotations supply the
 * API description and mark name as required, and the class is flagged Validatable.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A service that is part of a workflow or a project.")
public class Service implements Structure, Validatable {

    @ApiField(description = "Fully qualified name of the service.", required = true)
    public String name;

    @ApiField(description = "Packages the service depends on.")
    public Package[] packages;
}
