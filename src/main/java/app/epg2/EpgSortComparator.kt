/*
 * Orders elements for sorting, using one of several comparison schemes picked by the integer
 * helperKind given at construction. Most schemes first ask the receiver comparator and compare a
 * field of the elements themselves only when it returns 0. Passing another EpgSortComparator as
 * the receiver therefore builds a multi-key sort. Both the receiver and the elements are cast with
 * as, so each helperKind must be paired with the receiver and element types its branch expects, or
 * compare throws ClassCastException. The last two schemes do not delegate: one orders toggle-group
 * buttons by state and position, and the other orders resolved activities by label.
 */
package app.epg2

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.ViewGroup
import app.callbacks.DispatchingComparator
import app.media.model.OpenSubtitleCandidate
import app.epg3.ChannelEpgRepository
import app.epg3.ProgramGuideSchedule
import app.epg3.AscendingFieldComparator
import app.epg3.SourceRankedSchedule
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.albevo.wave_iptv.EPGEntity
import java.io.File

/**
 * Составной comparator: вид сравнения выбирается по helperKind.
 * В большинстве вариантов сначала сравнивает receiver (базовый comparator),
 * а при равенстве — дополнительное поле элементов.
 */
class EpgSortComparator(
    val receiver: Any,
    val helperKind: Int
) : Comparator<Any?> {

    /**
     * Each delegating branch returns the receiver's non-zero result unchanged, so its own field is
     * only a tie-break.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        return when (helperKind) {
            // On a tie, a higher downloadCount comes first and a null count is treated as 0. For
            // example, o1=5 and o2=10 gives 10.compareTo(5) > 0, so o1 sorts after o2.
            0 -> {
                val base = (receiver as DispatchingComparator).compare(o1, o2)
                if (base != 0) base else {
                    val c2 = (o2 as OpenSubtitleCandidate).downloadCount ?: 0
                    val c1 = (o1 as OpenSubtitleCandidate).downloadCount ?: 0
                    c2.compareTo(c1)
                }
            }
            // The receiver must itself be an EpgSortComparator, so this tie-break runs after that
            // comparator's whole chain; newDownloadCount is ordered from high to low, with null
            // treated as 0.
            1 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val c2 = (o2 as OpenSubtitleCandidate).newDownloadCount ?: 0
                    val c1 = (o1 as OpenSubtitleCandidate).newDownloadCount ?: 0
                    c2.compareTo(c1)
                }
            }
            // Boolean order puts false before true, and comparing o2 against o1 reverses that, so
            // candidates with trusted == true come first; a null trusted counts as not trusted.
            2 -> {
                val base = (receiver as DispatchingComparator).compare(o1, o2)
                if (base != 0) base else {
                    val t2 = (o2 as OpenSubtitleCandidate).trusted == true
                    val t1 = (o1 as OpenSubtitleCandidate).trusted == true
                    t2.compareTo(t1)
                }
            }
            // A null endTime becomes an empty string, which sorts before any other value in this
            // ascending, case-sensitive text order.
            3 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val e1 = (o1 as EPGEntity).endTime ?: ""
                    val e2 = (o2 as EPGEntity).endTime ?: ""
                    e1.compareTo(e2)
                }
            }
            // On a tie, the entry with the earlier startsAtMillis comes first.
            4 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val s1 = (o1 as SourceRankedSchedule).schedule.startsAtMillis
                    val s2 = (o2 as SourceRankedSchedule).schedule.startsAtMillis
                    s1.compareTo(s2)
                }
            }
            // On a tie, the entry with the smaller schedule id comes first.
            5 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val s1 = (o1 as SourceRankedSchedule).schedule
                    val c2 = (o2 as SourceRankedSchedule).schedule
                    val i1 = s1.id
                    val i2 = c2.id
                    i1.compareTo(i2)
                }
            }
            // This is the same ascending id tie-break, applied to ProgramGuideSchedule elements
            // directly; branches 10 and 13 repeat it exactly.
            6 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val p1 = (o1 as ProgramGuideSchedule)
                    val p2 = (o2 as ProgramGuideSchedule)
                    val id1 = p1.id
                    val id2 = p2.id
                    id1.compareTo(id2)
                }
            }
            // The swapped operands put the later endsAtMillis first; branches 8 and 14 do the same
            // for ProgramGuideSchedule elements.
            7 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val e1To = (o1 as SourceRankedSchedule).schedule.endsAtMillis
                    val e2To = (o2 as SourceRankedSchedule).schedule.endsAtMillis
                    e2To.compareTo(e1To)
                }
            }
            8 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val e1 = (o1 as ProgramGuideSchedule).endsAtMillis
                    val e2 = (o2 as ProgramGuideSchedule).endsAtMillis
                    e2.compareTo(e1)
                }
            }
            // compareValues ranks a null end time before any non-null one and otherwise uses
            // ascending natural order.
            9 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val s1 = o1 as ProgramGuideSchedule
                    val s2 = o2 as ProgramGuideSchedule
                    val e1 = ChannelEpgRepository.getEndTime(s1)
                    val e2 = ChannelEpgRepository.getEndTime(s2)
                    // По естественному порядку (по возрастанию)
                    compareValues(e1, e2)
                }
            }
            10 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val id1 = (o1 as ProgramGuideSchedule).id
                    val id2 = (o2 as ProgramGuideSchedule).id
                    id1.compareTo(id2)
                }
            }
            // File names are compared case-sensitively, so with plain String order an uppercase
            // name such as "B" sorts before a lowercase name such as "a".
            12 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val n1 = (o1 as File).name
                    val n2 = (o2 as File).name
                    n1.compareTo(n2)
                }
            }
            13 -> {
                val base = (receiver as EpgSortComparator).compare(o1, o2)
                if (base != 0) base else {
                    val id1 = (o1 as ProgramGuideSchedule).id
                    val id2 = (o2 as ProgramGuideSchedule).id
                    id1.compareTo(id2)
                }
            }
            14 -> {
                val base = (receiver as AscendingFieldComparator).compare(o1, o2)
                if (base != 0) base else {
                    val e1 = (o1 as ProgramGuideSchedule).endsAtMillis
                    val e2 = (o2 as ProgramGuideSchedule).endsAtMillis
                    e2.compareTo(e1)
                }
            }
            // This branch does not delegate. Unchecked buttons come before checked ones, then
            // unpressed before pressed, and only then does position in the group decide. For
            // example, two unchecked, unpressed buttons at indices 2 and 0 give a positive result,
            // so index 0 comes first.
            15 -> {
                val button1 = o1 as MaterialButton
                val button2 = o2 as MaterialButton
                val group: ViewGroup = receiver as MaterialButtonToggleGroup

                var base = button1.isChecked.compareTo(button2.isChecked)
                if (base == 0) {
                    base = button1.isPressed.compareTo(button2.isPressed)
                    if (base == 0) {
                        base = group.indexOfChild(button1).compareTo(group.indexOfChild(button2))
                    }
                }
                base
            }
            else -> {
                // Any helperKind not matched above, including 11, lands here; it needs a
                // PackageManager receiver and ResolveInfo elements.
                val o1Item = o1 as ResolveInfo
                val o2Item = o2 as ResolveInfo
                val pm = receiver as PackageManager

                val label1: CharSequence? = o1Item.loadLabel(pm)
                val label2: CharSequence? = o2Item.loadLabel(pm)

                // A null label sorts after every non-null label and two null labels tie; otherwise
                // the labels are compared as strings, ignoring case.
                when {
                    label1 == null && label2 == null -> 0
                    label1 == null -> 1
                    label2 == null -> -1
                    else -> label1.toString().compareTo(label2.toString(), ignoreCase = true)
                }
            }
        }
    }
}
