// Members of PinnedListStore that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.color;

import java.util.Iterator;

import base.ContentEntry;
import base.SplitterIterator;

public abstract class PinnedListStoreUnbuiltKinds {
    @Override
    public Iterator iterator(ContentEntry ctx, CharSequence string) {
        return new SplitterIterator(this, ctx, string, 0);
    }
}
