/*
 * RecyclerView adapter for a row of EPG days. It labels today, yesterday and tomorrow by name and
 * other dates with a localized weekday and date. The adapter tracks the selected date itself:
 * binding marks the matching row selected, clicks go to the EpgPlayerListener, and setSelectedDate
 * rebinds only the two affected rows. Styling is reapplied only when the appearance signature
 * stored on a row differs from the current one.
 */
package app.epg3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.clicks.ActionClickListener;
import app.sports.ItemDiffCallback;

import app.core.NavigatorAppearance;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import app.core.AppUtils;

public final class DaySelectorAdapter extends ListAdapter {
    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(3);
    public final LayoutInflater inflater;
    public final EpgPlayerListener listener;
    public final DateTimeFormatter formatter;
    public LocalDate selectedDate;

    public DaySelectorAdapter(Context context, LocalDate epgDate, EpgPlayerListener listener) {
        super(DIFF_CALLBACK);
        this.inflater = LayoutInflater.from(context);
        this.selectedDate = epgDate;
        this.listener = listener;
        Locale locale = AppUtils.getDateLocale(context);
        // A weekday abbreviation followed by the app's date pattern, both using the app's date
        // locale.
        this.formatter = DateTimeFormatter.ofPattern("EEE " + AppUtils.getDatePattern(2, context), locale);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.day_selector_item, viewGroup, false);
        return new DayViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DayViewHolder holder = (DayViewHolder) viewHolder;
        LocalDate date = (LocalDate) this.getItem(position);
        LocalDate epgDate = selectedDate;
        TextView dayLabel = holder.dayLabel;
        Context context = holder.context;
        // Relative labels are computed against the device's current date on every bind.
        LocalDate now = LocalDate.now();
        dayLabel.setText(date.equals(now) ? context.getString(R.string.today)
                : date.equals(now.minusDays(1L)) ? context.getString(R.string.yesterday)
                : date.equals(now.plusDays(1L)) ? context.getString(R.string.tomorrow)
                : date.format(formatter));
        int signature = NavigatorAppearance.getAppearanceSignature(context);
        Object existingSignature = holder.itemView.getTag(R.id.tag_player_appearance_signature);
        // The signature tag lets recycled rows already styled for the current appearance skip
        // restyling. A missing or non-Integer tag forces restyling.
        if (!(existingSignature instanceof Integer) || ((Integer) existingSignature) != signature) {
            AppUtils.applyScaledTextSize(dayLabel, AppUtils.getTextSizeId(context), 4);
            NavigatorAppearance.applyTextStyleFont(dayLabel);
            // mutate gives this row its own drawable state, so state changes on one row do not
            // spread to others sharing the drawable.
            Drawable drawable = NavigatorAppearance.createSelectorDrawable(8.0F, context).mutate();
            dayLabel.setBackground(drawable);
            holder.itemView.setTag(R.id.tag_player_appearance_signature, signature);
        }
        dayLabel.setSelected(date.equals(epgDate));
        // Listeners are set on every bind because a recycled row may now show a different date.
        holder.itemView.setOnClickListener(new ActionClickListener(listener, date, 6));
        holder.itemView.setOnFocusChangeListener(new ViewFocusEffectListener(0));
    }

    /**
     * Rebinds only the rows of the old and new dates, found in the current list. A date missing from the
     * list gives -1 and is skipped.
     */
    public final void setSelectedDate(LocalDate date) {
        LocalDate oldDate = selectedDate;
        selectedDate = date;
        List currentList = getCurrentList();
        int oldPosition = currentList.indexOf(oldDate);
        int newPosition = currentList.indexOf(selectedDate);
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition != -1) {
            notifyItemChanged(newPosition);
        }
    }
}
