/*
 * Sets the filter, order and value of a Condition message. Each setter calls copyOnWrite first, so
 * the builder writes to its own copy of the instance, and then delegates to Condition's static
 * setter.
 */
package app.query;

public final class QueryBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public final void setFilter(Filter filter) {
        copyOnWrite();
        Condition.setFilter((Condition) instance, filter);
    }

    public final void setOrder(Order order) {
        copyOnWrite();
        Condition.setOrder((Condition) instance, order);
    }

    public final void setValue(FieldValue value) {
        copyOnWrite();
        Condition.setValue((Condition) instance, value);
    }

    public QueryBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
