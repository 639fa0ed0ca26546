package app.recording;

import auth.Credentials;
import auth.PasswordCredentials;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.text.StringsKt;

import org.codelibs.jcifs.smb.impl.SmbAuthException;

import smbcontext.DelegatingContext;
import smbcontext.SmbContext;

public final class SmbAuthRetryHandler extends DelegatingContext {

    public final AtomicReference authRef;
    public volatile PasswordCredentials request;
    public boolean retried;

    public SmbAuthRetryHandler(SmbContext context, String url, String optionalPath) {
        super(context);
        this.authRef = new AtomicReference();
        url.getClass();
        this.request = new AuthAwareRequest(url, optionalPath, this.authRef);
    }

    @Override
    public Credentials getCredentials() {
        return this.request;
    }

    // Retries once with the server-advertised domain after a logon or password failure.
    @Override
    public synchronized boolean renewCredentials(String url, SmbAuthException error) {
        ServerDomain serverDomain;
        int status;
        if (this.retried || Thread.currentThread().isInterrupted()) {
            return false;
        }
        status = error.a;
        if (!(status == -1073741715 || status == -1073741724) || (serverDomain = (ServerDomain) this.authRef.get()) == null) {
            return false;
        }
        try {
            if (url == null) {
                return false;
            }
            String host = new URL(null, url, getUrlHandler()).getHost();
            host.getClass();
            String expected = serverDomain.host;
            String trim = StringsKt.trim(host, new char[0]);
            String trim2 = StringsKt.trim(expected, new char[0]);
            if (StringsKt.t(trim, trim2)) {
                this.retried = true;
                PasswordCredentials oldRequest = this.request;
                this.request = new PasswordCredentials(3, serverDomain.domain, oldRequest.username, oldRequest.password);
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
