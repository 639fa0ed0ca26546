/*
 * Decides on each global layout whether a synopsis scroll view needs auto-scrolling, and prepares
 * it. It acts only while the view is stopped and its resetCount still equals the targetPosition
 * captured at creation; otherwise it calls removeLayoutListener(). When the content plus padding
 * is taller than the view, it repeats the text five times and records where the second copy
 * starts. It then enables a fading edge and posts a MultiTaskRunnable after startDelayMs. Content
 * that fits turns auto-scrolling and fading off.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.albevo.wave_iptv.SynopsisAutoScrollView;

public final class SynopsisLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SynopsisAutoScrollView scrollView;
    public final int targetPosition;

    public SynopsisLayoutListener(SynopsisAutoScrollView synopsisAutoScrollView, int targetPosition) {
        scrollView = synopsisAutoScrollView;
        this.targetPosition = targetPosition;
    }

    @Override
    public final void onGlobalLayout() {
        SynopsisAutoScrollView synopsisAutoScrollView = this.scrollView;
        if (synopsisAutoScrollView.stopped) {
            // A mismatch means the view was reset after this listener was created, so it falls
            // through to removeLayoutListener() without touching the view.
            if (this.targetPosition == synopsisAutoScrollView.resetCount) {
                View childAt = synopsisAutoScrollView.getChildAt(0);
                // Visibility 0 is View.VISIBLE; a hidden view or an unmeasured view or child
                // returns without unregistering, so a later layout pass can try again.
                if (synopsisAutoScrollView.getVisibility() != 0 || synopsisAutoScrollView.getHeight() <= 0 || childAt == null || childAt.getHeight() <= 0) {
                    synopsisAutoScrollView.autoScrolling = false;
                    synopsisAutoScrollView.setVerticalFadingEdgeEnabled(false);
                    return;
                }
                View childAt2 = synopsisAutoScrollView.getChildAt(0);
                if (childAt2 == null) {
                    synopsisAutoScrollView.autoScrolling = false;
                    synopsisAutoScrollView.setVerticalFadingEdgeEnabled(false);
                    return;
                }
                int viewHeight = synopsisAutoScrollView.getHeight();
                int height = childAt2.getHeight() + synopsisAutoScrollView.getPaddingTop();
                int height2 = height + synopsisAutoScrollView.getPaddingBottom();
                int height3;
                TextView textView;
                // Example: a 300 px view holding a 280 px child with 16 px top and bottom padding
                // needs 312 px, so it scrolls; a 260 px child needs 292 px, fits, and scrolling is
                // turned off.
                if (viewHeight < height2) {
                    synopsisAutoScrollView.removeLayoutListener();
                    // stopped is cleared as well, so if this listener ran again on the relayout
                    // caused below, the first check would send it straight to
                    // removeLayoutListener().
                    synopsisAutoScrollView.stopped = false;
                    synopsisAutoScrollView.autoScrolling = true;
                    if (childAt instanceof TextView) {
                        textView = (TextView) childAt;
                        CharSequence text = textView.getText();
                        if (!TextUtils.isEmpty(text) && textView.getLayout() != null) {
                            height3 = textView.getLayout().getHeight();
                            if (height3 > 0) {
                                // Repeat the text so the scroll can loop seamlessly
                                StringBuilder stringBuilder = new StringBuilder();
                                // Five copies joined by four "\n\n" separators, e.g. "Abc" becomes
                                // "Abc\n\nAbc\n\nAbc\n\nAbc\n\nAbc".
                                for (int i = 0; i < 5; i++) {
                                    stringBuilder.append(text);
                                    if (i < 4) {
                                        stringBuilder.append("\n\n");
                                    }
                                }
                                synopsisAutoScrollView.originalText = text;
                                synopsisAutoScrollView.expectedText = stringBuilder.toString();
                                synopsisAutoScrollView.targetView = textView;
                                int lineHeight = textView.getLineHeight();
                                int separatorHeight;
                                if (lineHeight <= 0) {
                                    separatorHeight = 0;
                                } else {
                                    // Counts the newlines in the separator (always 2), so the
                                    // separator height is twice the line height.
                                    int newlines = 0;
                                    for (int k = 0; k < 2; k++) {
                                        if ("\n\n".charAt(k) == '\n') {
                                            newlines++;
                                        }
                                    }
                                    separatorHeight = lineHeight * newlines;
                                }
                                // Offset where the second copy begins, e.g. a 400 px text layout
                                // with 30 px lines gives 400 + 2 * 30 = 460.
                                synopsisAutoScrollView.scrollStart = height3 + separatorHeight;
                                textView.setText((CharSequence) synopsisAutoScrollView.expectedText);
                                synopsisAutoScrollView.requestLayout();
                            }
                        }
                    }
                    synopsisAutoScrollView.setVerticalFadingEdgeEnabled(true);
                    // The fading edge is 70% of the line height (30 px gives 21); without a
                    // TextView or with a zero line height it is 15% of the view height (300 px
                    // gives 45), and never below 1 px.
                    if (!(childAt instanceof TextView) || (height3 = (textView = (TextView) childAt).getLineHeight()) <= 0) {
                        synopsisAutoScrollView.setFadingEdgeLength(Math.max(1, (int) (((float) synopsisAutoScrollView.getHeight()) * 0.15f)));
                    } else {
                        synopsisAutoScrollView.setFadingEdgeLength(Math.max(1, (int) (((float) height3) * 0.7f)));
                    }
                    synopsisAutoScrollView.startPaused = true;
                    // A negative startDelayMs is clamped to 0; the runnable carries
                    // targetPosition, the same value compared with resetCount above.
                    synopsisAutoScrollView.handler.postDelayed(new MultiTaskRunnable(synopsisAutoScrollView, this.targetPosition, 0), Math.max(0, synopsisAutoScrollView.startDelayMs));
                    return;
                }
                // Content fits: the listener stays registered and stopped stays true, so a later
                // layout with longer text can still start scrolling.
                synopsisAutoScrollView.autoScrolling = false;
                synopsisAutoScrollView.setVerticalFadingEdgeEnabled(false);
                return;
            }
        }
        synopsisAutoScrollView.removeLayoutListener();
    }
}
