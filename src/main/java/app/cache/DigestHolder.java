/*
 * Pairs a MessageDigest with a State object created per instance. The State is exposed through the
 * StateProvider interface.
 */
package app.cache;

import java.security.MessageDigest;

import app.state.State;
import app.state.StateProvider;

public final class DigestHolder implements StateProvider {
    public final MessageDigest digest;
    /**
     * Each holder gets its own State at construction, and getState always returns that same
     * object.
     */
    public final State state = new State();

    public DigestHolder(MessageDigest messageDigest) {
        this.digest = messageDigest;
    }

    @Override
    public final State getState() {
        return this.state;
    }
}
