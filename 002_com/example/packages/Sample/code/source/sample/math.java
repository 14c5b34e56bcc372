package sample;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/** The Java services of the folder sample.math. */
public final class math {

    private math() {
    }

    /** Adds the integers num1 and num2 of the pipeline and puts their sum there as "value". */
    public static void addInts(IData pipeline) throws ServiceException {
        IDataCursor c = pipeline.getCursor();
        try {
            long sum = toLong(IDataUtil.get(c, "num1"), "num1") + toLong(IDataUtil.get(c, "num2"), "num2");
            IDataUtil.put(c, "value", Long.toString(sum));
        } finally {
            c.destroy();
        }
    }

    private static long toLong(Object v, String name) throws ServiceException {
        if (v == null)
            throw new ServiceException("Input " + name + " is missing");
        try {
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new ServiceException("Input " + name + " is not an integer: " + v);
        }
    }
}
