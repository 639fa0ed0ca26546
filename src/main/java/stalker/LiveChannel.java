/*
 * A BaseChannel that also carries a command string; every other argument goes straight to the
 * superclass.
 */
package stalker;

public final class LiveChannel extends BaseChannel {
    /**
     * Held only in this subclass; BaseChannel never receives it.
     */
    public final String command;

    public LiveChannel(String providerId,
                       int localId,
                       String name,
                       String command,
                       String logo,
                       String categoryId,
                       String containerExtension,
                       String xmltvId,
                       String hash,
                       Integer forcedStorage,
                       String clientHash,
                       String thumnail,
                       String details,
                       String epgChannelId,
                       String quality,
                       String expires,
                       String number,
                       int archiveDays) {
        // Arguments pass in declared order minus command; with so many adjacent String parameters,
        // a swap here would still compile.
        super(providerId, localId, name, logo, categoryId,
                containerExtension, xmltvId, hash, forcedStorage, clientHash,
                thumnail, details, epgChannelId, quality, expires, number, archiveDays);
        this.command = command;
    }
}
