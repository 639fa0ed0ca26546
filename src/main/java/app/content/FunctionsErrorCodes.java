/*
 * Builds a lookup from a FirebaseFunctionsException code's ordinal to a case number, so code can
 * branch on error codes with a plain switch.
 */
package app.content;

import com.google.firebase.functions.FirebaseFunctionsException;

public abstract class FunctionsErrorCodes {
    /**
     * Sized to the Code enum at run time. The six listed codes map to 1 through 6, and every other
     * code stays 0.
     */
    public static final int[] $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code = new int[FirebaseFunctionsException.Code.values().length];

    static {
        // Each slot is set inside its own guard, so a constant absent from the enum at run time
        // leaves its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.INVALID_ARGUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.FAILED_PRECONDITION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.PERMISSION_DENIED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.UNAUTHENTICATED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
