/*
 * Builds a FieldValue message one field at a time. Every setter calls copyOnWrite and then a
 * static FieldValue method. Overloads that take a builder call build() on it first and store the
 * resulting message. getNestedValue is the only method that reads without copying.
 */
package app.query;

import com.google.protobuf.v2_2;
import com.google.protobuf.w2_2;

public final class ValueBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public final NestedValue getNestedValue() {
        // Reads the current instance, so the result reflects setters already applied through this
        // builder.
        return ((FieldValue) instance).getNestedValue();
    }

    public final void setArrayValue(ArrayBuilder builder) {
        copyOnWrite();
        // The array builder is built at this call, so later changes to that builder do not reach
        // the stored array. This static method takes the array before the message.
        FieldValue.setArrayValue(
                (ArrayValue) builder.build(),
                (FieldValue) instance
        );
    }

    public final void setArrayValue(ArrayValue value) {
        copyOnWrite();
        FieldValue.setArrayValue(value, (FieldValue) instance);
    }

    public final void setBooleanValue(boolean value) {
        copyOnWrite();
        FieldValue.setBooleanValue((FieldValue) instance, value);
    }

    public final void setNullValue(com.google.protobuf.NullValue value) {
        copyOnWrite();
        FieldValue.setNullValue((FieldValue) instance, value);
    }

    public final void setDoubleValue(double value) {
        copyOnWrite();
        FieldValue.setDoubleValue((FieldValue) instance, value);
    }

    public final void setTimestampValue(model.TimestampValueBuilder builder) {
        copyOnWrite();
        FieldValue.setTimestampValue(
                (FieldValue) instance,
                (model.TimestampValue) builder.build()
        );
    }

    public final void setIntegerValue(long value) {
        copyOnWrite();
        FieldValue.setIntegerValue((FieldValue) instance, value);
    }

    /**
     * Follows the same build-then-store pattern as the array overload, but through the
     * message-first setNestedValue.
     */
    public final void setNestedValueBuilder(NestedValueBuilder builder) {
        copyOnWrite();
        FieldValue.setNestedValue(
                (FieldValue) instance,
                (NestedValue) builder.build()
        );
    }

    public final void setNestedValue(NestedValue value) {
        copyOnWrite();
        FieldValue.setNestedValue((FieldValue) instance, value);
    }

    public final void clearValueType() {
        copyOnWrite();
        FieldValue.clearValueType((FieldValue) instance);
    }

    public final void setReferenceValue(String value) {
        copyOnWrite();
        // Like setStringValue and the ArrayValue setter, this static method takes the value before
        // the message instance.
        FieldValue.setReferenceValue(value, (FieldValue) instance);
    }

    public final void setStringValue(String value) {
        copyOnWrite();
        FieldValue.setStringValue(value, (FieldValue) instance);
    }

    /**
     * The argument is built here and the result is cast before FieldValue stores it as the map
     * value.
     */
    public final void setMapValue(v2_2 builder) {
        copyOnWrite();
        FieldValue.setMapValue(
                (FieldValue) instance,
                (w2_2) builder.build()
        );
    }

    public ValueBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
