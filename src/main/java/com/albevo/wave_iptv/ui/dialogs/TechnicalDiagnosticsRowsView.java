/*
 * Turns multi-line diagnostics text into rows. A "label: value" line becomes an info row, "label:"
 * with no value becomes a bold section heading, and any other line becomes a message row.
 * setReportText compares the parsed rows with the current holders by count, kind and label. When
 * everything matches, only the texts change in place; otherwise every row is inflated again and
 * styled by kind, keeping the parent ScrollView's offset. The rows list stays parallel to the
 * child views, in the same order.
 */
package com.albevo.wave_iptv.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.albevo.wavetvplayer.R;

import widgets.ReportRow;
import app.ui2.ItemLabel;

import java.util.ArrayList;
import java.util.List;

import app.core.NavigatorAppearance;

import app.theme2.ThemeHelper;

/**
 * Renders diagnostics report text as label/value rows, reusing the existing rows when their layout is unchanged.
 */
public final class TechnicalDiagnosticsRowsView extends LinearLayout {
    public static final int DEFAULT_ROW = 0;
    /**
     * Kind codes stored in ReportRow.kind and compared against ItemLabel.index.
     */
    private static final int INFO_ROW = 1;
    private static final int SECTION_ROW = 2;
    private static final int MESSAGE_ROW = 3;

    /**
     * One holder per child row, in child order; areRowsCompatible reads it by parsed position.
     */
    public final ArrayList<ItemLabel> rows = new ArrayList<>();

    public TechnicalDiagnosticsRowsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
    }

    public void setReportText(@Nullable CharSequence text) {
        List<ReportRow> parsedRows = parseRows(text);
        // The size check comes first, so areRowsCompatible never reads past the end of rows.
        if (parsedRows.size() != rows.size() || !areRowsCompatible(parsedRows)) {
            rebuildRows(parsedRows);
        } else {
            updateRows(parsedRows);
        }
    }

    private List<ReportRow> parseRows(@Nullable CharSequence text) {
        ArrayList<ReportRow> result = new ArrayList<>();
        // Null or empty text gives no rows, so any existing rows are removed by a rebuild.
        if (TextUtils.isEmpty(text)) {
            return result;
        }

        // Splits on both \n and \r\n; the -1 limit keeps trailing empty strings, which the blank
        // check then skips.
        String[] lines = text.toString().split("\\r?\\n", -1);
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }

            int colon = line.indexOf(':');
            // A colon followed by "//" belongs to a URL, not to a label separator
            boolean hasUrlPattern = colon > 0
                    && colon + 2 < line.length()
                    && line.charAt(colon + 1) == '/'
                    && line.charAt(colon + 2) == '/';

            // colon > 0 also sends a line that starts with a colon, such as ":abc", to a message
            // row.
            if (colon > 0 && !hasUrlPattern) {
                String label = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                result.add(new ReportRow(value.isEmpty() ? SECTION_ROW : INFO_ROW, label, value));
            } else {
                result.add(new ReportRow(MESSAGE_ROW, "", line));
            }
        }

        return result;
    }

    private boolean areRowsCompatible(List<ReportRow> parsedRows) {
        for (int i = 0; i < parsedRows.size(); i++) {
            ItemLabel current = rows.get(i);
            ReportRow parsed = parsedRows.get(i);
            // Only kind and label must match; changed values are handled in place by updateRows.
            if (current.index != parsed.kind || !TextUtils.equals(current.label, parsed.label)) {
                return false;
            }
        }
        return true;
    }

    private void updateRows(List<ReportRow> parsedRows) {
        for (int i = 0; i < parsedRows.size(); i++) {
            ItemLabel holder = rows.get(i);
            ReportRow parsed = parsedRows.get(i);
            TextView label = holder.subtitleView;
            TextView value = holder.titleView;

            CharSequence nextLabel = parsed.label;
            CharSequence nextValue = parsed.value;

            // Text is set only when it differs, so unchanged rows cause no new layout.
            if (!TextUtils.equals(value.getText(), nextLabel)) {
                value.setText(parsed.label);
            }
            if (!TextUtils.equals(label.getText(), nextValue)) {
                label.setText(parsed.value);
            }
        }
    }

    private void rebuildRows(List<ReportRow> parsedRows) {
        // The scroll offset is read before removeAllViews, since removing the content can reset
        // it.
        ScrollView ownerScroll = getParent() instanceof ScrollView ? (ScrollView) getParent() : null;
        int preservedScrollY = ownerScroll != null ? ownerScroll.getScrollY() : 0;

        removeAllViews();
        rows.clear();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ReportRow parsed : parsedRows) {
            View row = inflater.inflate(R.layout.view_technical_dialog_info_row, this, false);
            TextView labelView = row.findViewById(R.id.technical_dialog_row_label);
            TextView valueView = row.findViewById(R.id.technical_dialog_row_value);

            NavigatorAppearance.applyTextStyleFont(labelView);
            NavigatorAppearance.applyTextStyleFont(valueView);

            int kind = parsed.kind;

            // Every row starts with unlimited lines and no ellipsis, whatever its kind.
            valueView.setMaxLines(Integer.MAX_VALUE);
            valueView.setEllipsize(null);

            switch (kind) {
                // Section rows hide the value and let the label fill the width with weight 1 and
                // no end padding. The label is bold and takes the accent color when the attribute
                // resolves to non-zero.
                case SECTION_ROW:
                    valueView.setVisibility(GONE);
                    LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams) labelView.getLayoutParams();
                    labelLp.width = 0;
                    labelLp.weight = 1f;
                    labelView.setLayoutParams(labelLp);
                    labelView.setPaddingRelative(
                            labelView.getPaddingStart(),
                            labelView.getPaddingTop(),
                            0,
                            labelView.getPaddingBottom()
                    );
                    labelView.setMaxLines(Integer.MAX_VALUE);
                    labelView.setEllipsize(null);
                    int accent = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, getContext());
                    if (accent != 0) {
                        labelView.setTextColor(accent);
                    }
                    labelView.setTypeface(labelView.getTypeface(), android.graphics.Typeface.BOLD);
                    break;

                case INFO_ROW:
                    break;

                // Message rows, and any unknown kind, hide the label and let the value fill the
                // width.
                case MESSAGE_ROW:
                default:
                    labelView.setVisibility(GONE);
                    LinearLayout.LayoutParams valueLp = (LinearLayout.LayoutParams) valueView.getLayoutParams();
                    valueLp.width = 0;
                    valueLp.weight = 1f;
                    valueView.setLayoutParams(valueLp);
                    break;
            }

            addView(row);
            // Kind and label are stored so the next setReportText can check compatibility.
            rows.add(new ItemLabel(parsed.kind, parsed.label, labelView, valueView));
        }

        // Texts are filled by the same path used for in-place updates.
        updateRows(parsedRows);

        if (ownerScroll != null && preservedScrollY > 0) {
            // Restored in a post so the new rows are laid out first; an offset of 0 is skipped
            // because the view is already at the top.
            ownerScroll.post(() -> ownerScroll.scrollTo(0, preservedScrollY));
        }
    }

}
