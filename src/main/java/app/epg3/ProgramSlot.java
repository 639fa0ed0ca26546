package app.epg3;

/**
 * Plain mutable holder for one program slot: start and end in milliseconds, a live flag and an
 * index.
 */
public final class ProgramSlot {
    public long startMillis;
    public long endMillis;
    public boolean live;
    public int index;
}
