package p;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Method;

/** View's hidden computeFitSystemWindows(Rect, Rect), looked up once; null where it is missing. */
public final class b3_2 {
    public static final Method a;

    static {
        Method method = null;
        try {
            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            method = null;
        }
        a = method;
    }

    private b3_2() {
    }
}
