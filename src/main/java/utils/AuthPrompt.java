// Sign-in stand-in: this build has no sign-in service, so the prompt can't sign anyone in; it
// reports failure to the callback at once and shows no UI.
package utils;

import android.app.Activity;

import auth.AuthRetryCallback;

public final class AuthPrompt {

    private AuthPrompt() {
    }

    public static void show(Activity activity, String title, AuthRetryCallback callback) {
        callback.onFailure();
    }
}
