package pipeline;

import com.google.common.base.Function;

/**
 * Maps each value of one keyed group through the holder's mapper; the key is the group the values
 * belong to.
 */
public final class LazyInitializer implements Function {
    public final Function mapper;
    public final Object key;

    public LazyInitializer(Function mapper, Object key) {
        this.mapper = mapper;
        this.key = key;
    }

    @Override
    public Object apply(Object value) {
        return mapper.apply(value);
    }
}
