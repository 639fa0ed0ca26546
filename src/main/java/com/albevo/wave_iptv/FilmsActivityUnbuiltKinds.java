// Members of FilmsActivity that only code nothing in this tree builds reaches (DeferredTask2 kind 1, which nothing constructs), and that cannot compile here (FilmsCatalogEntry exists nowhere); set apart as they are, out of the build.
package com.albevo.wave_iptv;

import app.epg3.FilmsCatalogEntry;
import app.ui.ContentType;

public final class FilmsActivityUnbuiltKinds {
    public static FilmsCatalogEntry resolveLocalizedText(ContentType contentType, String text, String locale) {
        return FilmsCatalogEntry.resolve(contentType, text, locale);
    }
}
