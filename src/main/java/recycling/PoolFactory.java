package recycling;

/**
 * Creates a new object for a pool that has none to hand out (AppDaoImpl variant 11's acquire).
 */
public interface PoolFactory {
    Object create();
}
