package com.wm.app.b2b.server.dispatcher;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.UnknownServiceException;
import com.wm.app.b2b.server.dispatcher.wmmessaging.ConnectionAlias;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.zallador.util.IDataMap;

import java.util.ArrayList;
import java.util.List;

/** The server's messaging runtime as other parts of the server see it. */
public final class DispatchFacade {

    private static final RuntimeConfiguration CONFIGURATION = new RuntimeConfiguration();

    private DispatchFacade() {
    }

    /** The messaging runtime's configuration. */
    public static RuntimeConfiguration getRuntimeConfigurationIfNotNull() {
        return CONFIGURATION;
    }

    /** The messaging connection aliases, as the wm.server.messaging services keep them. */
    public static final class RuntimeConfiguration {

        /** The names of the aliases of a type; none when the messaging services are not part of the server. */
        public String[] getConnectionAliasList(ConnectionAlias.TYPE type) throws Exception {
            IData out;
            try {
                out = Service.doInvoke("wm.server.messaging", "getConnectionAliasReport",
                    IDataFactory.create(new Object[][] { { "aliasName", null } }));
            } catch (UnknownServiceException e) {
                return new String[0];
            }
            List<String> names = new ArrayList<>();
            IData[] aliases = new IDataMap(out).getAsIDataArray("aliasDataList");
            for (IData a : aliases == null ? new IData[0] : aliases) {
                IDataMap m = new IDataMap(a);
                if (type != null && type.name().equalsIgnoreCase(m.getAsString("type")))
                    names.add(m.getAsString("aliasName"));
            }
            return names.toArray(new String[0]);
        }
    }
}
