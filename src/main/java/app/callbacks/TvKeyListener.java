/*
 * Handles D-pad presses for TvMyWaveFragment's top bar and moves focus between tabs, content,
 * sports views and the parent guide. Only ACTION_DOWN is acted on. The return value tells the
 * framework whether the key was consumed. Kind 0 covers the row under the tabs and returns false
 * on a null event. Every other kind covers the tab bar and calls event.getAction() without a null
 * check. In both, left always goes to the parent guide and is consumed.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

public final class TvKeyListener implements View.OnKeyListener {

    /**
     * Kind 0 uses the row listener; any other value uses the tab-bar listener.
     */
    public final int kind;

    /**
     * Fragment whose focus helpers each key calls.
     */
    public final TvMyWaveFragment fragment;

    public TvKeyListener(TvMyWaveFragment tvMyWaveFragment,int kind) {
        this.kind = kind;
        this.fragment = tvMyWaveFragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        TvMyWaveFragment tvMyWaveFragment = this.fragment;
                        switch (keyCode) {
                            // Up goes to the active tab's button, down to the create button shown
                            // under the row; with none, down is not consumed.
                            case KeyEvent.KEYCODE_DPAD_UP: {
                                return tvMyWaveFragment.focusCurrentTab();
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                return tvMyWaveFragment.focusEmptyCreateButton();
                            }
                            // Left is consumed even when there is no parent host, in which case
                            // nothing else happens. The host is cast to EpgFragment.
                            case KeyEvent.KEYCODE_DPAD_LEFT: {
                                EpgHost epgHost = tvMyWaveFragment.getParentHost();
                                if (epgHost != null) {
                                    EpgFragment epgFragment = (EpgFragment) epgHost;
                                    epgFragment.handleDpadLeft();
                                }
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                // Consumed only if focus actually moved to the content.
                                return tvMyWaveFragment.focusContent(true, false);
                            }
                        }
                    }
                    // Key-up events and other keys pass through unconsumed.
                    return false;
                }
                return false;
            }
            default: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    TvMyWaveFragment tvMyWaveFragment = this.fragment;
                    switch (keyCode) {
                        // Up is always consumed with no action, so focus cannot leave the tab bar
                        // upward.
                        case KeyEvent.KEYCODE_DPAD_UP: {
                            return true;
                        }
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            // With sports selected, the sports fragment's initial focus is tried,
                            // or else the sports container. Otherwise focus goes to the content.
                            if (tvMyWaveFragment.getSportsSelected()) {
                                TvMyWaveSportsFragment tvMyWaveSportsFragment = tvMyWaveFragment.sportsFragment;
                                if (tvMyWaveSportsFragment != null) {
                                    return tvMyWaveSportsFragment.requestInitialFocus();
                                }
                                View view = tvMyWaveFragment.getSportsContainer();
                                if (view != null) {
                                    if (view.requestFocus()) return true;
                                }
                            } else return tvMyWaveFragment.focusContent(true, false);
                            // Reached when sports is selected but no sports fragment exists and
                            // the container is missing or refuses focus.
                            return false;
                        }
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            EpgHost epgHost = tvMyWaveFragment.getParentHost();
                            if (epgHost != null) {
                                EpgFragment epgFragment = (EpgFragment) epgHost;
                                epgFragment.handleDpadLeft();
                            }
                            return true;
                        }
                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            // Brings the current button into view before focusing it. With no
                            // selection, right is not consumed.
                            Button biscoito = tvMyWaveFragment.currentFocusButton();
                            if (biscoito != null) {
                                tvMyWaveFragment.scrollTabIntoView(biscoito);
                                return biscoito.requestFocus();
                            }
                            return false;
                        }
                    }
                }
                // Key-up events and other keys pass through unconsumed.
                return false;
            }
        }
    }
}
