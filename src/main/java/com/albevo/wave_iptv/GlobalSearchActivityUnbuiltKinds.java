// A line of GlobalSearchActivity.onCreate that cannot compile here: it sets headersEnabled on the sections adapter, a flag of another version of GlobalSearchAdapter that the tree's adapter has under no name and nothing reads (the tree's headersEnabled is GroupAdapter's); set apart as it is (only the line that moved, and its import), out of the build.
package com.albevo.wave_iptv;

import app.epg3.GlobalSearchAdapter;

abstract class GlobalSearchActivityUnbuiltKinds {
    GlobalSearchAdapter actorsAdapter;

    // In GlobalSearchActivity.onCreate(Bundle), after the sections adapter is created.
    void enableHeaders() {
        actorsAdapter.headersEnabled = true;
    }
}
