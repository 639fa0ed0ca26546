// Statements of ProgramGuideViewHolder.bind that stay out of the build. The UI-scale level came back (it is the guide's
// card size setting, StringUtils.getEpgListCardSize, with ScaleValues.toFactor as uiScaleFactor); its
// StringUtils.ensureScaleLoaded stays here: the level is read from the settings file on each bind, so nothing is left
// to load. (The simplified-theme palette came back, read through ThemeHelper.isAmoledEnabled.)
package app.epg3;

import android.content.Context;

import app.core.StringUtils;

final class ProgramGuideViewHolderUnbuiltKinds {
    // In bind, after the scale level is read.
    static void itemScale(Context context) {
            StringUtils.ensureScaleLoaded(context);
    }
}
