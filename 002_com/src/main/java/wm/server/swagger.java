package wm.server;

import com.zallador.is.rest.SwaggerRESTDescriptorGenerator;
import com.zallador.is.rest.swagger.SwaggerFormat;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTDescriptor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

/**
 * The server's built-in services of the folder wm.server.swagger: the Swagger documents of REST API
 * descriptors.
 */
public final class swagger {

    private swagger() {
    }

    /**
     * The Swagger document of the REST API descriptor named by radName, as "swagger". Served over
     * HTTP, it is the response: YAML when the request's query is "yaml", else JSON.
     */
    public static void getSwaggerDoc(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String radName = p.getAsNonEmptyString("radName");
        NSNode node = radName == null ? null : Namespace.current().getNode(radName);
        if (!(node instanceof NSRESTDescriptor))
            throw new ServiceException("No REST API descriptor named " + radName);
        Object protocol = InvokeState.getCurrentState().getProtocolInfoIf();
        boolean yaml = protocol instanceof ProtocolState
            && SwaggerFormat.YAML.getValue().equals(((ProtocolState) protocol).getUrlQuery());
        String doc;
        try {
            doc = new SwaggerRESTDescriptorGenerator((NSRESTDescriptor) node).getRESTDescriptor();
            if (yaml)
                doc = new ObjectMapper(new YAMLFactory()).writeValueAsString(new ObjectMapper().readTree(doc));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        p.put("swagger", doc);
        if (protocol instanceof ProtocolState) {
            HTTPServerUtil.setResponse2(IDataMap.of("responseString", doc,
                "contentType", (yaml ? "application/yaml" : "application/json") + "; charset=UTF-8").getIData(), false);
        }
    }
}
