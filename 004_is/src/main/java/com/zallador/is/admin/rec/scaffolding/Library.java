/*
 * Record for one library resource listed in a scaffolding file, giving where it comes from, where
 * it goes, and optionally which repository supplies it.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A Library resource included in the Scaffolding file .")
public class Library implements Structure 
{   
    public  @ApiField(description="Source of the Library resource."                                              , required=true ) String     	 source           ;
    public  @ApiField(description="Target of the Library resource."                                              , required=true ) String     	 target           ;
    /**
     * The only field here marked required=false, so it may stay null when no repository is named.
     */
    public  @ApiField(description="Repository of the Library resource."                                          , required=false) String     	 repo             ;
}
