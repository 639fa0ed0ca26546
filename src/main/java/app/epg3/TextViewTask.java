/*
 * Small UI actions on one TextView, run as a posted Runnable, with the mode picking the action.
 * Mode 0 fits maxLines to the height the view has after layout. Mode 1 hides the view and restores
 * full opacity. Modes 2 and default restart marquee scrolling. Modes 3 to 7 only hide the view.
 */
package app.epg3;

import android.widget.TextView;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import kotlin.text.Regex;

public final class TextViewTask implements Runnable {
    public final int mode;
    public final TextView view;

    public TextViewTask(TextView textView, int mode) {
        this.mode = mode;
        this.view = textView;
    }

    @Override
    public final void run() {
        int i = this.mode;
        int maxLines = 1;
        TextView textView = this.view;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                int lineHeight = textView.getLineHeight();
                // A line height of 0 would divide by zero below, so the view is left as it is.
                if (lineHeight > 0) {
                    // The usable height is the view height minus the top and bottom compound
                    // padding. For example, with a height of 100, paddings of 10 and 10 and a line
                    // height of 24, 80 / 24 gives 3 lines; with 60 it gives 2, and below 48 it
                    // gives 1.
                    int height = textView.getHeight() - textView.getCompoundPaddingTop();
                    int compoundPaddingBottom = height - textView.getCompoundPaddingBottom();
                    if (compoundPaddingBottom > 0) {
                        // Show as many lines (1 to 3) as fit into the available height
                        int visibleLines = compoundPaddingBottom / lineHeight;
                        if (visibleLines >= 3) {
                            maxLines = 3;
                        } else if (visibleLines >= 2) {
                            maxLines = 2;
                        }
                        // setMaxLines requests a new layout, so it is called only when the count
                        // changes.
                        if (textView.getMaxLines() != maxLines) {
                            textView.setMaxLines(maxLines);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                textView.setVisibility(View.GONE);
                // Alpha goes back to 1 so the view is fully opaque when it is shown again.
                textView.setAlpha(1.0f);
                return;
            case 2:
                // TextView runs marquee scrolling only while the view is selected, so clearing and
                // then setting the flag restarts the scroll.
                textView.setSelected(false);
                textView.setSelected(true);
                return;
            case 3:
                int i4 = ProgramGuideFragment.INITIAL_FOCUS_INDEX;
                textView.setVisibility(View.GONE);
                return;
            case 4:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                textView.setVisibility(View.GONE);
                return;
            case 5:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                textView.setVisibility(View.GONE);
                return;
            case 6:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                textView.setVisibility(View.GONE);
                return;
            case 7:
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                textView.setVisibility(View.GONE);
                return;
            default:
                textView.setSelected(false);
                textView.setSelected(true);
                return;
        }
    }
}
