// Kinds of FlagSupplier that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.onboarding.callbacks;

import java.util.function.BooleanSupplier;

public final class FlagSupplierUnbuiltKinds implements BooleanSupplier {

    public final int kind;
    public final Object source;

    public FlagSupplierUnbuiltKinds(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean getAsBoolean() {
        switch(this.kind) {
            case 0: {
                return ((ActionExecutor)this.source).cancelled;
            }
            default:
                return false;
        }
    }
}
