/*
 * Supplies app-wide objects built from the sync manager's application context, one kind per
 * instance: 0 gives the database, 1 the premium manager, 2 a time formatter, and any other value a
 * date format.
 */
package app.callbacks;

import android.content.Context;

import account.PremiumManager;

import app.core.AppUtils;
import app.core.TimeFormatUtils;
import app.sync3.SyncManager;

import com.albevo.wave_iptv.AppDatabase;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

public final class ContextValueSupplier implements Function0 {
    public final int kind;
    public final SyncManager owner;

    public ContextValueSupplier(SyncManager syncManager, int i) {
        this.kind = i;
        this.owner = syncManager;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        SyncManager syncManager = this.owner;
        switch (i) {
            case 0:
                return AppDatabase.getInstance((Context) syncManager.appContext);
            case 1:
                return PremiumManager.getInstance((Context) syncManager.appContext);
            case 2:
                String timeFormatPattern = AppUtils.getTimeFormatPattern((Context) syncManager.appContext);
                // The time pattern is paired with the default locale read at call time, so each
                // invoke follows the current locale setting.
                Locale locale = Locale.getDefault();
                locale.getClass();
                return TimeFormatUtils.createFormat(timeFormatPattern, locale);
            default:
                return AppUtils.createDateFormat(2, (Context) syncManager.appContext);
        }
    }
}
