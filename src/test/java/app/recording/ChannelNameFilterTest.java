/*
 * Checks ChannelNameFilter.normalizeSmbUrl and parentSmbUrl on share addresses. The boolean
 * argument decides whether a host with no share path is accepted, and null means the address is
 * refused.
 */
package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A recording destination on an SMB share is saved as one smb:// form, and a bad address is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelNameFilterTest {

    @Test
    public void windowsAndSmbAddressesAreNormalized() {
        // Backslashes become slashes, doubled separators collapse, surrounding spaces are dropped
        // and a trailing slash is added.
        assertEquals("smb://nas/Recordings/TV/", ChannelNameFilter.normalizeSmbUrl(" \\\\nas\\Recordings\\\\TV ", false));
        // Percent escapes are decoded, and a lone % that starts no escape is kept as is.
        assertEquals("smb://nas:445/Share/My Shows/100%/", ChannelNameFilter.normalizeSmbUrl("smb://nas:445/Share/My%20Shows/100%", false));
        assertEquals("smb://[fe80::1]:445/share/", ChannelNameFilter.normalizeSmbUrl("smb://[fe80::1]:445/share", false));
        assertEquals("smb://nas/", ChannelNameFilter.normalizeSmbUrl("smb://nas", true));
        assertEquals("smb://nas/Recordings/", ChannelNameFilter.parentSmbUrl("smb://nas/Recordings/TV"));
    }

    @Test
    public void otherSchemesCredentialsBadPortsAndBadNamesAreRefused() {
        assertNull(ChannelNameFilter.normalizeSmbUrl("ftp://nas/share", true));
        assertNull(ChannelNameFilter.normalizeSmbUrl("smb://user@nas/share", true));
        assertNull(ChannelNameFilter.normalizeSmbUrl("smb://nas:70000/share", true));
        // A bare host is refused when the flag is false, though the same host is accepted above
        // with the flag true.
        assertNull(ChannelNameFilter.normalizeSmbUrl("smb://nas", false));
        // A dot-dot segment and an encoded ? in a name are refused rather than resolved.
        assertNull(ChannelNameFilter.normalizeSmbUrl("smb://nas/share/../other", true));
        assertNull(ChannelNameFilter.normalizeSmbUrl("smb://nas/share/a%3Fb", true));
    }
}
