/*
 * Lays out the dialog's subtitle preview in posted steps. Mode 1 sizes the preview stage to the
 * largest 16:9 box inside its holder and then posts mode 2. Mode 2 posts mode 0 on the preview
 * text, so the text is positioned on a later turn of the message queue, when new sizes can be
 * read. Mode 0 centers the text on a point chosen by the position setting and keeps it inside the
 * stage.
 */
package app.subtitle;

import android.view.View;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class SubtitleLayoutTask implements Runnable {
    public final int mode;
    public final SubtitleAppearanceController owner;

    public SubtitleLayoutTask(SubtitleAppearanceController owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Places the preview text inside the stage according to the chosen position
                SubtitleAppearanceController controller = this.owner;
                View stage = controller.previewStage;
                int stageWidth = stage.getWidth();
                int stageHeight = stage.getHeight();
                View text = controller.previewText;
                int textWidth = text.getWidth();
                int textHeight = text.getHeight();
                // Any zero size means a view has no size yet, and the step is skipped without
                // being posted again.
                if (stageWidth > 0 && stageHeight > 0 && textWidth > 0 && textHeight > 0) {
                    SubtitleSettings settings = controller.settings;
                    int position = settings.position;
                    float xFraction = position == 3 ? settings.customPositionX : 0.5f;
                    // Y is the text center as a fraction of stage height: 0.5 for center, 0.14 for
                    // top, custom Y for custom, and 0.88 otherwise. X is 0.5 unless the position
                    // is custom.
                    float yFraction = position == 1 ? 0.5f : position == 2 ? 0.14f : position == 3 ? settings.customPositionY : 0.88f;
                    int margin = SubtitleAppearanceHelper.dpToPx(8.0f, controller.activity);
                    int left = Math.round(xFraction * stageWidth - textWidth / 2.0f);
                    // Centers the text on the target point, e.g. a 1600x900 stage with 400x60 text
                    // at the bottom gives left 600 and top 762.
                    int top = Math.round(yFraction * stageHeight - textHeight / 2.0f);
                    // Keeps an 8dp margin inside the stage. Math.max stops the upper bound from
                    // falling below the margin when the text is wider or taller than the stage, so
                    // the text is then pinned at the margin.
                    int clampedLeft = SubtitleAppearanceHelper.clampInt(left, margin, Math.max(margin, stageWidth - textWidth - margin));
                    int clampedTop = SubtitleAppearanceHelper.clampInt(top, margin, Math.max(margin, stageHeight - textHeight - margin));
                    // The cast requires the text to sit in a FrameLayout.
                    FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) text.getLayoutParams();
                    // Gravity.TOP | Gravity.START
                    textParams.gravity = Gravity.TOP | Gravity.START;
                    textParams.leftMargin = clampedLeft;
                    textParams.topMargin = clampedTop;
                    text.setLayoutParams(textParams);
                }
                return;
            }
            case 1: {
                // Fits the preview stage into its holder at 16:9
                SubtitleAppearanceController controller = this.owner;
                View stage = controller.previewStage;
                View holder = controller.previewHolder;
                int containerWidth = holder.getWidth();
                int containerHeight = holder.getHeight();
                if (containerWidth > 0 && containerHeight > 0) {
                    // 1.7777778 is 16/9. A 1920x1200 holder gives height 1080, which fits. A
                    // 2000x900 holder gives 1125, which is too tall, so the width becomes 1600
                    // instead.
                    int fittedHeight = Math.round(containerWidth / 1.7777778f);
                    if (fittedHeight > containerHeight) {
                        containerWidth = Math.round(containerHeight * 1.7777778f);
                    } else {
                        containerHeight = fittedHeight;
                    }
                    FrameLayout.LayoutParams stageParams = (FrameLayout.LayoutParams) stage.getLayoutParams();
                    stageParams.width = containerWidth;
                    stageParams.height = containerHeight;
                    stageParams.gravity = Gravity.CENTER;
                    stage.setLayoutParams(stageParams);
                    // The next step is posted rather than run now, because the new stage size
                    // takes effect only on a later layout pass.
                    stage.post(new SubtitleLayoutTask(controller, 2));
                }
                return;
            }
            default: {
                SubtitleAppearanceController controller2 = this.owner;
                // Posts the positioning step on the text view itself.
                controller2.previewText.post(new SubtitleLayoutTask(controller2, 0));
                return;
            }
        }
    }
}
