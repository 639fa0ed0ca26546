package app.epg3;

import android.view.View;
import android.widget.Button;

import app.onboarding.callbacks.UiResultConsumer;
import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Click handler for the category tabs of GlobalSearchActivity. kind picks the tab: 0 all, 1
 * movies, 2 series, 3 channels, 4 programs, and any other value actors.
 */
public final class SearchTabClickListener implements View.OnClickListener {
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
            // Clicking the tab that is already selected does nothing, so the same category is
            // never searched twice in a row.
            if (!searchActivity.selectedCategory.equals("all")) {
               searchActivity.selectedCategory = "all";
               Button button = searchActivity.allButton;
               UiResultConsumer selector = this.tabSelector;
               // The tab selector gets the button before updateCategoryButtons runs, and both run
               // before any new search starts.
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               // Only queries of 3 or more characters are re-run, so an empty or two-letter query
               // never is. The new category is still stored and highlighted either way.
               if (!query.isEmpty() && query.length() >= 3) {
                  // lastQuery and searchCompleted are cleared first, so search() starts with no
                  // earlier run of this text recorded.
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
            break;
         }
         case 1: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.selectedCategory.equals("movies")) {
               searchActivity.selectedCategory = "movies";
               Button button = searchActivity.moviesButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
            break;
         }
         case 2: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.selectedCategory.equals("series")) {
               searchActivity.selectedCategory = "series";
               Button button = searchActivity.seriesButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
            break;
         }
         case 3: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.selectedCategory.equals("channels")) {
               searchActivity.selectedCategory = "channels";
               Button button = searchActivity.channelsButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
            break;
         }
         case 4: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.selectedCategory.equals("programs")) {
               searchActivity.selectedCategory = "programs";
               Button button = searchActivity.programsButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
            break;
         }
         // Every kind other than 0 to 4 lands here and selects actors.
         default: {
            GlobalSearchActivity searchActivity = this.activity;
            if (!searchActivity.selectedCategory.equals("actors")) {
               searchActivity.selectedCategory = "actors";
               Button button = searchActivity.actorsButton;
               UiResultConsumer selector = this.tabSelector;
               selector.accept(button);
               this.activity.updateCategoryButtons();
               String query = this.activity.getSearchQuery();
               if (!query.isEmpty() && query.length() >= 3) {
                  this.activity.lastQuery = "";
                  this.activity.searchCompleted = false;
                  this.activity.search(query);
               }
            }
         }
      }
   }
}
