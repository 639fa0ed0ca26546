/*
 * Search-box watcher that, after every text change, rebuilds visibleItems from allItems and then
 * calls notifyDataSetChanged on the adapter. visibleItems is cleared and refilled in place, so the
 * change only shows if the adapter reads that same list object. Matching uses either the supplied
 * matcher or a case-insensitive contains on textOf, with secondaryTextOf as a second chance.
 */
package app.epg3;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.TvRecordingEditorActivity;

import app.ui.OptionsAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class FilterTextWatcher implements TextWatcher {
    public final OptionsAdapter adapter;
    public final Function2 matcher;
    public final List allItems;
    public final Function1 secondaryTextOf;
    public final Function1 textOf;
    public final List visibleItems;

    public FilterTextWatcher(List list, List list2, OptionsAdapter optionsAdapter, Function2 function2, Function1 function1, Function1 function12) {
        this.visibleItems = list;
        this.allItems = list2;
        this.adapter = optionsAdapter;
        this.matcher = function2;
        this.textOf = function1;
        this.secondaryTextOf = function12;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        CharSequence name;
        boolean matches;
        int i0 = TvRecordingEditorActivity.DEFAULT_FLAGS;
        // A null Editable or null string becomes "", and surrounding whitespace is trimmed; for
        // example, "  news " filters on "news".
        String trim = StringsKt.trim((editable == null || (name = editable.toString()) == null) ? "" : name).toString();
        List list = this.visibleItems;
        list.clear();
        boolean isBlank = StringsKt.isBlank(trim);
        List list2 = this.allItems;
        // A blank query restores every item in its original order without running any matcher.
        if (isBlank) {
            list.addAll(list2);
        } else {
            Iterable<Object> iterable = list2;
            Collection matchedItems = new ArrayList();
            for (Object item : iterable) {
                Function2 function2 = this.matcher;
                // A supplied matcher replaces the default test completely; when it is null,
                // textOf's text is searched for the query, ignoring case.
                if (function2 != null) {
                    matches = ((Boolean) function2.invoke(item, trim)).booleanValue();
                } else {
                    matches = StringsKt.contains((CharSequence) this.textOf.invoke(item), trim, true);
                }
                // An item rejected by the first test still matches if its secondary text, with
                // null treated as empty, contains the query ignoring case; for example, the query
                // "hd" matches secondary text "Full HD".
                if (!matches) {
                    String secondaryText = (String) this.secondaryTextOf.invoke(item);
                    if (!StringsKt.contains(secondaryText != null ? secondaryText : "", trim, true)) {
                        matches = false;
                    } else {
                        matches = true;
                    }
                }
                if (matches) {
                    matchedItems.add(item);
                }
            }
            // Matches are collected first and then added in allItems order, so the filtered list
            // keeps the source ordering.
            list.addAll((List) matchedItems);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
