/*
 * Null-safe check that text contains a non-whitespace character.
 */
package app.player;

public abstract class TextUtil {

    /*
     * 返回字串是否不為空
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
