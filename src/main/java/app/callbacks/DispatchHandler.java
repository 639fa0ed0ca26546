/*
 * Bundles several unrelated callback roles into one object. As a boolean callback it writes a
 * preference and reloads a settings fragment. As a media3 ListenerSet event it forwards one stored
 * value to an AnalyticsListener, and as Task success and failure listeners it handles access-code
 * verification. The integer type picks the branch in invoke and onFailure, while onResult and
 * onSuccess ignore it, and execute returns null for every type. Since target and argument are
 * untyped and cast per branch, each construction must pair a type with matching objects.
 */
package app.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;

import app.content.AccessCodeVerifier;
import app.content.ActivationError;
import app.content.RevokeDeviceCallback;
import app.content.ValidationCallback;
import app.core.PlaylistCloner;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import app.epg3.ChannelHistoryManager;
import app.results.ErrorCallback;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.TransportContext;
import app.ui.BooleanCallback;
import app.ui3.ButtonClickHandler;
import app.widgets.PendingAction;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

// A single callback class shared by many call sites; "type" selects which behaviour runs.
// Members that only kinds nothing builds reach are set apart in DispatchHandlerUnbuiltKinds.java.
public final class DispatchHandler implements BooleanCallback, ListenerSet.Event,
        SynchronizationGuard.CriticalSection, OnFailureListener, OnSuccessListener {
    /**
     * Read only by invoke, onFailure and execute; onResult and onSuccess behave the same whatever
     * it holds.
     */
    public final int type;
    /**
     * Holds the EventTime for listener events, the MyWaveSettingsFragment for onResult and the
     * AccessCodeVerifier for the task listeners.
     */
    public final Object target;
    /**
     * Holds the event payload, the preference key, the error or validation callback, or the
     * ChannelHistoryManager, depending on which role the instance plays.
     */
    public final Object argument;

    public DispatchHandler(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onResult(boolean enabled) {
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) target;
        // The argument must be the preference key as a String; the boolean written under it is the
        // value this callback receives.
        String key = (String) argument;
        // Editor.apply() updates the in-memory preferences before returning, so reloadSettings
        // already sees the new value even though the disk write is still pending.
        fragment.prefs.edit().putBoolean(key, enabled).apply();
        fragment.reloadSettings();
    }

    @Override
    public Object execute() {
        // No type has a case here, so the critical section returns null for any type.
        switch (type) {
            // kinds nothing builds
            default: return null;
        }
    }

    @Override
    public void invoke(Object o) {
        // Each case casts argument to the payload type of one AnalyticsListener method and calls
        // it with target as the EventTime. A wrong pairing fails with ClassCastException when the
        // event is dispatched to a listener.
        switch (type) {
            case 1:
                ((AnalyticsListener) o).onPlaybackParametersChanged((AnalyticsListener.EventTime) target,
                        (PlaybackParameters) argument);
                return;
            case 2:
                ((AnalyticsListener) o).onTrackSelectionParametersChanged((AnalyticsListener.EventTime) target,
                        (TrackSelectionParameters) argument);
                return;
            case 3:
                ((AnalyticsListener) o).onAvailableCommandsChanged((AnalyticsListener.EventTime) target,
                        (Player.Commands) argument);
                return;
            case 5:
                ((AnalyticsListener) o).onAudioAttributesChanged((AnalyticsListener.EventTime) target,
                        (AudioAttributes) argument);
                return;
            case 6:
                ((AnalyticsListener) o).onMetadata((AnalyticsListener.EventTime) target,
                        (Metadata) argument);
                return;
            case 7:
                ((AnalyticsListener) o).onTracksChanged((AnalyticsListener.EventTime) target,
                        (Tracks) argument);
                return;
            case 8:
                ((AnalyticsListener) o).onDrmKeysLoaded((AnalyticsListener.EventTime) target,
                        (KeyRequestInfo) argument);
                return;
            // Type 9 passes a List to the list form of onCues, while the default branch passes a
            // CueGroup to the other overload, so the argument must match whichever branch the type
            // reaches.
            case 9:
                ((AnalyticsListener) o).onCues((AnalyticsListener.EventTime) target,
                        (List) argument);
                return;
            case 10:
                ((AnalyticsListener) o).onDeviceInfoChanged((AnalyticsListener.EventTime) target,
                        (DeviceInfo) argument);
                return;
            case 11:
                ((AnalyticsListener) o).onVideoSizeChanged((AnalyticsListener.EventTime) target, (VideoSize) argument);
                ((AnalyticsListener) o).onVideoSizeChanged((AnalyticsListener.EventTime) target, ((VideoSize) argument).width,
                        ((VideoSize) argument).height, ((VideoSize) argument).unappliedRotationDegrees, ((VideoSize) argument).pixelWidthHeightRatio);
                return;
            // Any type without its own case, such as 0 or 4, reaches this CueGroup branch.
            default:
                ((AnalyticsListener) o).onCues((AnalyticsListener.EventTime) target,
                        (CueGroup) argument);
                return;
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Type 27 reports through ErrorCallback.onError; every other type treats argument as a
        // ValidationCallback and reports through onResult, and both convert the exception the same
        // way.
        switch (type) {
            case 27:
                {
                    AccessCodeVerifier verifier = (AccessCodeVerifier) target;
                    ErrorCallback callback = (ErrorCallback) argument;
                    PlaylistCloner result = AccessCodeVerifier.toAccessResult(e);
                    // Casting primary to ActivationError means a result whose primary holds
                    // another type throws here, before the callback is reached.
                    Objects.toString((ActivationError) result.primary);
                    callback.onError(result);
                    return;
                }
            default:
                {
                    AccessCodeVerifier verifier = (AccessCodeVerifier) target;
                    ValidationCallback callback = (ValidationCallback) argument;
                    PlaylistCloner result = AccessCodeVerifier.toAccessResult(e);
                    Objects.toString((ActivationError) result.primary);
                    callback.onResult(result);
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object o) {
        AccessCodeVerifier verifier = (AccessCodeVerifier) target;
        ChannelHistoryManager callback = (ChannelHistoryManager) argument;
        // The success value is cast to Map, so the task this listener is attached to must complete
        // with a Map.
        Map map = (Map) o;
        // The map from the previous step is passed unchanged as the callable's payload. The
        // success and failure listeners both report to the same ChannelHistoryManager, and the failure
        // one also receives the function name.
        verifier.functions.getHttpsCallable("revokeManagedDeviceAccess").call(map)
                .addOnSuccessListener(new RevokeDeviceCallback(verifier, callback))
                .addOnFailureListener(new RevokeDeviceCallback(verifier, "revokeManagedDeviceAccess", callback));
    }
}
