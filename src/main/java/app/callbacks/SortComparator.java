/*
 * A Comparator whose kind field picks one of twenty listed orderings. They cover recordings,
 * RecyclerView and ViewPager internals, views, strings, map entries, pairs, int arrays and
 * subtitle candidates. Each case casts both arguments to the type its kind expects, so a
 * comparator of one kind must sort only that type. Several kinds sort descending by comparing o2
 * before o1. Unlisted kinds, such as 3 and 19, fall to the default, which calls every pair equal
 * and so keeps the input order under a stable sort such as List.sort.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.RecordingEntity;

import app.media.model.OpenSubtitleCandidate;
import androidx.core.view.ViewCompat;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/** Comparator whose ordering is selected by kind. */
public final class SortComparator implements Comparator { public final int kind;
   public SortComparator(int kind) { this.kind=kind; }
   @Override public final int compare(Object o1, Object o2){
      // Starts at 1 and is returned by case 5 when first must sort after second.
      int result = 1;
      switch(kind){
         // Ascending by effectiveStartUtcMillis; compareValues orders null before any non-null
         // value.
         case 0: return ComparisonsKt.compareValues(((RecordingEntity)o1).effectiveStartUtcMillis, ((RecordingEntity)o2).effectiveStartUtcMillis);
         // Descending by completedAt because o2 is compared first, which puts null values last.
         case 1: return ComparisonsKt.compareValues(((RecordingEntity)o2).completedAt, ((RecordingEntity)o1).completedAt);
         case 2: return ComparisonsKt.compareValues(((RecordingEntity)o1).effectiveStartUtcMillis, ((RecordingEntity)o2).effectiveStartUtcMillis);
         case 4: {
            androidx.recyclerview.widget.DiffDiagonal first = (androidx.recyclerview.widget.DiffDiagonal)o1;
            androidx.recyclerview.widget.DiffDiagonal second = (androidx.recyclerview.widget.DiffDiagonal)o2;
            // Ascending by oldStart, using int subtraction, which is exact while the difference
            // fits in an int.
            return first.oldStart-second.oldStart;
         }
         case 5: {
            androidx.recyclerview.widget.PrefetchTask first = (androidx.recyclerview.widget.PrefetchTask)o1;
            androidx.recyclerview.widget.PrefetchTask second = (androidx.recyclerview.widget.PrefetchTask)o2;
            RecyclerView firstView = first.view;
            // Entries whose view is null sort after those with a non-null view.
            if((firstView==null ? 1 : 0)!=(second.view==null ? 1 : 0)){
               // With exactly one null view, a null first returns 1, and a null second falls
               // through to -1.
               if(firstView==null){ return result; }
            } else {
               boolean firstFlag = first.immediate;
               // When the immediate flags match, order by viewVelocity descending, then by distanceToItem ascending; equal ones
               // compare as 0.
               if(firstFlag==second.immediate){
                  // Descending velocity: for velocities 5 (first) and 2 (second), 2-5 = -3, so
                  // first sorts ahead.
                  result = second.viewVelocity-first.viewVelocity;
                  if(result!=0){ return result; }
                  result = first.distanceToItem-second.distanceToItem;
                  if(result!=0){ return result; }
                  return 0;
               }
               // Mismatched flags: the entry with immediate set to true sorts first.
               if(!firstFlag){ return result; }
            }
            // Here -1 puts first earlier: first has a view where second has none, or first is
            // immediate where second is not.
            return -1;
         }
         case 6: {
            androidx.viewpager.widget.PagerItemInfo first = (androidx.viewpager.widget.PagerItemInfo)o1;
            androidx.viewpager.widget.PagerItemInfo second = (androidx.viewpager.widget.PagerItemInfo)o2;
            return first.b-second.b;
         }
         // Orders views by their top edge relative to their parent, top to bottom.
         case 7: return ((View)o1).getTop()-((View)o2).getTop();
         // Longer strings come first; equal lengths compare as 0 and keep their input order under
         // a stable sort.
         case 8: return ComparisonsKt.compareValues(((String)o2).length(), ((String)o1).length());
         case 9: return ComparisonsKt.compareValues(((String)o2).length(), ((String)o1).length());
         // Entries by value, largest first; the values must be mutually Comparable, or the cast or
         // comparison throws.
         case 10: return ComparisonsKt.compareValues((Comparable)((Map.Entry)o2).getValue(), (Comparable)((Map.Entry)o1).getValue());
         case 11: return ComparisonsKt.compareValues((Comparable)((Map.Entry)o2).getValue(), (Comparable)((Map.Entry)o1).getValue());
         case 12: return ComparisonsKt.compareValues((Comparable)((Map.Entry)o2).getValue(), (Comparable)((Map.Entry)o1).getValue());
         case 13: return ComparisonsKt.compareValues((Comparable)((Map.Entry)o2).getValue(), (Comparable)((Map.Entry)o1).getValue());
         // Pairs by second component, largest first.
         case 14: return ComparisonsKt.compareValues((Comparable)((Pair)o2).getSecond(), (Comparable)((Pair)o1).getSecond());
         // Natural ascending order of the elements themselves.
         case 15: return ((Comparable)o1).compareTo((Comparable)o2);
         case 16: {
            String first = (String)o1;
            String second = (String)o2;
            // Shorter strings first, with ties broken alphabetically: "ab" before "ba" before
            // "abc".
            return first.length()==second.length() ? first.compareTo(second) : first.length()-second.length();
         }
         case 17: {
            String first = (String)o1;
            String second = (String)o2;
            int lengthDiff = second.length()-first.length();
            // Longer strings first, with ties broken alphabetically: "abc" before "ab" before
            // "ba".
            return lengthDiff==0 ? first.compareTo(second) : lengthDiff;
         }
         case 18: {
            Map.Entry entry = (Map.Entry)o1;
            // Entries by String key length, longest key first.
            return ((String)((Map.Entry)o2).getKey()).length()-((String)entry.getKey()).length();
         }
         // Ascending by each array's first element; an empty array throws
         // ArrayIndexOutOfBoundsException.
         case 20: return ((int[])o1)[0]-((int[])o2)[0];
         case 21: {
            Integer zero = 0;
            Integer secondVotes = ((OpenSubtitleCandidate)o2).getVotes();
            // A null vote count is treated as 0, so candidates sort by votes, highest first, and
            // those without votes rank with zero-vote ones.
            Integer secondValue = secondVotes==null ? zero : secondVotes;
            Integer firstVotes = ((OpenSubtitleCandidate)o1).getVotes();
            return ComparisonsKt.compareValues(secondValue, firstVotes!=null ? firstVotes : zero);
         }
         default: return 0; // kinds nothing builds
      }
}}
