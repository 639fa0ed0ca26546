package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Title of one program cell in the guide. The cell moves the title's padding while its row
 * scrolls, so the text stays readable when the program starts off-screen. Such padding changes
 * would each request a layout of the whole row; while layout is suppressed the requests stop at
 * this view, and the cell measures and lays the title out in place itself.
 */
public final class ProgramGuideTitleTextView extends AppCompatTextView {
    private boolean suppressLayout;

    public ProgramGuideTitleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lifting the suppression requests nothing by itself. Callers mark the view with forceLayout
     * while suppressed, so isLayoutRequested still tells them a measure is due.
     */
    public final void setSuppressLayout(boolean suppress) {
        this.suppressLayout = suppress;
    }

    /**
     * While suppressed, the request goes neither to this view nor to its parents. Text, padding
     * and drawable changes made then still invalidate, so the new state is drawn.
     */
    @Override
    public void requestLayout() {
        if (suppressLayout) {
            return;
        }
        super.requestLayout();
    }
}
