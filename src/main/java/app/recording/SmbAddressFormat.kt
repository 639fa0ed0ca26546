package app.recording

/**
 * The address as the SMB dialog's address field shows it: normalized to `smb://host/share/dir/`
 * with each path segment decoded (ChannelNameFilter.normalizeSmbUrl); an address that does not
 * normalize is shown as stored.
 */
fun SmbConfig.formatSmbAddress(): String = ChannelNameFilter.normalizeSmbUrl(address, true) ?: address
