/*
 * Answers a yes-or-no check whose meaning depends on kind. Kinds 0 and 1 pass only while the
 * activity still holds the same ExoPlayer instance, is neither finishing nor released, and still
 * builds the same session key. Any other kind passes only while the scroller's RecyclerView still
 * has the same adapter, is attached, shown and focused, and the extra supplier also returns true.
 * The three payload fields are untyped and cast by kind, so the constructor arguments must match
 * the kind or getAsBoolean throws ClassCastException.
 */
package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import app.expand.LongPressScroller;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.BooleanSupplier;

/**
 * Conditions that stay true while the player session, or the scrolled list, is still the
 * one the check was created for.
 */
public final class ConditionSupplier implements BooleanSupplier {

    /**
     * Chooses the branch: 0 and 1 check a player session, and every other value checks the list.
     */
    public final int kind;
    public final Object owner;

    public final Object target;

    public final Object extra;

    public ConditionSupplier(Object owner, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final boolean getAsBoolean() {
        int kind = this.kind;
        Object owner = this.owner;
        Object target = this.target;
        Object extra = this.extra;
        switch (kind) {
            case 0:
                VideoPlayerActivity activity = (VideoPlayerActivity) owner;
                ExoPlayer exoPlayer = (ExoPlayer) target;
                String sessionKey = (String) extra;
                // All three tests must hold, and they run left to right with short-circuit. A null
                // sessionKey throws NullPointerException once the first two tests pass.
                return activity.player == exoPlayer && !activity.isFinishingOrReleased() && sessionKey.equals(activity.buildSessionKey());
            case 1:
                VideoPlayerActivity activity2 = (VideoPlayerActivity) owner;
                ExoPlayer exoPlayer2 = (ExoPlayer) target;
                String sessionKey2 = (String) extra;
                // Kind 1 applies the same test as kind 0 but in negated form, and it reaches the
                // shared "return true" after the switch through break.
                if (activity2.player != exoPlayer2 || activity2.isFinishingOrReleased() || !sessionKey2.equals(activity2.buildSessionKey())) {
                    return false;
                }
                break;
            default:
                LongPressScroller scroller = (LongPressScroller) owner;
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = (androidx.recyclerview.widget.RecyclerView.Adapter) target;
                BooleanSupplier booleanSupplier = (BooleanSupplier) extra;
                RecyclerView recyclerView = scroller.recyclerView;
                // The extra supplier runs last, so it is evaluated only after every view check has
                // passed.
                return recyclerView.getAdapter() == adapter && recyclerView.isAttachedToWindow() && recyclerView.isShown() && recyclerView.hasWindowFocus() && booleanSupplier.getAsBoolean();
        }
        return true;
    }
}
