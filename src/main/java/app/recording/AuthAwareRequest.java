package app.recording;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.smb.SmbTransport;

import auth.PasswordCredentials;
import auth.SecurityContext;

public final class AuthAwareRequest extends PasswordCredentials {
    public final AtomicReference authRef;

    public AuthAwareRequest(String server, String input, AtomicReference authRef) {
        super(3, null, server, input);
        server.getClass();
        input.getClass();
        authRef.getClass();
        this.authRef = authRef;
    }

    @Override
    public PasswordCredentials clone() {
        Object server = Objects.requireNonNull(this.username);
        Object input = Objects.requireNonNull(this.password);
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
        return System.identityHashCode(this.authRef);
    }

    @Override
    public SecurityContext createContext(SmbTransport transport, String method, String domain, byte[] context, boolean hasPath) {
        transport.getClass();
        SecurityContext inner = super.createContext(transport, method, domain, context, hasPath);
        return new ServerDomainContext(inner, domain, this);
    }
}
