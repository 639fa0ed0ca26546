/*
 * Declares one unit of account work: it takes a checked session, returns a result of its own
 * choosing, and may throw the encoding, crypto or PrivaVia exceptions its work raises.
 */
package app.privavia.sync;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.onboarding.callbacks.LatencyCache;

/** Work run for an account with its checked session. */
public interface AccountAction {
    /**
     * The session carries the profile id (maxSize), the account slug (store) and the generation
     * (currentSize).
     */
    Object perform(LatencyCache session) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            PrivaViaException;
}
