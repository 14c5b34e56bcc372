/*
 * Looks up localized message text by numeric id in the WmGraphQLMsgBundle resource bundle, forming
 * the key as "172." plus the id and passing any format arguments through.
 */
package com.zallador.is.graphql.util;

import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.wm.app.b2b.server.BundleUtil;

import java.util.ResourceBundle;

public class WmGraphQLBundleUtil {
	private static ResourceBundle bundle = BundleUtil.getBundle(WmGraphQLMsgBundle.class.getName());
	
	public static String getMessage(int id, Object... args) {
		if (args == null) {
			return BundleUtil.getString(bundle, "172." + id);
		}
		return BundleUtil.getString(bundle, "172." + id, args);
	}
}
