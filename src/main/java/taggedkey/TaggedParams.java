package taggedkey;

import params.KeyParameters;

/** A parameter set whose encoded keys start with one tag byte. */
public final class TaggedParams implements KeyParameters {
    public final int tag;

    public TaggedParams(int tag) {
        this.tag = tag;
    }
}
