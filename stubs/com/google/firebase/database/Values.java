// Part of the stand-in for the Firebase Realtime Database (firebase-database), which Maven
// Central does not serve: how values are stored in the in-memory tree. Not a class of the real
// library. As the real database does, maps come back as HashMap, whole numbers as Long, other
// numbers as Double, and empty maps or nulls are not stored.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {
    }

    /** A stored copy of a written value; null for nothing to store. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings, not " + entry.getKey());
                }
                String key = (String) entry.getKey();
                DatabaseReference.checkKey(key);
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(normalize(element));
            }
            return list.isEmpty() ? null : list;
        }
        throw new DatabaseException("This in-memory database stores String, Boolean, Number, Map"
                + " and List values, not " + value.getClass().getName());
    }

    /** The value at a path, or null. */
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(key);
            } else if (node instanceof List) {
                List<?> list = (List<?>) node;
                int index = indexOf(key);
                node = index >= 0 && index < list.size() ? list.get(index) : null;
            } else {
                return null;
            }
        }
        return node;
    }

    /** Returns the node with the value at path from index replaced; null values remove. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        String key = path.get(index);
        HashMap<String, Object> map;
        if (node instanceof HashMap) {
            map = (HashMap<String, Object>) node;
        } else if (node instanceof List) {
            map = new HashMap<>();
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(Integer.toString(i), list.get(i));
                }
            }
        } else {
            map = new HashMap<>();
        }
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy, so that what a listener is given cannot change the stored tree. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    private static int indexOf(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
