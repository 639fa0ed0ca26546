/*
 * Handles a click on the EpgFragment reminder dialog; the dialog and which arguments are ignored,
 * so every button behaves the same. A null onBeforeClick counts as approval. Otherwise its Boolean
 * result decides whether to proceed. When approved, it launches ReminderRemoveAction on the
 * fragment's lifecycle scope with the IO dispatcher, passing the gate and every captured value
 * unchanged.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.ReminderEntity;

import kotlin.jvm.functions.Function0;

/**
 * Click del diálogo de recordatorios de EpgFragment: si {@code onBeforeClick} lo permite, lanza
 * {@link ReminderRemoveAction} en el scope del fragment.
 */
public final class ReminderClickListener implements DialogInterface.OnClickListener {
    public final Function0 onBeforeClick;
    public final EpgFragment fragment;
    public final ReminderEntity reminder;
    public final ReminderEntity replacementReminder;
    public final Context context;
    public final long startTime;
    public final long endTime;

    public ReminderClickListener(Function0 onBeforeClick, EpgFragment fragment, ReminderEntity reminder, ReminderEntity replacementReminder, Context context, long startTime, long endTime) {
        this.onBeforeClick = onBeforeClick;
        this.fragment = fragment;
        this.reminder = reminder;
        this.replacementReminder = replacementReminder;
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Function0 onBeforeClick = this.onBeforeClick;
        if (onBeforeClick == null || (Boolean) onBeforeClick.invoke()) {
            androidx.lifecycle.LifecycleCoroutineScope scope = kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(this.fragment);
            kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
            // The same onBeforeClick is handed on to the action together with the reminder, the
            // replacement, the context and both times.
            coroutines.CoroutineLauncher.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), new ReminderRemoveAction(onBeforeClick, this.fragment, this.reminder, this.replacementReminder, this.context, this.startTime, this.endTime, null), 2);
        }
    }
}
