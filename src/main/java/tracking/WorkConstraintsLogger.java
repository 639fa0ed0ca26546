package tracking;

import kotlin.jvm.functions.Function1;

/**
 * Names a constraint controller by its simple class name, for the list of controllers that hold
 * a work spec back.
 */
public final class WorkConstraintsLogger implements Function1<Object, CharSequence> {
    public static final WorkConstraintsLogger INSTANCE = new WorkConstraintsLogger();

    @Override
    public CharSequence invoke(Object controller) {
        return controller.getClass().getSimpleName();
    }
}
