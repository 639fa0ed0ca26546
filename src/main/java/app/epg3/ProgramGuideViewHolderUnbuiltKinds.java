// Statements of ProgramGuideViewHolder.bind that cannot compile here: a UI-scale level (StringUtils.getScaleLevel,
// ensureScaleLoaded) and its factor (app.scale.ScaleMath.uiScaleFactor) exist nowhere in the tree (no setting, no
// preference, no resource; only the text size is a setting). They stand here as they are (only the lines that moved),
// out of the build; the staying code scales the guide item by the text-size factor alone.
package app.epg3;

import android.content.Context;
import android.view.View;

import app.core.StringUtils;
import app.scale.ScaleMath;

final class ProgramGuideViewHolderUnbuiltKinds {
    // In bind, after programView.getContext(): the scale the item's sizes are multiplied by.
    static float itemScale(Context context, float textScale) {
            int scaleLevel = StringUtils.getScaleLevel(context);
            StringUtils.ensureScaleLoaded(context);
            // Combined factor, for example uiScaleFactor 1.2 and textScaleFactor 1.1 give a scale
            // of 1.32. Every size below is multiplied by it.
            float scale = ScaleMath.uiScaleFactor(scaleLevel) * textScale;
            return scale;
    }

    // In bind, where the item's width is set.
    static float widthScale(View programView, float widthTextScale) {
                float widthScale = ScaleMath.uiScaleFactor(StringUtils.getScaleLevel(programView.getContext())) * widthTextScale;
                return widthScale;
    }
}
