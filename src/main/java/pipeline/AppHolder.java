package pipeline;

import com.google.common.base.Function;

/** Holds the mapper that the pipeline applies to each value of a keyed group. */
public final class AppHolder {
    public final Function mapper;

    public AppHolder(Function mapper) {
        this.mapper = mapper;
    }
}
