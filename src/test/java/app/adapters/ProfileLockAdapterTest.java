package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 12: the security settings' profile lock list (PreferencesFragment builds it with its result handler). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileLockAdapterTest {

    @Test
    public void rowShowsTheLockSetAndOnlyAUserToggleAsksTheHost() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat);
        List<UserEntity> asked = new ArrayList<>();
        ProfileLockAdapter adapter = new ProfileLockAdapter(asked::add);
        UserEntity kid = new UserEntity("Kid", "");
        kid.setUserId(7L);
        adapter.profiles.add(kid);
        adapter.lockedUserIds.add(7L);

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        SwitchCompat lock = row.itemView.findViewById(R.id.switchProfileLock);
        assertTrue(lock.isChecked());
        assertTrue(asked.isEmpty());

        // A click on the row toggles the switch, which hands the profile to the host.
        row.itemView.performClick();
        assertFalse(lock.isChecked());
        assertEquals(List.of(kid), asked);

        // A host that refuses the change leaves the set as it was and rebinds the row: the switch
        // goes back without asking again.
        adapter.onBindViewHolder(row, 0);
        assertTrue(lock.isChecked());
        assertEquals(1, asked.size());
    }
}
