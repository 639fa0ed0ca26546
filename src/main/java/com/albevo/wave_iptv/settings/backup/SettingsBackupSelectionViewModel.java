/*
 * Holds a user's choice of settings sections for a backup, as a ViewModel that outlives
 * configuration changes. availableSectionNames holds the names that may be picked and
 * selectedSectionNames the picked ones, both in insertion order without duplicates. When
 * availableEntries is set, it limits select-all and deselect-all to that menu's sections. Callers
 * fill these public fields directly.
 */
package com.albevo.wave_iptv.settings.backup;

import androidx.lifecycle.ViewModel;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.settings.PrefsMenu;
import app.settings.PrefsSection;

public final class SettingsBackupSelectionViewModel extends ViewModel {

    public PrefsMenu availableEntries;
    public final LinkedHashSet<String> availableSectionNames = new LinkedHashSet();
    public final LinkedHashSet<String> selectedSectionNames = new LinkedHashSet();

    public SettingsBackupSelectionViewModel() {
    }

    /**
     * Counts the menu's sections whose names are in the selected set when the flag is true, or in
     * the available set when it is false; for sections A, B, C with A and C selected, true gives
     * 2. A name repeated in the menu is counted each time.
     */
    public final int getSelectedSectionCount(PrefsMenu menu, boolean onlySelectableSections) {
        int selectedCount = 0;
        Iterator<PrefsSection> iterator = menu.sections.iterator();

        while (iterator.hasNext()) {
            PrefsSection prefSection = iterator.next();
            String name = prefSection.name;
            boolean item;
            if (onlySelectableSections) {
                item = this.selectedSectionNames.contains(name);
            } else {
                item = this.availableSectionNames.contains(name);
            }

            if (item) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    public final void setAllSelected(boolean selected) {
        // With no menu, the selection is rebuilt from scratch: cleared, then filled with every
        // available name when selecting.
        if (this.availableEntries == null) {
            this.selectedSectionNames.clear();
            if (selected) {
                this.selectedSectionNames.addAll(this.availableSectionNames);
            }

        } else {
            // With a menu, only names that are both in it and available are added or removed;
            // selected names outside the menu stay as they were.
            Iterator<PrefsSection> iterator = this.availableEntries.sections.iterator();

            // The outer loop runs once: the inner loop drains the iterator and the method returns.
            while (true) {
                while (iterator.hasNext()) {
                    PrefsSection section = iterator.next();
                    String name = section.name;
                    if (this.availableSectionNames.contains(name)) {
                        if (selected) {
                            this.selectedSectionNames.add(name);
                        } else {
                            this.selectedSectionNames.remove(name);
                        }
                    }
                }

                return;
            }
        }
    }
}
