// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database), which Maven Central
// does not serve. Own code: the value found at a path of the in-memory tree when it was read.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Boolean, Long, Double, HashMap or ArrayList; null when nothing is there. */
    public Object getValue() {
        return Values.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(Values.copy(value));
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getName() + " at key " + key);
    }
}
