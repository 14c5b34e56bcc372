// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store.manager;

import com.terracottatech.store.StoreException;
import com.terracottatech.store.Type;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a dataset manager file: a root element holding a clustered element (else the manager is
 * embedded) and dataset elements, each with a name and a key-type (STRING, LONG, INT, DOUBLE,
 * BOOL or CHAR; STRING when absent).
 */
public final class XmlConfiguration {

    private XmlConfiguration() {
    }

    public static DatasetManagerConfiguration parseDatasetManagerConfig(URL url) throws StoreException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(url.toString());
            Map<String, DatasetManagerConfiguration.DatasetInfo<?>> datasets = new LinkedHashMap<>();
            NodeList list = doc.getElementsByTagNameNS("*", "dataset");
            if (list.getLength() == 0)
                list = doc.getElementsByTagName("dataset");
            for (int i = 0; i < list.getLength(); i++) {
                Element ds = (Element) list.item(i);
                datasets.put(ds.getAttribute("name"), new DatasetManagerConfiguration.DatasetInfo<>(keyType(ds.getAttribute("key-type"))));
            }
            boolean clustered = doc.getElementsByTagNameNS("*", "clustered").getLength() > 0
                || doc.getElementsByTagName("clustered").getLength() > 0;
            return new DatasetManagerConfiguration(clustered ? DatasetManagerConfiguration.Type.CLUSTERED
                : DatasetManagerConfiguration.Type.EMBEDDED, datasets);
        } catch (StoreException e) {
            throw e;
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }

    private static Type<?> keyType(String name) throws StoreException {
        switch (name.isEmpty() ? "STRING" : name.toUpperCase()) {
        case "STRING": return Type.forJdkType(String.class);
        case "LONG": return Type.forJdkType(Long.class);
        case "INT": return Type.forJdkType(Integer.class);
        case "DOUBLE": return Type.forJdkType(Double.class);
        case "BOOL": return Type.forJdkType(Boolean.class);
        case "CHAR": return Type.forJdkType(Character.class);
        default: throw new StoreException("Unknown key type " + name);
        }
    }
}
