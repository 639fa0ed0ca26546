/*
 * A final subclass that passes all seventeen constructor arguments to BaseChannel in the same
 * order and adds no fields or behavior.
 */
package stalker;

public final class DefaultRecord extends BaseChannel {
    public DefaultRecord(String name, int position, String streamId, String categoryId, String number, String playlistId,
                  String title, String streamUrl, Integer catchup, String catchupDays, String catchupSource, String streamIcon,
                  String xmltvId, String lastEpg, String tvArchive, String url, int type) {
        super(name, position, streamId, categoryId, number, playlistId, title, streamUrl, catchup, catchupDays, catchupSource,
                streamIcon, xmltvId, lastEpg, tvArchive, url, type);
    }
}
