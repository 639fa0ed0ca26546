/*
 * Key listener for the series details screen whose mode picks the behaviour. Modes 0, 1 and 2
 * drive the spotlight on key down: left and right move it, center or enter opens its dialog, and
 * up scrolls the episode list to the spotlight episode. Any other mode guards the Trakt actions
 * row and the page scroll helper, consuming keys that would move focus past either end of the row
 * or that the helper takes.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

import androidx.recyclerview.widget.RecyclerView;

import app.details.SeriesScrollHelper;

public final class SerieKeyListener implements View.OnKeyListener {
    public final SerieDetailsActivity activity;
    public final int mode;

    public SerieKeyListener(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        final SerieDetailsActivity activity = this.activity;
        switch (this.mode) {
            case 0 -> {
                java.util.regex.Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // Any action other than ACTION_DOWN returns false, so key-up events pass on
                // unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Left maps to -1 and right to +1; when moveSpotlight returns false the
                        // key is not consumed and default focus handling runs.
                        final int direction = (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) ? -1 : 1;
                        final boolean moved = activity.moveSpotlight(direction);
                        return moved;
                    } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // Up is consumed after the scroll, so default focus movement does not
                            // also run.
                            activity.scrollEpisodesTo(activity.spotlightEpisodeIndex);
                            return true;
                        }
                    } else {
                        return activity.showSpotlightDialog();
                    }
                }
                // Keys other than left, right, up, center and enter reach this point and stay
                // unhandled.
                return false;
            }
            case 1 -> {
                java.util.regex.Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Same outcome as mode 0, with the center and enter test made first.
                    if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            final int direction = (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) ? -1 : 1;
                            final boolean moved = activity.moveSpotlight(direction);
                            return moved;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            activity.scrollEpisodesTo(activity.spotlightEpisodeIndex);
                            return true;
                        }
                    } else {
                        return activity.showSpotlightDialog();
                    }
                }
                return false;
            }
            case 2 -> {
                // Same steps and outcome as mode 1.
                java.util.regex.Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            final int direction = (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) ? -1 : 1;
                            final boolean moved = activity.moveSpotlight(direction);
                            return moved;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            activity.scrollEpisodesTo(activity.spotlightEpisodeIndex);
                            return true;
                        }
                    } else {
                        return activity.showSpotlightDialog();
                    }
                }
                return false;
            }
            default -> {
                // Swallow left/right at either end of the list so focus does not leave it
                if (activity.traktActionsRecycler != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
                    RecyclerView.ViewHolder vh = activity.traktActionsRecycler.findContainingViewHolder(v);
                    if (vh != null) {
                        // A position of -1 (RecyclerView.NO_POSITION) means the holder has no
                        // settled position; such events are not swallowed.
                        int adapterPosition = vh.getBindingAdapterPosition();
                        RecyclerView.Adapter adapter = activity.traktActionsRecycler.getAdapter();
                        if (adapterPosition != -1 && adapter != null && adapter.getItemCount() > 0) {
                            // Example: with 5 items, left is swallowed at position 0 and right at
                            // position 4; anywhere else the key goes on to the scroll checks.
                            int targetPosition = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? 0 : adapter.getItemCount() - 1;
                            if (adapterPosition == targetPosition) {
                                return true;
                            }
                        }
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    SeriesScrollHelper helper = activity.scrollManager;
                    // While the helper is active, up and down are consumed outright.
                    if (helper == null || !helper.active || (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)) {
                        // Otherwise only up is taken, and only when scrollY is within 3 of the
                        // helper's target; then the helper is activated for this view with false.
                        // Example: scrollY 100, target 102 consumes; target 110 returns false.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_UP || helper == null || Math.abs(helper.scrollView.getScrollY() - helper.getTargetScrollY()) > 3) {
                            return false;
                        }
                        SeriesScrollHelper helperFallback = activity.scrollManager;
                        if (helperFallback != null) {
                            helperFallback.activate(v, false);
                        }
                        return true;
                    }
                    return true;
                }
                // Key-up events not swallowed at the row ends stay unhandled.
                return false;
            }
        }
    }
}
