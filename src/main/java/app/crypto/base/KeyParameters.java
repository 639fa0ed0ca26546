package app.crypto.base;

import app.crypto.key.ParameterSet;

/** The common part of a private or public key: its parameter set and which of the two it is. */
public abstract class KeyParameters {
    public final ParameterSet parameters;
    public final boolean isPrivate;

    protected KeyParameters(ParameterSet parameters, boolean isPrivate) {
        this.parameters = parameters;
        this.isPrivate = isPrivate;
    }
}
