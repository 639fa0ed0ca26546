package com.albevo.wave_iptv.settings.backup;

import static org.junit.Assert.assertEquals;

import app.settings.PrefsCatalog;
import app.settings.PrefsMenu;
import java.util.Arrays;
import java.util.LinkedHashSet;
import org.junit.Test;

/** Backup of settings: "select all" in a menu chooses the sections of that menu the backup holds, and no others. */
public class SettingsBackupSelectionViewModelTest {

    @Test
    public void selectAllActsOnTheShownMenuAndItsAvailableSections() {
        PrefsMenu preferences = PrefsCatalog.MENUS.get(0);
        SettingsBackupSelectionViewModel selection = new SettingsBackupSelectionViewModel();
        selection.availableSectionNames.addAll(PrefsCatalog.sectionNames());
        selection.availableSectionNames.remove("preferences.player");
        selection.selectedSectionNames.add("mywave.order");
        selection.availableEntries = preferences;

        selection.setAllSelected(true);
        int shown = preferences.sections.size() - 1;
        assertEquals(shown, selection.getSelectedSectionCount(preferences, true));
        assertEquals(shown, selection.getSelectedSectionCount(preferences, false));

        selection.setAllSelected(false);
        assertEquals(new LinkedHashSet<>(Arrays.asList("mywave.order")), selection.selectedSectionNames);

        // with no menu shown, select all takes every available section
        selection.availableEntries = null;
        selection.setAllSelected(true);
        assertEquals(selection.availableSectionNames, selection.selectedSectionNames);
    }
}
