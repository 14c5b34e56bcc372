package odatasample._People;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The CRUD services of the entity type Person of the OData service odatasample:People, over the
 * persons held in memory (Id to Name). The OData endpoint names them by folder and operation.
 */
public final class Person {

    private static final Map<Integer, String> persons = new TreeMap<>();

    static {
        persons.put(1, "Ada");
        persons.put(2, "Grace");
        persons.put(3, "Alan");
    }

    private Person() {
    }

    /** "Person": the persons, or only the one whose Id is in "key"; none when there is no such person. */
    public static void _retrieve(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        try {
            Integer id = keyId(c, false);
            List<IData> out = new ArrayList<>();
            synchronized (persons) {
                for (Map.Entry<Integer, String> p : persons.entrySet()) {
                    if (id == null || id.equals(p.getKey())) {
                        IData person = IDataFactory.create();
                        IDataCursor pc = person.getCursor();
                        IDataUtil.put(pc, "Id", String.valueOf(p.getKey()));
                        IDataUtil.put(pc, "Name", p.getValue());
                        pc.destroy();
                        out.add(person);
                    }
                }
            }
            IDataUtil.put(c, "Person", out.toArray(new IData[0]));
        } finally {
            c.destroy();
        }
    }

    /** Adds the person in "Person"; its Id must be new. */
    public static void _insert(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        try {
            IData person = IDataUtil.getIData(c, "Person");
            Integer id = person == null ? null : toId(field(person, "Id"));
            if (id == null)
                throw new ServiceException("Person has no Id");
            synchronized (persons) {
                if (persons.containsKey(id))
                    throw new ServiceException("Person " + id + " exists already");
                persons.put(id, field(person, "Name"));
            }
        } finally {
            c.destroy();
        }
    }

    /** Sets the Name of the person whose Id is in "key" to that of "Person". */
    public static void _update(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        try {
            Integer id = keyId(c, true);
            IData person = IDataUtil.getIData(c, "Person");
            synchronized (persons) {
                if (!persons.containsKey(id))
                    throw new ServiceException("No person " + id);
                persons.put(id, person == null ? null : field(person, "Name"));
            }
        } finally {
            c.destroy();
        }
    }

    /** Removes the person whose Id is in "key". */
    public static void _delete(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        try {
            Integer id = keyId(c, true);
            synchronized (persons) {
                if (persons.remove(id) == null)
                    throw new ServiceException("No person " + id);
            }
        } finally {
            c.destroy();
        }
    }

    private static Integer keyId(IDataCursor c, boolean required) throws ServiceException {
        IData key = IDataUtil.getIData(c, "key");
        Integer id = key == null ? null : toId(field(key, "Id"));
        if (id == null && required)
            throw new ServiceException("key/Id is missing");
        return id;
    }

    private static String field(IData data, String name) {
        IDataCursor c = data.getCursor();
        Object v = IDataUtil.get(c, name);
        c.destroy();
        return v == null ? null : v.toString();
    }

    private static Integer toId(String s) throws ServiceException {
        if (s == null)
            return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new ServiceException("Id is not an integer: " + s);
        }
    }
}
