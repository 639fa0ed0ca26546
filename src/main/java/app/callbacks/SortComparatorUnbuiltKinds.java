// Kinds of SortComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import android.view.View;

import app.ordering.OrderedItem;
import androidx.core.view.ViewCompat;

import java.util.Comparator;
import java.util.WeakHashMap;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparatorUnbuiltKinds implements Comparator { public final int kind;
   public SortComparatorUnbuiltKinds(int kind) { this.kind=kind; }
   @Override public final int compare(Object o1, Object o2){
      int result = 1;
      switch(kind){
         case 3: return ComparisonsKt.compareValues(((SortableEntry)o1).sortKey, ((SortableEntry)o2).sortKey);
         case 19: {
            View first = (View)o1;
            View second = (View)o2;
            WeakHashMap viewMap = ViewCompat.viewMap;
            float firstZ = ViewCompat.getZ(first);
            float secondZ = ViewCompat.getZ(second);
            // Higher Z sorts first, and equal Z compares as 0.
            if(firstZ>secondZ){
               result = -1;
            } else if(!(firstZ<secondZ)){
               result = 0;
            }
            return result;
         }
         // Any other kind orders OrderedItem ascending by order.
         default: return ((OrderedItem)o1).order-((OrderedItem)o2).order;
      }
}}
