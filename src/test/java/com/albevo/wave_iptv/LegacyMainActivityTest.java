package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 53: the update notification opens the legacy MainActivity; its TV entry says channels were chosen and its
 * films entry opens FilmsActivity. (LoginActivity and LoadingActivity are opened by nothing; AddPlaylistActivity
 * only by the cloud's managed-playlist link, behind the entitlement server.)
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LegacyMainActivityTest {

    @Test
    public void updateNotificationOpensMainMenu() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        Notification notification = service.buildNotification("1/2", 50);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();

        View tv = menu.findViewById(R.id.layout_tv);
        assertTrue(tv.getHeight() > 0);
        tv.performClick();
        ShadowLooper.idleMainLooper();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text);
        assertEquals(app.getString(R.string.toast_channels_selected), toast.getText().toString());

        menu.findViewById(R.id.layout_movies).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
    }
}
