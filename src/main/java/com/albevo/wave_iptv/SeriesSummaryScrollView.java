/*
 * A text view that remembers the last text given to setText and, after each set, posts a follow-up
 * task. repeatSummary replaces the visible text with five copies of that remembered text. It sets
 * the text through a private path that skips the override.
 */
package com.albevo.wave_iptv;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.epg3.SerieUpdateTask;

public class SeriesSummaryScrollView extends AppCompatTextView {

    public String summaryText;

    @Override
    public final void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
        if (i != 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void computeScroll() {
        throw new NullPointerException();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw new NullPointerException();
    }

    @Override
    public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // Null is kept as "" so that repeatSummary appends nothing rather than the word "null".
        this.summaryText = charSequence != null ? charSequence.toString() : "";
        super.setText(charSequence, bufferType);
        post(new SerieUpdateTask(this, bufferType, 10));
    }

    protected SeriesSummaryScrollView() {
        super(null, null);
    }

    public static void repeatSummary(SeriesSummaryScrollView seriesSummaryScroll, TextView.BufferType bufferType) {
        // getLineCount is 0 until the view has a text layout, so nothing is repeated before then.
        // For example, "Plot" becomes "Plot\n\n" repeated five times, ending in a blank line.
        if (seriesSummaryScroll.getLineCount() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(seriesSummaryScroll.summaryText);
                sb.append("\n\n");
            }
            seriesSummaryScroll.setTextDirect(sb, bufferType);
        }
    }

    // Bypasses the override so the repeated text is not captured and reposted again.
    private void setTextDirect(CharSequence text, TextView.BufferType bufferType) {
        super.setText(text, bufferType);
    }
}
