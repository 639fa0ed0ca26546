/*
 * Orders items in one of two ways chosen by mode. Mode 0 sorts RecordingEntity values so active
 * statuses come before inactive ones, and any other mode sorts Directory values by lower-cased
 * name.
 */
package app.recording;

import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;

public final class EntryComparator implements Comparator {
    public final int mode;

    public EntryComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (this.mode) {
            case 0: {
                // Inactive maps to 1 and active to 0, so ascending order puts active entries
                // first; two entries in the same group compare as 0 and a stable sort keeps their
                // order.
                int aInactive = !RecordingUtils.isActiveStatus(((RecordingEntity) a).status) ? 1 : 0;
                int bInactive = !RecordingUtils.isActiveStatus(((RecordingEntity) b).status) ? 1 : 0;
                return ComparisonsKt.compareValues(aInactive, bInactive);
            }
            default: {
                // Locale.ROOT keeps the lower-casing independent of the device locale.
                String aValue = ((Directory) a).getName().toLowerCase(Locale.ROOT);
                aValue.getClass();
                String bValue = ((Directory) b).getName().toLowerCase(Locale.ROOT);
                bValue.getClass();
                return ComparisonsKt.compareValues(aValue, bValue);
            }
        }
    }
}
