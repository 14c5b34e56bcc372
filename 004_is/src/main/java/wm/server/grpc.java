package wm.server;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSGRPCDescriptor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

/** The server's built-in services of the folder wm.server.grpc. */
public final class grpc {

    private grpc() {
    }

    /** The definition of the gRPC descriptor named by NSName, under GRPCDescriptor. */
    public static void getGRPCDescriptor(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        Object name = IDataUtil.get(c, "NSName");
        NSNode node = name == null ? null : Namespace.current().getNode(NSName.create(name.toString()));
        if (!(node instanceof NSGRPCDescriptor)) {
            c.destroy();
            throw new ServiceException("No gRPC descriptor " + name);
        }
        IDataUtil.put(c, "GRPCDescriptor", node.getAsData());
        c.destroy();
    }
}
