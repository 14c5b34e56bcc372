package com.wm.app.b2b.server.cache.config;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cache.CacheManagerUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Edits the ehcache configuration files of the server's cache managers (config/Caching/NAME.xml).
 */
public final class EhcacheConfigUtil {

    private EhcacheConfigUtil() {
    }

    /**
     * Sets copyOnRead and copyOnWrite of the cache cacheName in the file of manager cmName. The
     * file is written, and the running manager dropped so that its next use reads it, only when a
     * value changes.
     * @return true when the file was changed; false when it, or the cache in it, does not exist
     */
    public static boolean updateCacheConfigForCopyOnReadWrite(String cmName, String cacheName, boolean copyOnRead,
            boolean copyOnWrite) throws IOException {
        File xml = new File(Server.getResources().getCachingDir(), cmName + ".xml");
        if (!xml.isFile())
            return false;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
            NodeList caches = doc.getElementsByTagName("cache");
            for (int i = 0; i < caches.getLength(); i++) {
                Element cache = (Element) caches.item(i);
                if (!cacheName.equals(cache.getAttribute("name")))
                    continue;
                String read = String.valueOf(copyOnRead), write = String.valueOf(copyOnWrite);
                if (read.equals(cache.getAttribute("copyOnRead")) && write.equals(cache.getAttribute("copyOnWrite")))
                    return false;
                cache.setAttribute("copyOnRead", read);
                cache.setAttribute("copyOnWrite", write);
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.transform(new DOMSource(doc), new StreamResult(xml));
                CacheManagerUtil.removeCacheManager(cmName);
                return true;
            }
            return false;
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
    }
}
