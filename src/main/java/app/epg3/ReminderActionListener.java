/*
 * Handles the three buttons of a reminder dialog shown by EpgFragment. Action 0 starts background
 * work on the reminder, action 1 snoozes it, and any other action dismisses it with the reason
 * "ignored". Every path hides the dialog first and then acts on the one ReminderEntity given at
 * construction.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import app.core.TimeFormatUtils;
import app.sports.EpgBackgroundTask;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.ReminderEntity;

import kotlin.text.Regex;

public final class ReminderActionListener implements View.OnClickListener {
    public final int action;
    public final EpgFragment fragment;
    public final ReminderEntity reminder;

    public ReminderActionListener(EpgFragment fragment, ReminderEntity reminder, int action) {
        this.action = action;
        this.fragment = fragment;
        this.reminder = reminder;
    }

    @Override
    public final void onClick(View v) {
        EpgFragment self = this.fragment;
        switch (this.action) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                self.hideReminderDialog();

                Context context = self.getContext();
                // An application context outlives the fragment, and null is passed when the
                // fragment has no context.
                Context applicationContext = context != null ? context.getApplicationContext() : null;

                androidx.lifecycle.LifecycleCoroutineScope scope = kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(self);
                kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
                // EpgBackgroundTask kind 4 receives the fragment, the reminder and the context,
                // and it runs on the IO dispatcher within the view's lifecycle scope.
                coroutines.CoroutineLauncher.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), new EpgBackgroundTask(self, reminder, applicationContext, null, 4), 2);
                return;
            }
            case 1: {
                Regex regex = EpgFragment.REGEX;
                self.hideReminderDialog();
                long snoozeUntil = EpgFragment.snoozeTargetTime(reminder);
                org.threeten.bp.format.DateTimeFormatter formatter = TimeFormatUtils.formatter;
                // Only a target still in the future is scheduled; e.g. one a minute ahead is
                // scheduled with reason "manual_snooze", while a past or zero target dismisses the
                // reminder with reason "snooze_start_elapsed".
                if (snoozeUntil > System.currentTimeMillis() && snoozeUntil > 0) {
                    self.scheduleReminder(reminder, snoozeUntil, "manual_snooze");
                } else {
                    self.dismissReminder(reminder, "snooze_start_elapsed");
                }
                return;
            }
            default: {
                Regex regex = EpgFragment.REGEX;
                self.hideReminderDialog();
                // Ignoring dismisses the reminder and schedules nothing.
                self.dismissReminder(reminder, "ignored");
                return;
            }
        }
    }
}
