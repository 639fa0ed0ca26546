/*
 * Holds one static HashMap shared by every user of the class; no code here reads, fills or clears
 * it.
 */
package app.epg3;

import java.util.HashMap;
import java.util.Map;

public abstract class ChannelController {
    public static Map cache = new HashMap<>();
}
