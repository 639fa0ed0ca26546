/*
 * Keeps the app alive as a foreground service while a playlist import runs, showing an ongoing
 * low-importance notification. A start intent creates the channel and promotes the service to
 * foreground the first time. Later start intents only repost the notification with the new
 * playlist name. A stop intent removes the notification and ends the service, and a null or
 * unknown intent just stops it. The volatile foregroundStarted flag is the only state kept between
 * calls and chooses which start path runs.
 */
package com.albevo.wave_iptv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.LibraryThrowHelpers;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public class PlaylistImportForegroundService extends Service {

    /**
     * Request code of the content PendingIntent; together with FLAG_UPDATE_CURRENT, each rebuilt
     * notification updates the same pending intent instead of adding another.
     */
    public static final int REQUEST_CODE = 0;

    private final static String CHANNEL_ID = "playlist_import_channel";

    private final static String ACTION_START = "com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND";

    private final static String ACTION_STOP = "com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND";

    private final static String EXTRA_PLAYLIST_NAME = "extra_playlist_name";

    /**
     * Shared by startForeground and notify, so an update replaces the shown notification rather
     * than posting a second one.
     */
    private final static int NOTIFICATION_ID = 16386;

    /**
     * Set after startForeground succeeds and cleared by the stop action; volatile so a write is
     * visible to any thread that later reads it.
     */
    public volatile boolean foregroundStarted = false;

    @Override
    public final IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With nothing to act on, the service stops and START_NOT_STICKY asks the system not to
        // recreate it.
        if (intent == null || intent.getAction() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (ACTION_STOP.equals(action)) {
            // Passing true removes the notification as the service leaves the foreground.
            stopForeground(true);
            stopSelf();
            foregroundStarted = false;
            return START_NOT_STICKY;
        }

        if (!ACTION_START.equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // May be null, in which case buildNotification falls back to the generic text.
        String playlistName = intent.getStringExtra(EXTRA_PLAYLIST_NAME);

        // Channel setup and startForeground run only once; further starts reuse NOTIFICATION_ID so
        // only the text changes.
        if (!foregroundStarted) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.notification_playlist_import_channel_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(getString(R.string.notification_playlist_import_channel_desc));

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = buildNotification(playlistName);
            startForeground(NOTIFICATION_ID, notification);
            foregroundStarted = true;
        } else {
            // update the existing notification with the new playlist name
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID, buildNotification(playlistName));
            }
        }

        return START_NOT_STICKY;
    }

    public final Notification buildNotification(String playlistName) {
        String title = getString(R.string.notification_playlist_import_title);
        // A null, empty or whitespace-only name such as "  " gets the generic text; any other name
        // is formatted into the named text.
        String text = (playlistName != null && !playlistName.trim().isEmpty())
                ? getString(R.string.notification_playlist_import_text_named, playlistName)
                : getString(R.string.notification_playlist_import_text_generic);

        Intent intent = new Intent(this, MainActivity2.class);

        // task stack: the declared parent activities first, then the target intent
        ArrayList<Intent> stack = new ArrayList<>();
        ComponentName target = intent.getComponent();
        // The intent is explicit, so a component is normally already set; resolveActivity only
        // matters for an implicit intent.
        if (target == null) {
            target = intent.resolveActivity(getPackageManager());
        }
        if (target != null) {
            // insertAt stays fixed, so each newly found parent goes in front of the ones before
            // it: for MainActivity2 with parent P whose parent is G, P is added, then G is
            // inserted before it, giving [G, P], and the target appended below yields [G, P,
            // MainActivity2].
            int insertAt = stack.size();
            try {
                for (Intent parent = NavUtils.getParentActivityIntent(this, target); parent != null;
                        parent = NavUtils.getParentActivityIntent(this, parent.getComponent())) {
                    stack.add(insertAt, parent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A declared parent that cannot be found is reported through the helper; if that
                // returns, no notification is built.
                LibraryThrowHelpers.throwBadParentComponent(e);
                return null;
            }
        }
        stack.add(intent);

        if (stack.isEmpty()) {
            ThrowHelper.throwIllegalStateMessage("No intents added to TaskStackBuilder; cannot getPendingIntent");
            return null;
        }

        Intent[] intents = stack.toArray(new Intent[0]);
        // Only the root intent gets the task flags, on a copy, so the launch clears any existing
        // task and places the stack above the home screen.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        // getActivities starts the whole array as a back stack with the last intent on top;
        // FLAG_IMMUTABLE keeps receivers from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivities(
                this,
                REQUEST_CODE,
                intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                null
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.app_logo)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setCategory("service")
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        return builder.build();
    }


}
