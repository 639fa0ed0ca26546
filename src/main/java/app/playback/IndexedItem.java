/*
 * Immutable pair holding an EpgRefresher together with its integer position.
 */
package app.playback;

import app.epg3.EpgRefresher;

public final class IndexedItem
{
    public final int position;
	public final EpgRefresher item;
    
    public IndexedItem(EpgRefresher item, int position) {
        this.position = position;
        this.item = item;
    }
}
