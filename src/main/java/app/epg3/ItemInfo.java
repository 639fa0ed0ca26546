/*
 * Mutable holder whose value, extra and note start as empty strings, while name starts null and
 * the raw list is always allocated.
 */
package app.epg3;

import java.util.ArrayList;

public final class ItemInfo
{
    public final ArrayList items;

    public String name;
    public String value, extra, note;

    public ItemInfo()
    {
        this.value = "";
        this.extra = "";
        this.note = "";
        items = new ArrayList();
    }
}
