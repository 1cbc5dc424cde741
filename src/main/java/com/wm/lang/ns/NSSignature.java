package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The signature of a service: the record of its input and the record of its output, either of
 * which may be null. A service saves it under "svc_sig" with the records under "sig_in" and
 * "sig_out".
 */
public class NSSignature implements ValuesCodable, IDataPortable, Cloneable {

    public static final String KEY_SIG_IN = "sig_in";
    public static final String KEY_SIG_OUT = "sig_out";

    private NSRecord input;
    private NSRecord output;

    public NSSignature(NSRecord input, NSRecord output) {
        this.input = input;
        this.output = output;
    }

    /** Rebuilds a saved signature; null values give null. */
    public static NSSignature create(Namespace ns, Values values) {
        // Without values there is no signature at all. This is not a signature with two null
        // records.
        if (values == null) {
            return null;
        }
        return new NSSignature(NSRecord.createRecord(ns, values.getValues(KEY_SIG_IN)),
            NSRecord.createRecord(ns, values.getValues(KEY_SIG_OUT)));
    }

    /** Rebuilds a saved signature; null data gives null. */
    public static NSSignature create(Namespace ns, IData data) {
        if (data == null) {
            return null;
        }
        IDataCursor c = data.getCursor();
        IData in = IDataUtil.getIData(c, KEY_SIG_IN);
        IData out = IDataUtil.getIData(c, KEY_SIG_OUT);
        // Both records are already taken out, so the cursor can be released before they are
        // rebuilt.
        c.destroy();
        return new NSSignature(NSRecord.createRecord(ns, in), NSRecord.createRecord(ns, out));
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

    /** A signature with deep copies of both records. */
    public NSSignature deepClone() {
        // Each record is copied, so later edits to one signature's records leave the other
        // signature untouched.
        return new NSSignature(input == null ? null : (NSRecord) input.deepClone(),
            output == null ? null : (NSRecord) output.deepClone());
    }

    /** A signature sharing both records. */
    @Override
    public Object clone() {
        // This is a shallow copy. Both signatures hold the same record objects, so editing a
        // record through one shows in the other.
        return new NSSignature(input, output);
    }

    @Override
    public Values getValues() {
        Values v = new Values();
        // A null record is saved as a null entry under its key rather than being left out.
        v.put(KEY_SIG_IN, input == null ? null : input.getValues());
        v.put(KEY_SIG_OUT, output == null ? null : output.getValues());
        return v;
    }

    /** Replaces both records by those saved in values, in the namespace of the current input. */
    @Override
    public void setValues(Values values) {
        // The namespace comes only from the current input. With no input, both records are rebuilt
        // with a null namespace, even if the output has one.
        NSSignature s = create(input != null ? input.getNamespace() : null, values);
        // Null values give no signature, which clears both records.
        input = s == null ? null : s.input;
        output = s == null ? null : s.output;
    }

    @Override
    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_SIG_IN, input == null ? null : input.getAsData());
        c.insertAfter(KEY_SIG_OUT, output == null ? null : output.getAsData());
        c.destroy();
        return d;
    }

    @Override
    public void setFromData(IData data) {
        // This follows the same rules as setValues: the namespace comes from the current input,
        // and null data clears both records.
        NSSignature s = create(input != null ? input.getNamespace() : null, data);
        input = s == null ? null : s.input;
        output = s == null ? null : s.output;
    }
}
