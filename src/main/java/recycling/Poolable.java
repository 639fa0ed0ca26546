package recycling;

/**
 * An object that records whether it is currently held by a pool. AppDaoImpl's acquire clears the
 * flag and its release sets it.
 */
public interface Poolable {
    PoolState getPoolState();
}
