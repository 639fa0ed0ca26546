/*
 * One object serves as four kinds of listener for a MyWaveFragment; kind is read only in onSwitch.
 * A selection updates the fragment's selected section and item, cancels a pending request made for
 * another item and, when the hero flags allow, shows the item at once and queues a delayed
 * runnable tagged with a generation token. Visibility changes toggle the back callback and
 * auto-advance. A fragment result for source type 3 parses the item JSON and runs a resume task on
 * the store's worker executor, handing its outcome to a ResultConsumer.
 */
package app.epg3;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.grid.VisibilityListener;
import app.switcher.SwitchListener;
import app.ui.BackgroundTask;
import common.FocusKeeper;
import app.ui.ItemHost;
import app.ui.MediaItem2;
import app.ui.PlaybackResumeTask;
import app.ui.SectionId;
import app.ui.SelectionListener;
import app.ui.StreamKey;
import app.ui.ContentType;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.ui.views.MyWaveVerticalSwitcherView;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;
import com.albevo.wavetvplayer.R;

import integration.IntegrationStore;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

// Callbacks for MyWaveFragment: item selection, switcher actions (kind 5 toggles movies/series,
// other kinds cycle the list source), list visibility changes and fragment results.
public final class MyWaveCallbacks implements SelectionListener, SwitchListener, androidx.fragment.app.FragmentResultListener, VisibilityListener
{

    /**
     * Read only by onSwitch: 5 selects the content type toggle, and every other value cycles the
     * source.
     */
    public final int kind;
    public final MyWaveFragment owner;

    public MyWaveCallbacks(MyWaveFragment owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public void onSelected(SectionId sectionType, int sectionIndex, int itemIndex)
    {
        MyWaveFragment fragment = owner;

        // While the fragment is busy, a selection change updates nothing; focus is sent back to
        // the fragment's focus target if it has one.
        if (fragment.isBusy())
        {
            View result = fragment.findFocusTarget();

            if (result != null)
            {
                result.requestFocus();
            }
        } else
        {
            // A negative section or item index is ignored entirely.
            if ((sectionIndex >= 0) && (itemIndex >= 0))
            {
                FocusKeeper helper = fragment.focusAssist;

                if ((helper != null) && helper.activeTracking)
                {
                    helper.reset();
                }

                fragment.selectedSection = sectionIndex;
                fragment.selectedItemIndex = itemIndex;
                MediaItem2 item = fragment.itemAt(sectionIndex, itemIndex);

                // A pending request is cancelled only when the newly selected item's key differs
                // from pendingItemKey. A null item leaves the request running.
                if ((fragment.pendingRequest != null) && (item != null) && (!item.buildKey().equals(fragment.pendingItemKey)))
                {
                    fragment.cancelPending(false);
                }

                Handler handler = fragment.mainHandler;
                ItemHost heroModel = fragment.features;

                // The hero preview only follows the selection when both flags are set
                if (heroModel.showHero && heroModel.heroFollowsFocus)
                {
                    // The item is looked up again here; a null result returns before the
                    // generation changes or the hero is touched.
                    MediaItem2 selectedItem = fragment.itemAt(sectionIndex, itemIndex);
                    if (selectedItem == null)
                    {
                        return;
                    }

                    String key = selectedItem.buildKey();
                    // Each hero-following selection advances sectionGeneration, for example from 7
                    // to 8, and hands the new token and the item key to the delayed runnable. The
                    // previous runnable is removed from the handler first.
                    long token = fragment.sectionGeneration + 1L;
                    fragment.sectionGeneration = token;
                    Runnable hideTask = fragment.autoHideRunnable;

                    if (hideTask != null)
                    {
                        handler.removeCallbacks(hideTask);
                    }

                    View heroView = fragment.heroContainer;
                    if (heroView != null)
                    {
                        heroView.setVisibility(View.VISIBLE);
                    }

                    ImageView heroImage = fragment.heroBackdrop;
                    if (heroImage != null)
                    {
                        heroImage.setVisibility(View.VISIBLE);
                    }

                    fragment.setHeroHeight(true);
                    fragment.cancelAutoAdvance();
                    fragment.showItem(selectedItem, false);
                    androidx.media3.common.video.TaskRunnable hideRunnable = new androidx.media3.common.video.TaskRunnable(fragment, token, key, 20);
                    fragment.autoHideRunnable = hideRunnable;
                    // The follow-up runs 220 ms later. Because the previous one is removed above,
                    // autoHideRunnable refers to at most one queued runnable posted here.
                    handler.postDelayed(hideRunnable, 220L);
                }
            }
        }
    }

    @Override
    public void onSwitch()
    {
        switch (kind)
        {
        case 5:
            {
                MyWaveFragment fragment = owner;
                if (fragment.viewModel != null)
                {
                    // Both the content-type switcher and the source switcher must exist; the same
                    // local variable is reused to check the second.
                    MyWaveVerticalSwitcherView contentSwitcher = fragment.contentTypeSwitcher;
                    if (contentSwitcher != null)
                    {
                        contentSwitcher = fragment.sourceSwitcher;
                        if (contentSwitcher != null)
                        {
                            if (!fragment.isBusy())
                            {
                                ContentType nextType;
                                // The current type comes from selectedType while an override is
                                // active, otherwise from the view model. MOVIE becomes TV, and any
                                // other value, including TV or null, becomes MOVIE.
                                if (fragment.typeOverrideActive)
                                {
                                    nextType = fragment.selectedType;
                                } else
                                {
                                    nextType = fragment.viewModel.contentType;
                                }

                                ContentType targetType;
                                if (nextType == ContentType.MOVIE) {
                                    targetType = ContentType.TV;
                                }else {
                                    targetType = ContentType.MOVIE;
                                }

                                // Only the content type changes; the current source is passed
                                // through unchanged.
                                int currentSource = fragment.currentSource();
                                int stringRes = targetType == ContentType.MOVIE ? R.string.ui_movies : R.string.ui_series;
                                String label = fragment.getString(stringRes);
                                fragment.contentTypeSwitcher.setValueAnimated(-1, label, true);
                                fragment.setSourceMode(targetType, currentSource);
                            }
                        }
                    }
                }
                return;
            }            
        default:
            {
                MyWaveFragment fragment = owner;
                if (fragment.viewModel != null)
                {
                    MyWaveVerticalSwitcherView sourceSwitcher = fragment.sourceSwitcher;
                    if (sourceSwitcher != null)
                    {
                        if (!fragment.isBusy())
                        {
                            int sourceType;
                            // Any source other than 1 switches to 1, and from 1 the view model's
                            // resolveSourceType decides. If that still gives 1, the
                            // premium-or-connect message is shown instead of switching. Examples:
                            // current 2 gives 1; current 1 with resolveSourceType returning 3
                            // gives 3.
                            if (fragment.currentSource() != 1) {
                                sourceType = 1;
                            } else {
                                sourceType = fragment.viewModel.resolveSourceType();
                            }

                            if ((sourceType == 1) && (fragment.currentSource() == 1))
                            {
                                fragment.showPremiumOrConnectMessage();
                            } else
                            {
                                int labelRes;
                                // Values 2, 3 and 4 each have their own feature label; any other
                                // value uses the default view label.
                                if (sourceType == 3) {
                                    labelRes = R.string.privavia_feature_name;
                                } else if (sourceType == 4) {
                                    labelRes = R.string.simkl_feature_name;
                                } else if (sourceType == 2) {
                                    labelRes = R.string.trakt_feature_name;
                                } else {
                                    labelRes = R.string.ui_my_wave_view_tmdb;
                                }

                                String label = fragment.getString(labelRes);
                                sourceSwitcher = fragment.sourceSwitcher;
                                sourceSwitcher.setValueAnimated(-1, label, true);
                                ContentType displayType;
                                // The content type is kept as it is; only the source changes.
                                if (fragment.typeOverrideActive) {
                                    displayType = fragment.selectedType;
                                } else {
                                    displayType = fragment.viewModel.contentType;
                                }

                                fragment.setSourceMode(displayType, sourceType);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        MyWaveFragment fragment = owner;
        // The back callback is enabled exactly while the list is visible.
        androidx.activity.OnBackPressedCallback exitCallback = fragment.secondBackCallback;
        if (exitCallback != null)
        {
            exitCallback.setEnabled(visible);
        }

        // Becoming visible stops auto-advance. Becoming hidden cancels any pending request and
        // schedules auto-advance.
        if (visible)
        {
            fragment.cancelAutoAdvance();
            return;
        }

        if (fragment.pendingRequest != null)
        {
            fragment.cancelPending(false);
        }

        fragment.scheduleAutoAdvance();
    }

    @Override
    public void onFragmentResult(String resultKey, Bundle resultBundle)
    {
        MyWaveFragment fragment = owner;
        // Only source type 3 handles the result; for any other type the call does nothing.
        int sourceType = fragment.viewModel.resolveSourceType();
        if (sourceType == 3)
        {
            // The view generation, the user id and the stored revision are captured on the calling
            // thread, before the async work, and passed to the ResultConsumer.
            long generation = fragment.viewGeneration;
            long userId = fragment.settings.getActiveUserId();
            long revisionAtSend = IntegrationStore.getRevision(fragment.requireContext(), userId);
            try
            {
                // A missing key defaults to "{}", which parses to an empty object. Malformed JSON
                // throws JSONException, which is swallowed, so no task starts.
                String itemJson = resultBundle.getString("item_json", "{}");
                JSONObject streamKeyJson = new JSONObject(itemJson);
                MyWaveViewModel viewModel = fragment.viewModel;
                ContentType contentType = viewModel.contentType;
                long accountId = viewModel.clock.getActiveUserId();
                long effectiveTime = viewModel.getEffectiveTime();
                ItemHost contextBundle = viewModel.options;
                StreamKey streamKey = viewModel.simklStore.sessionFor(accountId);
                ExecutorService worker = viewModel.simklStore.worker;
                PlaybackResumeTask resumeTask = new PlaybackResumeTask(viewModel.simklStore, streamKey, streamKeyJson, contentType, accountId, effectiveTime, contextBundle);
                // supplyAsync runs the BackgroundTask on the store's worker executor, and
                // whenComplete calls the consumer with either the value or the exception.
                CompletableFuture.supplyAsync(new BackgroundTask(resumeTask, 0), worker).whenComplete(new ResultConsumer(fragment, generation, userId, revisionAtSend, 0));
            } catch (JSONException ignored)
            {

            }
            return;
        }
    }

}
