package com.wm.app.b2b.server.deployer.processors;

import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;

/**
 * The server users as deployable assets; other plug-ins reference the users their assets run as.
 */
public class UsersDeployerImpl {

    /** A run-time reference from the component to the user. */
    public static void addUserReference(ComponentConfig componentConfig, String user) {
        String userComponent = DeployerUtils.formRuntimeComponentName("user", user);
        componentConfig.addReference(userComponent, userComponent, user, "run");
    }
}
