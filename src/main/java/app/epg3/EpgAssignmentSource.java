package app.epg3;

/**
 * One guide (EPG) source of the playlist as the channel assignment editor shows it: its id, its
 * number in the playlist's source list, name, url and whether it is enabled. name and url start
 * empty, so the editor can trim them without a null check.
 */
public final class EpgAssignmentSource {
    public long id;
    public int number;
    public String name = "";
    public String url = "";
    public boolean enabled;
}
