// Kinds 0 and 1 of MappingFunction: nothing in this tree builds them (the builders pass kinds 3 and 5), and they cannot compile here (counting.CounterUpdater exists nowhere); set apart as they are, out of the build.
package app.epg3;

import java.util.function.BiFunction;

import counting.CounterUpdater;

public final class MappingFunctionUnbuiltKinds implements BiFunction {
    public final int kind;
    public final Object target;

    public MappingFunctionUnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((CounterUpdater) this.target).invoke(obj, obj2);
            case 1:
                return ((CounterUpdater) this.target).invoke(obj, obj2);
            default:
                return null;
        }
    }
}
