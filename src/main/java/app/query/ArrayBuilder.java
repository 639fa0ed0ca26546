/*
 * Accumulates the fields of an ArrayValue message. Each mutator calls copyOnWrite first, so the
 * builder's own instance is made writable before the static ArrayValue setter changes it. The
 * getters read the current instance directly, without copying.
 */
package app.query;

import java.util.Collections;
import java.util.List;

public final class ArrayBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements ArrayValueOrBuilder {
    @Override
    public final List getValuesList() {
        // Wrapping the list stops callers from editing the instance's values without going through
        // copyOnWrite.
        return Collections.unmodifiableList(((ArrayValue) instance).getValuesList());
    }

    public final void setValuesList(List values) {
        copyOnWrite();
        ArrayValue.setValuesList((ArrayValue) instance, values);
    }

    public final void addValues(FieldValue value) {
        copyOnWrite();
        ArrayValue.addValues((ArrayValue) instance, value);
    }

    public final FieldValue getValuesAt(int index) {
        return ((ArrayValue) instance).getValuesAt(index);
    }

    public final int getValuesCount() {
        return ((ArrayValue) instance).getValuesCount();
    }

    public final void setLimit(int limit) {
        copyOnWrite();
        ArrayValue.setLimit((ArrayValue) instance, limit);
    }

    /**
     * The default instance passed here is the starting point that copyOnWrite copies from.
     */
    public ArrayBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
