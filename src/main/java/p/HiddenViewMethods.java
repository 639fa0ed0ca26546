/*
 * The reflective lookup runs once in the class's static initializer; callers read the final field
 * and must check it for null before invoking it.
 */
package p;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Method;

/** View's hidden computeFitSystemWindows(Rect, Rect), looked up once; null where it is missing. */
public final class HiddenViewMethods {
    public static final Method computeFitSystemWindows;

    static {
        Method method = null;
        try {
            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
            if (!method.isAccessible()) {
                // Without this, invoking the hidden method from outside View would throw
                // IllegalAccessException.
                method.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            method = null;
        }
        computeFitSystemWindows = method;
    }

    private HiddenViewMethods() {
    }
}
