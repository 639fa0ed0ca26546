/*
 * Wraps another SSPContext and forwards every call to it unchanged. The only added work is in
 * initSecContext, which reads the incoming token before passing on the same array, offset and
 * length. Apart from its three constructor fields the wrapper keeps no state, and the only thing
 * it writes is credentials.authRef.
 */
package app.recording;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.codelibs.jcifs.smb.CIFSException;
import org.codelibs.jcifs.smb.impl.SSPContext;
import org.codelibs.jcifs.smb.ntlmssp.Type2Message;

/**
 * Security context of an AuthAwareRequest: every call goes to the context the credentials
 * created. On the way it reads the NTLM challenge the server sends and keeps the domain the server
 * advertises in it, with the host, in the credentials' authRef (SmbAuthRetryHandler retries a
 * failed logon with that domain).
 */
public final class ServerDomainContext implements SSPContext {
    private static final byte[] NTLMSSP_SIGNATURE = {'N', 'T', 'L', 'M', 'S', 'S', 'P', 0};

    public final SSPContext inner;
    public final String host;
    public final AuthAwareRequest credentials;

    public ServerDomainContext(SSPContext inner, String host, AuthAwareRequest credentials) {
        this.inner = inner;
        this.host = host;
        this.credentials = credentials;
    }

    @Override
    public byte[] initSecContext(byte[] token, int offset, int length) throws CIFSException {
        // The scan runs first, so a domain found in a challenge is kept even when the inner
        // context then throws.
        recordServerDomain(token, offset, length);
        return inner.initSecContext(token, offset, length);
    }

    /** Finds an NTLM challenge (message type 2) in the token, bare or inside SPNEGO. */
    private void recordServerDomain(byte[] token, int offset, int length) {
        // The stored ServerDomain pairs the host with the domain, so with no host or no token
        // nothing is recorded.
        if (token == null || host == null) {
            return;
        }
        // end is clamped to the array so an oversized length cannot index past it. A match needs 8
        // signature bytes plus 4 type bytes, so for a 40-byte token read from 0 the last start
        // tried is 28.
        int end = Math.min(token.length, offset + length);
        for (int i = Math.max(0, offset); i + NTLMSSP_SIGNATURE.length + 4 <= end; i++) {
            if (!startsWithSignature(token, i)) {
                continue;
            }
            int p = i + NTLMSSP_SIGNATURE.length;
            // The message type is a little-endian 32-bit value right after the signature; the
            // bytes 02 00 00 00 give 2.
            int type = (token[p] & 0xff) | (token[p + 1] & 0xff) << 8 | (token[p + 2] & 0xff) << 16 | (token[p + 3] & 0xff) << 24;
            // Only the first signature found decides: a type 1 or type 3 message ends the search
            // without looking further.
            if (type != 2) {
                return;
            }
            try {
                // The copy starts at the signature, so Type2Message reads the message from index 0
                // and any SPNEGO wrapping before it is dropped.
                String target = new Type2Message(Arrays.copyOfRange(token, i, end)).getTarget();
                // A blank target leaves whatever authRef already holds.
                if (target != null && !target.trim().isEmpty()) {
                    credentials.authRef.set(new ServerDomain(host, target));
                }
            } catch (IOException | RuntimeException e) {
                // an unreadable challenge leaves authRef as it is
            }
            return;
        }
    }

    /**
     * The loop bound in recordServerDomain keeps index plus the 8 signature bytes within end, and
     * end is within the array.
     */
    private static boolean startsWithSignature(byte[] token, int index) {
        for (int j = 0; j < NTLMSSP_SIGNATURE.length; j++) {
            if (token[index + j] != NTLMSSP_SIGNATURE[j]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] getSigningKey() throws CIFSException {
        return inner.getSigningKey();
    }

    @Override
    public boolean isEstablished() {
        return inner.isEstablished();
    }

    @Override
    public String getNetbiosName() {
        return inner.getNetbiosName();
    }

    @Override
    public void dispose() throws CIFSException {
        inner.dispose();
    }

    @Override
    public boolean isSupported(ASN1ObjectIdentifier mechanism) {
        return inner.isSupported(mechanism);
    }

    @Override
    public boolean isPreferredMech(ASN1ObjectIdentifier mechanism) {
        return inner.isPreferredMech(mechanism);
    }

    @Override
    public int getFlags() {
        return inner.getFlags();
    }

    @Override
    public ASN1ObjectIdentifier[] getSupportedMechs() {
        return inner.getSupportedMechs();
    }

    @Override
    public boolean supportsIntegrity() {
        return inner.supportsIntegrity();
    }

    @Override
    public byte[] calculateMIC(byte[] data) throws CIFSException {
        return inner.calculateMIC(data);
    }

    @Override
    public void verifyMIC(byte[] data, byte[] mic) throws CIFSException {
        inner.verifyMIC(data, mic);
    }

    @Override
    public boolean isMICAvailable() {
        return inner.isMICAvailable();
    }
}
