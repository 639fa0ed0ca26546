package app.ui3;

import android.view.MenuItem;

import app.sync.CachedFile;

/** Told when a fragment of the back stack is displayed and when one of its items is dismissed. */
public interface BackStackListener {
    void onItemDismissed(CachedFile fragment, MenuItem item);

    void onFragmentDisplayed(CachedFile fragment, MenuItem callbackHandler);
}
