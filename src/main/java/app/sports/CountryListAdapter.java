/*
 * Backs a multiple-choice country list for a ListView, built from (code, name) pairs. The
 * constructor splits the countries into two sections, each under a non-clickable header row: first
 * those whose code is in SportsMatcher.countryCodes, then the rest, both in input order. Header
 * rows carry a null code, and that null decides enablement, view type and layout in the other
 * methods. Checked state is read from the mutable selectedCountries set when each row is drawn.
 */
package app.sports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import androidx.appcompat.view.ContextThemeWrapper;

public final class CountryListAdapter extends BaseAdapter {

    public final ContextThemeWrapper context;
    /**
     * Codes of every country passed in, deduplicated; this is the default selection.
     */
    public final Set allCountryCodes;
    public final Set selectedCountries;
    public final List items;

    public CountryListAdapter(ContextThemeWrapper context2, List countries, Set selectedCountries2) {
        this.context = context2;

        Iterable countryIterable = countries;
        List countryCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(countryIterable, 10));
        Iterator countryIterator = countryIterable.iterator();
        while (countryIterator.hasNext()) {
            Pair countryEntry = (Pair) countryIterator.next();
            countryCodes.add((String) countryEntry.getFirst());
        }
        this.allCountryCodes = CollectionsKt.toSet(countryCodes);

        Set initialSelection;
        // An empty incoming selection means everything is selected: with countries A, B and C and
        // an empty set, all three rows start checked. toMutableSet makes a new set, so later edits
        // leave the caller's set unchanged.
        if (selectedCountries2.isEmpty()) {
            initialSelection = allCountryCodes;
        } else {
            initialSelection = selectedCountries2;
        }
        this.selectedCountries = CollectionsKt.toMutableSet(initialSelection);

        // Example: for input A, B, C where only B is a top country, rows become [top header, B,
        // other header, A, C]. Duplicate pairs in the input give duplicate rows.
        List<Row> rows = CollectionsKt.createListBuilder();

        String topCountriesHeader = context.getString(R.string.sports_browse_top_countries);
        rows.add(new Row(null, Objects.requireNonNull(topCountriesHeader)));

        Iterable allCountries = countryIterable;
        List topCountries = new ArrayList();
        Iterator topCountryIterator = allCountries.iterator();
        while (topCountryIterator.hasNext()) {
            Pair<String, String> countryPair = (Pair<String, String>) topCountryIterator.next();
            boolean isTopCountry = SportsMatcher.countryCodes.contains(countryPair.getFirst());
            if (isTopCountry) {
                topCountries.add(countryPair);
            }
        }

        Iterator matchIterator = topCountries.iterator();
        while (matchIterator.hasNext()) {
            Pair<String, String> countryPair = (Pair<String, String>) matchIterator.next();
            String code = countryPair.getFirst();
            String name = countryPair.getSecond();
            rows.add(new Row(code, name));
        }

        String otherCountriesHeader = context.getString(R.string.sports_browse_other_countries);
        rows.add(new Row(null, Objects.requireNonNull(otherCountriesHeader)));

        // The same test as the top section, negated, so each country lands in exactly one section.
        List otherCountries = new ArrayList();
        Iterator otherCountryIterator = allCountries.iterator();
        while (otherCountryIterator.hasNext()) {
            Pair<String, String> countryPair = (Pair<String, String>) otherCountryIterator.next();
            boolean isTopCountry = SportsMatcher.countryCodes.contains(countryPair.getFirst());
            if (!isTopCountry) {
                otherCountries.add(countryPair);
            }
        }

        Iterator otherCountryMatchIterator = otherCountries.iterator();
        while (otherCountryMatchIterator.hasNext()) {
            Pair<String, String> countryPair = (Pair<String, String>) otherCountryMatchIterator.next();
            String code = countryPair.getFirst();
            String name = countryPair.getSecond();
            rows.add(new Row(code, name));
        }

        this.items = CollectionsKt.build(rows);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Only country rows are clickable; headers have a null code.
     */
    public boolean isEnabled(int position) {
        return ((Row) items.get(position)).getCode() != null;
    }

    /**
     * Tells ListView that some rows are disabled, so it checks isEnabled for each row.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Must stay within 0 to getViewTypeCount() - 1: headers are 0 and countries 1, so a recycled
     * convertView always has the layout inflated for its own type.
     */
    public int getItemViewType(int position) {
        return this.isEnabled(position) ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = (Row) items.get(position);

        View view;
        if (convertView == null) {
            // Headers use a plain text row; countries use the framework's multiple-choice row,
            // whose root is a CheckedTextView.
            int layoutId = row.getCode() == null ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice;
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }

        TextView textView = (TextView) view;
        textView.setText(row.getLabel());
        // Disabling header rows keeps their look in line with isEnabled.
        textView.setEnabled(row.getCode() != null);

        view = textView;
        // Only country rows inflate a CheckedTextView, so headers never get a checkmark.
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(this.selectedCountries.contains(row.getCode()));
        }

        return view;
    }
}
