package com.google.common.util.concurrent;

/**
 * The state type that GeneralHelpers.awaitResult takes. Its one use (an int worked out from a state)
 * matches Guava's AggregateFutureState.AtomicHelper.decrementAndGetRemainingCount; Guava's
 * AggregateFutureState is package-private, so the copy names this class instead. GeneralHelpers uses no
 * member of it.
 */
public abstract class AggregateState {
}
