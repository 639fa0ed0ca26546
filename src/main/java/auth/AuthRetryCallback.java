// Sign-in stand-in: the result of a sign-in prompt for the custom-group screen (kind 22). On
// success the waiting action runs, on failure its fallback; either way the prompt is over.
package auth;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.jvm.functions.Function0;

public final class AuthRetryCallback {

    private final CustomGroupManagementActivity activity;
    private final Function0<?> action;
    private final Function0<?> fallback;
    private final int kind;

    public AuthRetryCallback(CustomGroupManagementActivity activity, Function0<?> action,
            Function0<?> fallback, int kind) {
        this.activity = activity;
        this.action = action;
        this.fallback = fallback;
        this.kind = kind;
    }

    public void onSuccess() {
        activity.setAuthPromptShowing(false);
        action.invoke();
    }

    public void onFailure() {
        activity.setAuthPromptShowing(false);
        fallback.invoke();
    }
}
