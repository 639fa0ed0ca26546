package app.content;

import android.app.Application;
import android.content.Context;

public final class AppContextHolder {
    public final Context appContext;

    public AppContextHolder(Application application) {
        this.appContext = application.getApplicationContext();
    }

    /** Returns the trimmed value if it is a decimal number other than zero, else null. */
    public static String normalizePositiveNumber(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        // Leading zeros are kept, so "007" is returned as it is, while "0" and "000" give null.
        // Signs, inner spaces and decimal points are rejected.
        return trimmed.matches("[0-9]*[1-9][0-9]*") ? trimmed : null;
    }

    public AppContextHolder(Context appContext) {
        this.appContext = appContext;
    }
}
