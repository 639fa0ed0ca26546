/*
 * Applies one user's parental filter to a grouped list. It builds a ParentalFilter from the
 * database and user id, then returns a new ListPair whose first list and each section's item list
 * have passed through that filter.
 */
package app.content;

import app.groups.ParentalFilter;
import app.ui.ListPair;
import app.ui.SectionData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class LocalizedListSupplier implements Supplier {
    public final MyWaveLookup context;
    public final long userId;
    public final ListPair group;

    public LocalizedListSupplier(MyWaveLookup context, long id, ListPair group) {
        this.context = context;
        this.userId = id;
        this.group = group;
    }

    @Override
    public final Object get() {
        ParentalFilter filter = ParentalFilter.create(
                this.context.database, this.userId, null, true, true);
        ArrayList<SectionData> arraylist = new ArrayList<SectionData>();
        ListPair pair = this.group;
        // Each section keeps its header and title and only its items are filtered, so a section
        // the filter empties is still returned.
        for (SectionData record : (List<SectionData>) pair.second) {
            arraylist.add(new SectionData(
                    record.header, record.title, filter.filterAllowed(record.items)));
        }
        return new ListPair(filter.filterAllowed(pair.first), arraylist);
    }
}
