// The line of SearchEngine's program scoring (type "program", an EPGEntity) that cannot compile here: it reads a
// category field that the tree's EPGEntity (and its table) has under no name, another version of the entity; set
// apart as it is, out of the build. The program branch that stays scores the description and subtitle.
package app.core;

import static app.core.SearchEngine.similarityBonus;

import com.albevo.wave_iptv.EPGEntity;

final class SearchEngineUnbuiltKinds {

    static int programCategoryBonus(String query, EPGEntity p, int descScore) {
                    descScore = Math.max(descScore, similarityBonus(query, p.category));
        return descScore;
    }
}
