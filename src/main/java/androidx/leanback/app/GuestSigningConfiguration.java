package androidx.leanback.app;

import org.codelibs.jcifs.smb.Configuration;
import org.codelibs.jcifs.smb.config.DelegatingConfiguration;

/**
 * The SMB client configuration for one connection. A guest (blank user name) session gets no
 * session key, so message signing is turned off for it; every other setting comes from the
 * given configuration.
 */
public final class GuestSigningConfiguration extends DelegatingConfiguration {
    private final boolean guest;

    public GuestSigningConfiguration(Configuration delegate, boolean guest) {
        super(delegate);
        this.guest = guest;
    }

    @Override
    public boolean isSigningEnabled() {
        return !guest && super.isSigningEnabled();
    }

    @Override
    public boolean isSigningEnforced() {
        return !guest && super.isSigningEnforced();
    }

    @Override
    public boolean isIpcSigningEnforced() {
        return !guest && super.isIpcSigningEnforced();
    }
}
