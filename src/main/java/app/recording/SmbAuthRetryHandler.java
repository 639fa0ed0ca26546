/*
 * Wraps a CIFS context, serves credentials from a swappable authenticator, and allows at most one
 * second authentication attempt. It starts with an AuthAwareRequest that shares its authRef. When
 * renewCredentials sees one of the two NT statuses it checks, and authRef holds a ServerDomain
 * whose host matches the failing URL, it swaps in plain NTLM credentials for that domain. It then
 * returns true so the caller retries.
 */
package app.recording;

import org.codelibs.jcifs.smb.Credentials;
import org.codelibs.jcifs.smb.impl.NtlmPasswordAuthenticator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.text.StringsKt;

import org.codelibs.jcifs.smb.impl.SmbException;

import org.codelibs.jcifs.smb.CIFSContext;
import org.codelibs.jcifs.smb.context.CIFSContextWrapper;

public final class SmbAuthRetryHandler extends CIFSContextWrapper {

    public final AtomicReference authRef;
    /**
     * Volatile because getCredentials is not synchronized and must see the replacement written
     * under the lock in renewCredentials.
     */
    public volatile NtlmPasswordAuthenticator request;
    /**
     * Set once a retry is granted and never cleared, which caps retries at one per handler; it is
     * only touched inside the synchronized method.
     */
    public boolean retried;

    public SmbAuthRetryHandler(CIFSContext context, String url, String optionalPath) {
        super(context);
        this.authRef = new AtomicReference();
        url.getClass();
        // The url argument fills the authenticator's username slot and optionalPath its password
        // slot; a null optionalPath is rejected by the AuthAwareRequest constructor.
        this.request = new AuthAwareRequest(url, optionalPath, this.authRef);
    }

    @Override
    public Credentials getCredentials() {
        return this.request;
    }

    // Retries once with the server-advertised domain after a logon or password failure.
    @Override
    public synchronized boolean renewCredentials(String url, Throwable error) {
        ServerDomain serverDomain;
        int status;
        // An interrupted thread gets no retry, so a cancelled operation is not extended by another
        // attempt.
        if (this.retried || Thread.currentThread().isInterrupted()) {
            return false;
        }
        // Only an SMB error carries an NT status; anything else matches neither logon failure.
        status = error instanceof SmbException ? ((SmbException) error).getNtStatus() : 0;
        // Any other status, or no ServerDomain yet held in authRef, ends without a retry.
        if (!(status == -1073741715 || status == -1073741724) || (serverDomain = (ServerDomain) this.authRef.get()) == null) {
            return false;
        }
        try {
            if (url == null) {
                return false;
            }
            // Parsing uses the wrapped context's URL handler so smb URLs yield a host; a malformed
            // URL lands in the catch and returns false.
            String host = new URL(null, url, getUrlHandler()).getHost();
            host.getClass();
            String expected = serverDomain.getHost();
            String trim = StringsKt.trim(host, new char[0]);
            String trim2 = StringsKt.trim(expected, new char[0]);
            // Hosts compare case-insensitively, so FileSrv matches filesrv, and a different host
            // gives no retry.
            if (StringsKt.equals(trim, trim2, true)) {
                this.retried = true;
                NtlmPasswordAuthenticator oldRequest = this.request;
                // Username and password carry over and only the domain changes. The new
                // authenticator is a plain NtlmPasswordAuthenticator, so its contexts are no
                // longer wrapped in ServerDomainContext.
                this.request = new NtlmPasswordAuthenticator(serverDomain.getDomain(), oldRequest.getUsername(), oldRequest.getPassword(), NtlmPasswordAuthenticator.AuthenticationType.USER);
                Logger logger = SmbBrowseUtils.LOG;
                try {
                    SmbBrowseUtils.LOG.log(Level.INFO, "SMB operation=AUTHENTICATE result=RETRY domain=server-advertised");
                    return true;
                } catch (RuntimeException e) {
                    return true;
                }
            }
            return false;
        } catch (MalformedURLException e2) {
            return false;
        }
    }
}
