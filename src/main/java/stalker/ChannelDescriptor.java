package stalker;

/**
 * One live channel of a Stalker portal as the catalog cache stores it: the portal's id, the local
 * id, name, play command, optional logo, category, XMLTV id and extension, the channel number and
 * whether (and for how many days) an archive is offered.
 */
public final class ChannelDescriptor {
    public final String providerId;
    public final int localId;
    public final String name;
    public final String command;
    public final String logo;
    public final String categoryId;
    public final String xmltvId;
    public final String extension;
    public final int number;
    public final boolean archiveAvailable;
    public final int archiveDays;

    public ChannelDescriptor(String providerId, int localId, String name, String command, String logo,
                             String categoryId, String xmltvId, String extension, int number,
                             boolean archiveAvailable, int archiveDays) {
        this.providerId = providerId;
        this.localId = localId;
        this.name = name;
        this.command = command;
        this.logo = logo;
        this.categoryId = categoryId;
        this.xmltvId = xmltvId;
        this.extension = extension;
        this.number = number;
        this.archiveAvailable = archiveAvailable;
        this.archiveDays = archiveDays;
    }
}
