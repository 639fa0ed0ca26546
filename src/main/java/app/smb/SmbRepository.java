package app.smb;

/** SMB repository; ValueMapper only filter-casts to it. */
public final class SmbRepository {
}
