package crypto;

import params.KeyParameters;

/** The common part of a key: its parameter choice and whether it is the private half. */
public abstract class AccountInfo {
    public final KeyParameters params;
    public final boolean isPrivate;

    protected AccountInfo(KeyParameters params, boolean isPrivate) {
        this.params = params;
        this.isPrivate = isPrivate;
    }
}
