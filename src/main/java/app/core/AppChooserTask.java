/*
 * Runnable that either opens the storage picker directly (mode 0) or lists file chooser apps in a
 * dialog. For any other mode it does nothing once the context is no longer alive. Otherwise it
 * queries chooser apps and, when a dismiss callback exists, also merges in the query with the
 * opposite hidden flag. It then sorts the list by locale collation and shows the labels, and
 * ItemChoiceListener gets the same sorted list to resolve a choice. An empty list falls back to
 * StoragePickerHelper.showPickerDialog with no app list.
 */
package app.core;

import android.content.Context;

import com.albevo.wavetvplayer.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import app.epg3.CollatorComparator;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

public final class AppChooserTask implements Runnable {
   public final int mode;
   public final Context context;
   public final boolean includeHidden;
   public final Consumer onSelected;
   public final Runnable onDismiss;

   public AppChooserTask(Context context, boolean includeHidden, Consumer onSelected, Runnable onDismiss, int mode) {
      this.mode = mode;
      this.context = context;
      this.includeHidden = includeHidden;
      this.onSelected = onSelected;
      this.onDismiss = onDismiss;
   }

   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         StoragePickerHelper.openPicker(this.context, this.includeHidden, this.onSelected, this.onDismiss);
         return;
      default:
         Context context = this.context;
         if (StoragePickerHelper.isContextAlive(context)) {
            boolean includeHidden = this.includeHidden;
            Runnable onDismiss = this.onDismiss;
            ArrayList apps;
            if (onDismiss != null) {
               // Merge both lists; entries only found in the other list get the flag cleared
               LinkedHashMap byKey = new LinkedHashMap();
               // On duplicate package names within the first query, put keeps the key's first
               // position but stores the later entry. The second query only adds keys that are
               // still absent.
               Iterator iterator = AppUtils.queryFileChooserApps(context, includeHidden, false).iterator();

               while(iterator.hasNext()) {
                  PickerOption entry = (PickerOption)iterator.next();
                  byKey.put(entry.packageName, entry);
               }

               iterator = AppUtils.queryFileChooserApps(context, !includeHidden, false).iterator();

               while(iterator.hasNext()) {
                  PickerOption other = (PickerOption)iterator.next();
                  if (!byKey.containsKey(other.packageName)) {
                     byKey.put(other.packageName, new PickerOption(other.packageName, other.label, other.target, false));
                  }
               }

               apps = new ArrayList(byKey.values());
            } else {
               apps = AppUtils.queryFileChooserApps(context, includeHidden, false);
            }

            Collator collator = Collator.getInstance();
            // Sorting happens after merging, so the map's insertion order never reaches the
            // dialog.
            apps.sort(new CollatorComparator(collator, 2));
            if (apps.isEmpty()) {
               StoragePickerHelper.showPickerDialog(context, includeHidden, null, this.onSelected, onDismiss, false);
            } else {
               CharSequence[] labels = new CharSequence[apps.size()];

               // labels and apps share indices, which lets the item listener map a clicked
               // position back to its PickerOption.
               for(int index = 0; index < apps.size(); ++index) {
                  labels[index] = ((PickerOption)apps.get(index)).label;
               }

               AlertDialog.Builder builder = DialogUtils.createBuilder(context);
               builder.setTitle(R.string.storage_choose_app);
               builder.setItems(labels, new ItemChoiceListener(context, apps, includeHidden, this.onSelected, onDismiss));
               // Cancel has no listener of its own and only dismisses the dialog.
               DialogUtils.buildDialog(builder.setNegativeButton(android.R.string.cancel, null), null).show();
            }
         }
      }
   }
}
