package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.io.IOException;
import java.util.Set;

/**
 * The server's built-in services of the folder wm.server.portAccess: the nodes a port serves
 * (accessMode include), is barred from (exclude), or none of its own (global), over PortManager.
 */
public final class portAccess {

    private portAccess() {
    }

    /** accessMode and nodes of the port of listenerKey. */
    public static void getNodeList(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String key = p.getAsString("listenerKey");
        Set<String> include = PortManager.getNodes(key, true);
        Set<String> exclude = PortManager.getNodes(key, false);
        Set<String> nodes = include != null ? include : exclude;
        p.put("accessMode", include != null ? "include" : exclude != null ? "exclude" : "global");
        p.put("nodes", nodes == null ? new String[0] : nodes.toArray(new String[0]).clone());
    }

    /** Sets accessMode and nodes of the port of listenerKey. */
    public static void setNodeList(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String key = p.getAsString("listenerKey");
        String mode = p.getAsString("accessMode");
        try {
            PortManager.setPortSetting(key, "resourceAccessMode", "global".equals(mode) ? null : mode);
            PortManager.setPortSetting(key, "nodes", p.getAsStringArray("nodes"));
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
