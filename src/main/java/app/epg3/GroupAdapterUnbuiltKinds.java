// Fields of GroupAdapter that nothing in this tree sets or reads (no `.callback` / `.delegate` access on a GroupAdapter anywhere in src), typed with app.epg3.GroupAdapterCallback and GroupAdapterDelegate, which exist nowhere; set apart as they are, out of the build.
package app.epg3;

public final class GroupAdapterUnbuiltKinds {
    public GroupAdapterCallback callback;
    public GroupAdapterDelegate delegate;
}
