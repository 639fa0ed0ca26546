/*
 * Drives JalmeVanViewModel's validateStep by writing its SavedStateHandle keys (name, step, epg)
 * directly and checking the returned string resource, where 0 means the step may proceed.
 */
package com.albevo.wave_iptv.jalmevan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.lifecycle.SavedStateHandle;
import com.albevo.wavetvplayer.R;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The profile-clone wizard lets a step go on only when the choices that step and the earlier ones need are made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalmeVanViewModelTest {

    @Test
    public void eachStepNeedsANamePlaylistsAndAnEpgChoice() {
        SavedStateHandle state = new SavedStateHandle();
        JalmeVanViewModel wizard = new JalmeVanViewModel(RuntimeEnvironment.getApplication(), state);

        state.set("name", "   ");
        assertEquals(R.string.clone_name_required, wizard.validateStep());
        // An 81-character name is refused the same as a blank one.
        state.set("name", String.join("", Collections.nCopies(81, "a")));
        assertEquals(R.string.clone_name_required, wizard.validateStep());
        state.set("name", " Kids ");
        assertEquals(0, wizard.validateStep());

        // Step 1 requires at least one selected playlist.
        state.set("step", 1);
        assertEquals(R.string.clone_playlist_required, wizard.validateStep());
        wizard.setPlaylistSelected(9L, true);
        wizard.setPlaylistSelected(4L, true);
        // Re-selecting 9 adds no duplicate, and selection order is kept, as the list check shows.
        wizard.setPlaylistSelected(9L, true);
        assertEquals(Arrays.asList(9L, 4L), Arrays.asList(wizard.getSelectedPlaylists().toArray()));
        assertEquals(0, wizard.validateStep());

        state.set("step", 3);
        assertEquals(R.string.clone_epg_required, wizard.validateStep());
        // An epg value of 0 counts as a choice made.
        state.set("epg", 0);
        assertEquals(0, wizard.validateStep());
        // Step 3 still rechecks the playlist step, so clearing the selection fails it again.
        wizard.setPlaylistSelected(9L, false);
        wizard.setPlaylistSelected(4L, false);
        assertEquals(R.string.clone_playlist_required, wizard.validateStep());
    }
}
