/*
 * Prints a protobuf lite message as indented text by reflection over its generated methods.
 * appendMessage gathers the class's declared instance methods and picks the list, map and singular
 * fields to show, in alphabetical order of their getter names. It passes each name and value to
 * appendField, which writes a newline, the indentation, the name in snake_case and then the value.
 * appendField recurses through lists, map entries and nested messages, and each nested message
 * calls appendMessage again two spaces deeper. Unknown fields are printed last by the message's
 * own unknown-field set. SPACES is filled once when the class loads and is only read after that.
 */
package com.google.protobuf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class TextPrinter {
    /**
     * One shared run of 80 spaces that appendIndent copies from, instead of appending one space at
     * a time.
     */
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    public static void appendIndent(int indent, StringBuilder buffer) {
        // Copies in chunks of at most 80, so any depth works: an indent of 170 appends 80, 80 and
        // then 10 spaces. A zero or negative indent appends nothing.
        while (indent > 0) {
            int spaceCount = Math.min(80, indent);
            buffer.append(SPACES, 0, spaceCount);
            indent -= spaceCount;
        }
    }

    public static void appendField(StringBuilder buffer, int indent, String displayName, Object value) {
        // Each list element is printed on its own line under the same name, as repeated fields
        // appear in text format; an empty list prints nothing.
        if (value instanceof List) {
            Iterator iterator = ((Iterable) value).iterator();
            while (iterator.hasNext()) {
                appendField(buffer, indent, displayName, iterator.next());
            }
            return;
        }
        if (value instanceof Map) {
            // Each map entry comes back here as a Map.Entry and prints as a block holding a key
            // line and a value line.
            Iterator iterator = ((Map) value).entrySet().iterator();
            while (iterator.hasNext()) {
                appendField(buffer, indent, displayName, (Map.Entry<?, ?>) iterator.next());
            }
            return;
        }
        buffer.append('\n');
        appendIndent(indent, buffer);
        if (!displayName.isEmpty()) {
            // camelCase to snake_case
            StringBuilder buf = new StringBuilder();
            // The first letter is only lowered; each later capital gets an underscore, so
            // "userName" becomes "user_name", "Url" becomes "url" and "URLs" becomes "u_r_ls".
            buf.append(Character.toLowerCase(displayName.charAt(0)));
            for (int i = 1; i < displayName.length(); i++) {
                char ch = displayName.charAt(i);
                if (Character.isUpperCase(ch))
                    buf.append("_");
                buf.append(Character.toLowerCase(ch));
            }
            displayName = buf.toString();
        }
        buffer.append(displayName);
        if (value instanceof String) {
            buffer.append(": \"");
            // A string is encoded as UTF-8, escaped byte by byte, then quoted.
            buffer.append(TextFormatEscaper.escapeBytes(ByteString.copyFromUtf8((String) value)));
            buffer.append('"');
            return;
        }
        if (value instanceof ByteString) {
            buffer.append(": \"");
            buffer.append(TextFormatEscaper.escapeBytes((ByteString) value));
            buffer.append('"');
            return;
        }
        if (value instanceof GeneratedMessageLite) {
            // A nested message opens a brace on the name's line, prints its fields two spaces
            // deeper, and closes at this field's own indent.
            buffer.append(" {");
            appendMessage((GeneratedMessageLite) value, buffer, indent + 2);
            buffer.append("\n");
            appendIndent(indent, buffer);
            buffer.append("}");
            return;
        }
        if (value instanceof Map.Entry) {
            buffer.append(" {");
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
            appendField(buffer, indent + 2, "key", entry.getKey());
            appendField(buffer, indent + 2, "value", entry.getValue());
            buffer.append("\n");
            appendIndent(indent, buffer);
            buffer.append("}");
            return;
        }
        // Anything else prints through StringBuilder.append(Object): numbers, booleans and enums
        // appear bare, and null prints as null.
        buffer.append(": ");
        buffer.append(value);
    }

    public static void appendMessage(GeneratedMessageLite message, StringBuilder buffer, int indent) {
        // Holds setter names of any visibility; a singular getter only counts as a field when a
        // matching setter is here.
        HashSet requiredFields = new HashSet();
        HashMap presenceMarkers = new HashMap();
        // A TreeMap, so fields print in alphabetical order of getter name, not in field-number
        // order.
        TreeMap<String, Method> fieldAccessors = new TreeMap<>();
        Method[] decls = message.getClass().getDeclaredMethods();
        for (Method decl : decls) {
            if (Modifier.isStatic(decl.getModifiers()))
                continue;
            // Names shorter than three characters cannot carry a set, has or get prefix.
            if (decl.getName().length() < 3)
                continue;
            // Setters are recorded before the public and no-argument checks, so private and
            // one-argument setters also count.
            if (decl.getName().startsWith("set")) {
                requiredFields.add(decl.getName());
                continue;
            }
            if (!Modifier.isPublic(decl.getModifiers()))
                continue;
            if (decl.getParameterTypes().length != 0)
                continue;
            // Only public no-argument has and get methods reach this point.
            if (decl.getName().startsWith("has"))
                presenceMarkers.put(decl.getName(), decl);
            else if (decl.getName().startsWith("get"))
                fieldAccessors.put(decl.getName(), decl);
        }
        for (Map.Entry<String, Method> accessorEntry : fieldAccessors.entrySet()) {
            // Drops the get prefix and keeps the capital: getTagsList gives TagsList.
            String fieldName = accessorEntry.getKey().substring(3);
            // Repeated fields: the name ends in List but not OrBuilderList, and the getter returns
            // exactly java.util.List; 4 is the length of "List". These print without needing a
            // setter.
            if (fieldName.endsWith("List") && !fieldName.endsWith("OrBuilderList")
                    && !fieldName.equals("List")) {
                Method getter = accessorEntry.getValue();
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    appendField(buffer, indent,
                            kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(4, 0, fieldName),
                            GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }
            // Map fields: the getter must return exactly java.util.Map, be public and lack
            // @Deprecated; 3 is the length of "Map".
            if (fieldName.endsWith("Map") && !fieldName.equals("Map")) {
                Method mapGetter = accessorEntry.getValue();
                if (mapGetter != null && mapGetter.getReturnType().equals(Map.class)) {
                    if (!mapGetter.isAnnotationPresent(Deprecated.class)) {
                        if (Modifier.isPublic(mapGetter.getModifiers())) {
                            appendField(buffer, indent,
                                    kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(3, 0, fieldName),
                                    GeneratedMessageLite.invokeOrDie(mapGetter, message));
                            continue;
                        }
                    }
                }
            }
            // Every other getter prints only when it has a matching setter, so getFoo needs
            // setFoo.
            if (requiredFields.contains("set".concat(fieldName))) {
                // A "...Bytes" getter that shadows a string getter is skipped.
                if (fieldName.endsWith("Bytes")
                        && fieldAccessors.containsKey(
                                "get".concat(
                                        fieldName.substring(0, fieldName.length() - 5)))) {
                } else {
                    Method getter = accessorEntry.getValue();
                    Method presenceMarker =
                            (Method) presenceMarkers.get("has".concat(fieldName));
                    if (getter != null) {
                        Object fieldValue = GeneratedMessageLite.invokeOrDie(getter, message);
                        boolean shouldDisplay;
                        // Without a has-method, a field prints only when its value differs from
                        // its type's default.
                        if (presenceMarker == null) {
                            boolean isDefaultValue;
                            if (fieldValue instanceof Boolean) {
                                isDefaultValue = !((Boolean) fieldValue).booleanValue();
                            } else if (fieldValue instanceof Integer) {
                                isDefaultValue = (((Integer) fieldValue).intValue() == 0);
                            } else if (fieldValue instanceof Float) {
                                // Raw bits are compared, so 0.0 counts as the default, but -0.0
                                // has its sign bit set and prints.
                                isDefaultValue = (Float.floatToRawIntBits(((Float) fieldValue).floatValue()) == 0);
                            } else if (fieldValue instanceof Double) {
                                isDefaultValue = (Double.doubleToRawLongBits(((Double) fieldValue).doubleValue()) == 0L);
                            } else if (fieldValue instanceof String) {
                                isDefaultValue = fieldValue.equals("");
                            } else if (fieldValue instanceof ByteString) {
                                isDefaultValue = fieldValue.equals(ByteString.EMPTY);
                            } else if (fieldValue instanceof MessageLite) {
                                // A message counts as default only when it is the very default
                                // instance, compared by identity.
                                isDefaultValue = fieldValue
                                        == ((MessageLite) fieldValue).getDefaultInstanceForType();
                            } else {
                                // An enum whose ordinal is 0 counts as unset.
                                isDefaultValue = (fieldValue instanceof java.lang.Enum)
                                        && ((java.lang.Enum) fieldValue).ordinal() == 0;
                            }
                            shouldDisplay = !isDefaultValue;
                        } else {
                            // A has-method decides presence, so a field explicitly set to its
                            // default value still prints.
                            shouldDisplay =
                                    ((Boolean) GeneratedMessageLite.invokeOrDie(
                                            presenceMarker, message))
                                            .booleanValue();
                        }
                        if (shouldDisplay) {
                            appendField(buffer, indent, fieldName, fieldValue);
                        }
                    }
                }
            }
        }
        UnknownFieldSetLite unknownFields = message.unknownFields;
        if (unknownFields != null) {
            // Each unknown field prints under its field number (the tag without its wire type).
            // For example, tag 18 prints as field 2.
            unknownFields.printWithIndent(buffer, indent);
        }
    }
}
