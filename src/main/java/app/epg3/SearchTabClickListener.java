/*
 * Handles the search screen's filter tabs; kind picks the tab, in order all, movies, series,
 * channels, programs, and actors for any other value. A click on the tab already active does
 * nothing. Otherwise it sets the activity's filter string and passes the tab's button to the
 * selector. The filter buttons are then refreshed. A search reruns with the current text only if
 * that text has at least three characters.
 */
package app.epg3;

import android.view.View;
import android.widget.Button;

import app.onboarding.callbacks.UiResultConsumer;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchTabClickListener implements View.OnClickListener {
   /**
    * 0 to 4 map to all, movies, series, channels and programs; any other value falls through to
    * actors.
    */
   public final int kind;
   public final GlobalSearchActivity activity;
   public final UiResultConsumer tabSelector;

   public SearchTabClickListener(GlobalSearchActivity activity, UiResultConsumer tabSelector, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.tabSelector = tabSelector;
   }

   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            GlobalSearchActivity searchActivity = this.activity;
            // This guard makes repeated clicks on the active tab skip both the button refresh and
            // the search.
            if (!searchActivity.searchFilter.equals("all")) {
               searchActivity.searchFilter = "all";
               Button button = searchActivity.filterAllButton;
               UiResultConsumer selector = this.tabSelector;
               // The tab selector gets the button before updateFilterButtons runs, and both run
               // before any new search starts.
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               // length >= 3 already excludes the empty string. Example: "ab" changes the filter
               // without searching, while "abc" searches at once.
               if (!query.isEmpty() && query.length() >= 3) {
                  // currentQuery and searchCompleted are cleared first, so performSearch() starts with no
                  // earlier run of this text recorded.
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
            break;
         }
         // Movies tab: same steps as the all tab, using filterMoviesButton and the filter string
         // "movies".
         case 1: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.searchFilter.equals("movies")) {
               searchActivity.searchFilter = "movies";
               Button button = searchActivity.filterMoviesButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
            break;
         }
         // Series tab: same steps with filterSeriesButton and "series".
         case 2: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.searchFilter.equals("series")) {
               searchActivity.searchFilter = "series";
               Button button = searchActivity.filterSeriesButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
            break;
         }
         // Channels tab: same steps with "channels"; its button is filterEpgButton.
         case 3: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.searchFilter.equals("channels")) {
               searchActivity.searchFilter = "channels";
               // The channels filter uses the button named filterEpgButton; keep the two paired if
               // either is renamed.
               Button button = searchActivity.filterEpgButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
            break;
         }
         // Programs tab: same steps with filterProgramsButton and "programs".
         case 4: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.searchFilter.equals("programs")) {
               searchActivity.searchFilter = "programs";
               Button button = searchActivity.filterProgramsButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
            break;
         }
         // Any kind outside 0 to 4 selects the actors filter with filterActorsButton.
         default: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.searchFilter.equals("actors")) {
               searchActivity.searchFilter = "actors";
               Button button = searchActivity.filterActorsButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateFilterButtons();
               String query = this.activity.currentQueryText();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.currentQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.performSearch(query);
               }
            }
         }
      }
   }
}
