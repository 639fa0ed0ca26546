/*
 * Holds ATTRS, one shared array of five int constants.
 */
package app.epg3;

public abstract class ThemeAttrs {
    public static final int[] ATTRS = {2130969719, 2130969720, 2130969721, 2130969722, 2130969723};
}
