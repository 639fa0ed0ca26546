/*
 * Wraps NTLM user credentials so that every SSP context they create is wrapped in a
 * ServerDomainContext. That wrapper receives the domain passed to createContext and this
 * authenticator. Copies made by clone keep pointing at the same shared AtomicReference.
 * SmbAuthRetryHandler builds one with its own reference and later reads a ServerDomain from that
 * reference when deciding on a retry.
 */
package app.recording;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.codelibs.jcifs.smb.CIFSContext;
import org.codelibs.jcifs.smb.impl.NtlmPasswordAuthenticator;
import org.codelibs.jcifs.smb.impl.SSPContext;
import org.codelibs.jcifs.smb.impl.SmbException;

public final class AuthAwareRequest extends NtlmPasswordAuthenticator {
    /**
     * Shared by the creating handler and every clone; equals and hashCode compare it by identity,
     * not by content.
     */
    public final AtomicReference authRef;

    public AuthAwareRequest(String server, String input, AtomicReference authRef) {
        // The parent gets a null domain, with server and input in the username and password slots,
        // which is why clone reads them back through getUsername and getPassword.
        super(null, server, input, NtlmPasswordAuthenticator.AuthenticationType.USER);
        server.getClass();
        input.getClass();
        authRef.getClass();
        this.authRef = authRef;
    }

    @Override
    public NtlmPasswordAuthenticator clone() {
        Object server = Objects.requireNonNull(getUsername());
        Object input = Objects.requireNonNull(getPassword());
        return new AuthAwareRequest((String) server, (String) input, this.authRef);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AuthAwareRequest) {
            AuthAwareRequest other = (AuthAwareRequest) obj;
            if (this.authRef == other.authRef && super.equals(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only the reference's identity keeps equal objects on the same hash, since equals
        // requires the very same reference.
        return System.identityHashCode(this.authRef);
    }

    @Override
    public SSPContext createContext(CIFSContext transport, String method, String domain, byte[] context, boolean hasPath) throws SmbException {
        transport.getClass();
        // The parent builds the real context first, and the wrapper receives that context together
        // with the requested domain.
        SSPContext inner = super.createContext(transport, method, domain, context, hasPath);
        return new ServerDomainContext(inner, domain, this);
    }
}
