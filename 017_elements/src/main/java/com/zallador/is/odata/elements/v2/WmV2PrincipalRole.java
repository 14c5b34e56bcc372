/*
 * Principal role that hands its association end unchanged to the base constructor and adds nothing
 * else.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmPrincipleRole;

public class WmV2PrincipalRole extends WmPrincipleRole {

	protected WmV2PrincipalRole(WmAssociationEnd principalEnd) {
		super(principalEnd);

	}

}
