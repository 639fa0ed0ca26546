/*
 * Selection callback for the program guide's filter menus. Kind 0 changes the part of the day and
 * scrolls to now; any other kind changes the day and reloads the guide for it. Both update the
 * filter title from the chosen option, and picking the index the menu opened with changes nothing.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public final /* synthetic */ class ProgramFilterListener implements Function1<Integer, Unit> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ int initial;
    public final /* synthetic */ ProgramGuideFragment fragment;
    public final /* synthetic */ View view;
    public final /* synthetic */ List items;

    public /* synthetic */ ProgramFilterListener(int initial, ProgramGuideFragment fragment, View view, List items, int kind) {
        this.kind = kind;
        this.initial = initial;
        this.fragment = fragment;
        this.view = view;
        this.items = items;
    }

    @Override
    public final Unit invoke(Integer obj) {
        switch (kind) {
            case 0: {
                int index = obj;
        if (index == this.initial) return Unit.INSTANCE;
        this.fragment.partOfDayIndex = index;

        TextView textView = this.view.findViewById(R.id.programguide_filter_title);
        // The title is read back through partOfDayIndex, which was just set to index.
        textView.setText(((FilterOption)this.items.get(this.fragment.partOfDayIndex)).getDisplayTitle());

        ProgramGuideFragment.scrollToNow(this.fragment, true, 2);
        return Unit.INSTANCE;
            }
            default: {
                int index = obj;
        if (index == this.initial) return Unit.INSTANCE;
        this.fragment.selectedDayIndex = index;

        TextView textView = this.view.findViewById(R.id.programguide_filter_title);
        textView.setText(((FilterOption)((ArrayList)this.items).get(index)).getDisplayTitle());

        String value = ((FilterOption)((ArrayList)this.items).get(index)).getValue();
        DateTimeFormatter formatter = fragment.timeFormatter;
        // The option's value must match the fragment's timeFormatter. If parsing throws,
        // selectedDayIndex and the title have already changed but the date has not.
        LocalDate date = LocalDate.parse(value, formatter);

        // The anchor date is remembered before currentDate changes and onDateChanged runs.
        fragment.updateScrollAnchor(date);
        // The content is reset, a scroll is marked pending and the jump-to-live control is hidden,
        // all before the new date is stored and announced.
        fragment.onContentReset();
        fragment.scrollPending = true;
        fragment.setJumpToLiveVisible(false);
        fragment.currentDate = date;
        fragment.onDateChanged(date);
        return Unit.INSTANCE;
            }
        }
    }
}
