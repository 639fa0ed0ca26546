package collect;

import java.util.LinkedHashMap;

/**
 * The backing map of a list-multimap builder: keys keep the order they were first put in.
 */
public final class GroupThemeInfo extends LinkedHashMap<Object, Object> {
    public static GroupThemeInfo create() {
        return new GroupThemeInfo();
    }
}
