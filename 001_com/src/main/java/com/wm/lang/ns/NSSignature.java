/*
 * Pairs the input and output document types of a service and converts them to and from a record
 * with the keys sig_in and sig_out. Reading accepts each side either as an NSRecord or as the
 * record form of one, and anything else becomes null. Writing always puts both keys, with null for
 * a missing side. The Values methods simply go through the IData ones.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The signature of a service: the document of its input ("sig_in") and of its output
 * ("sig_out").
 */
public class NSSignature implements ValuesCodable, IDataPortable {

    public static final String KEY_SIG_IN = "sig_in";
    public static final String KEY_SIG_OUT = "sig_out";

    private NSRecord input;
    private NSRecord output;

    public NSSignature(NSRecord input, NSRecord output) {
        this.input = input;
        this.output = output;
    }

    /**
     * A signature from its record form; each side is an NSRecord or the record form of one.
     */
    public static NSSignature create(Namespace ns, IData data) {
        if (data == null)
            return null;
        IDataCursor c = data.getCursor();
        Object in = IDataUtil.get(c, KEY_SIG_IN);
        Object out = IDataUtil.get(c, KEY_SIG_OUT);
        // Both values are taken before the cursor is destroyed; the records are built afterwards
        // from those values.
        c.destroy();
        return new NSSignature(record(ns, in), record(ns, out));
    }

    public static NSSignature create(Namespace ns, Values values) {
        return create(ns, (IData) values);
    }

    /**
     * An NSRecord is kept as it is; an IData is built into a record in the given namespace; any
     * other value, null included, gives null.
     */
    private static NSRecord record(Namespace ns, Object o) {
        if (o instanceof NSRecord)
            return (NSRecord) o;
        return o instanceof IData ? NSRecord.createRecord(ns, (IData) o) : null;
    }

    public NSRecord getInput() {
        return input;
    }

    public void setInput(NSRecord input) {
        this.input = input;
    }

    public NSRecord getOutput() {
        return output;
    }

    public void setOutput(NSRecord output) {
        this.output = output;
    }

    public Values getValues() {
        return Values.use(getAsData());
    }

    public void setValues(Values values) {
        setFromData(values);
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // Both keys are inserted even for a null side, so the record always holds sig_in followed
        // by sig_out.
        c.insertAfter(KEY_SIG_IN, input == null ? null : input.getAsData());
        c.insertAfter(KEY_SIG_OUT, output == null ? null : output.getAsData());
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        // The namespace comes from the current input, else from the output, else is null. Both
        // sides are replaced by the new pair, so a key missing from data clears that side.
        NSSignature s = create(input != null ? input.getNamespace() : output != null ? output.getNamespace() : null, data);
        input = s.input;
        output = s.output;
    }
}
