/*
 * Receives LiveData updates for a details screen and writes each one into a field of
 * ContentMoreInfoActivity, with mode choosing the payload type and the field. Credits, trailers,
 * recommendations and similar items each call refreshTabContent only when their tab (1, 2, 3 or 4)
 * is selected. A null payload is ignored in every mode except the watchlist flag, where it counts
 * as false.
 */
package app.epg3;

import android.view.View;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.dispatch.ItemEntry;
import app.dispatch.ListPair;
import app.dispatch.NumberPair;
import androidx.lifecycle.Observer;

public final class ContentMoreInfoObserver implements Observer {
    public final int mode;
    public final ContentMoreInfoActivity activity;

    public ContentMoreInfoObserver(ContentMoreInfoActivity contentMoreInfoActivity, int mode) {
        this.mode = mode;
        this.activity = contentMoreInfoActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int mode = this.mode;
        ContentMoreInfoActivity activity = this.activity;
        switch (mode) {
            case 0: {
                ListPair pair = (ListPair) obj;
                if (pair != null) {
                    // merge both lists by key, entries of the first list win
                    LinkedHashMap map = new LinkedHashMap<>();
                    for (ItemEntry entry : (List<ItemEntry>) pair.first) {
                        if (entry != null) {
                            // put replaces an earlier entry that has the same key but keeps that
                            // key's first position, so within the first list the last duplicate
                            // wins.
                            map.put(entry.key, entry);
                        }
                    }
                    for (ItemEntry entry : (List<ItemEntry>) pair.second) {
                        if (entry != null) {
                            // Keys found only in the second list are added after all first-list
                            // keys, in second-list order.
                            map.putIfAbsent(entry.key, entry);
                        }
                    }
                    // The map iterates in insertion order, so the credits follow first appearance
                    // across both lists. A null key is allowed and kept as one entry.
                    activity.creditItems = new ArrayList<>(map.values());
                    if (activity.selectedTab == 1) {
                        activity.refreshTabContent();
                    }
                }
                return;
            }
            case 1: {
                List list = (List) obj;
                if (list != null) {
                    activity.trailerItems = list;
                    if (activity.selectedTab == 2) {
                        activity.refreshTabContent();
                    }
                }
                return;
            }
            case 2: {
                List list = (List) obj;
                if (list != null) {
                    activity.recommendationItems = list;
                    if (activity.selectedTab == 3) {
                        activity.refreshTabContent();
                    }
                }
                return;
            }
            case 3: {
                List list = (List) obj;
                if (list != null) {
                    // Filtering runs only for a positive provider id and a non-empty list;
                    // otherwise the list is stored as received.
                    if (activity.currentProviderId > 0 && !list.isEmpty()) {
                        // leave out the item that is currently shown
                        ArrayList filtered = new ArrayList<>(list.size());
                        for (Object item : list) {
                            if (item instanceof FilmEntity) {
                                FilmEntity filmEntity = (FilmEntity) item;
                                // For films, the provider, content and episode ids are matched
                                // against the type, startTime and endTime fields. All three must
                                // match for the item to be dropped.
                                if (filmEntity.type == activity.currentProviderId && filmEntity.startTime == activity.currentContentId && filmEntity.endTime == activity.currentEpisodeNumber) {
                                    continue;
                                }
                            } else if (item instanceof SerieEntity) {
                                SerieEntity serieEntity = (SerieEntity) item;
                                if (serieEntity.providerId == activity.currentProviderId && serieEntity.serieId == activity.currentContentId && serieEntity.episodeNumber == activity.currentEpisodeNumber) {
                                    continue;
                                }
                            }
                            // Items that are neither films nor series are always kept.
                            filtered.add(item);
                        }
                        list = filtered;
                    }
                    activity.similarItems = list;
                    if (activity.selectedTab == 4) {
                        activity.refreshTabContent();
                    }
                }
                return;
            }
            case 4: {
                Boolean value = (Boolean) obj;
                // The watchlist state shares tab 4 with the similar items, so a change redraws
                // that tab.
                activity.inWatchlist = Boolean.TRUE.equals(value);
                if (activity.selectedTab == 4) {
                    activity.refreshTabContent();
                }
                return;
            }
            default: {
                NumberPair ratingInfo = (NumberPair) obj;
                if (ratingInfo != null) {
                    Integer voteCount = ratingInfo.count;
                    Double rating = ratingInfo.value;
                    // The rating is filled only when the activity has none yet and the new value
                    // is above zero, so the first positive rating received is the one kept.
                    if (activity.rating == null && rating != null && rating > 0.0) {
                        activity.rating = rating;
                        activity.updateRatingView();
                    }
                    // When votesText is null, the vote count is not shown at all.
                    if (activity.votesText != null) {
                        if (voteCount != null && voteCount.intValue() > 0) {
                            // The count is formatted with the default locale's grouping (for
                            // example, 12345 becomes "12,345" in an English locale) and passed
                            // into the ui_votes_format string.
                            Object[] args = {NumberFormat.getInstance(Locale.getDefault()).format(voteCount)};
                            activity.votesText.setVisibility(View.VISIBLE);
                            activity.votesText.setText(activity.getString(R.string.ui_votes_format, args));
                        } else {
                            // A missing or zero count hides the view instead of showing zero
                            // votes.
                            activity.votesText.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            }
        }
    }
}
