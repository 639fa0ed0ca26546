package compositekey;

import params.KeyParameters;

/** A parameter set; mode 1 keys are kept packed, any other mode in their parts. */
public final class CompositeParams implements KeyParameters {
    public final int mode;

    public CompositeParams(int mode) {
        this.mode = mode;
    }
}
