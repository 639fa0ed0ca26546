/*
 * Supplies values through Function.apply, chosen by the kind fixed at construction. Most kinds
 * ignore the argument and return a new container or a plain Object, which suits computeIfAbsent;
 * for example, kind 3 makes per-key lock objects and kind 0 makes per-session counters. Kinds 10
 * and 14 to 19 take a Throwable and return a fallback result, while kinds 20 and 27 convert their
 * argument into another object.
 */
package app.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import app.core.SelectionState;
import app.dispatch.ListPair;
import app.dispatch.NumberPair;
import app.ui.PageResult;
import trakt.sync.PendingSyncJob;

// Function whose result is picked by `kind`: new values for computeIfAbsent, fallback
// values for failed futures, or conversions of the given object.
public final class ObjectFactory implements Function {
    public final int kind;

    public ObjectFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        switch (this.kind) {
            case 0: {
                // Kind 0 gives a counter starting at zero; SessionAction increments it once per
                // device-code request.
                return new AtomicLong();
            }
            case 1: {
                return new ArrayList();
            }
            case 3: {
                // Kinds 3, 4, 5 and 22 to 24 each return a new plain Object, which has no state
                // and is suited to being a distinct monitor for synchronized blocks.
                return new Object();
            }
            case 4: {
                return new Object();
            }
            case 5: {
                return new Object();
            }
            case 6: {
                return new SelectionState();
            }
            case 7: {
                return new HashMap();
            }
            case 8: {
                return new ArrayList();
            }
            case 9: {
                return new ArrayList();
            }
            case 10: {
                // Kinds 10 and 14 to 19 cast the argument to Throwable, so a non-null argument of
                // another type throws ClassCastException. They then ignore it and return false,
                // null or empty values.
                Throwable it = (Throwable) key;
                return Boolean.FALSE;
            }
            case 11: {
                return new ArrayList();
            }
            case 12: {
                return new ArrayList();
            }
            case 13: {
                return new ArrayList();
            }
            case 14: {
                Throwable it = (Throwable) key;
                return null;
            }
            case 15: {
                Throwable it = (Throwable) key;
                return Collections.EMPTY_LIST;
            }
            case 16: {
                Throwable it = (Throwable) key;
                // Kind 16 gives a pair of nulls and kind 17 a pair of empty lists, so a caller
                // still receives a value of the expected shape after a failure.
                return new NumberPair(null, null);
            }
            case 17: {
                Throwable it = (Throwable) key;
                return new ListPair(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
            }
            case 18: {
                Throwable it = (Throwable) key;
                return Collections.EMPTY_LIST;
            }
            case 19: {
                Throwable it = (Throwable) key;
                return Collections.EMPTY_LIST;
            }
            case 20: {
                ImportWindow it = (ImportWindow) key;
                // Kind 20 copies an ImportWindow's items, hasMore flag, total and count into a
                // PageResult in that order.
                return new PageResult(it.items, it.hasMore, it.total, it.count);
            }
            case 21: {
                return new ConcurrentHashMap();
            }
            case 22: {
                return new Object();
            }
            case 23: {
                return new Object();
            }
            case 24: {
                return new Object();
            }
            case 25: {
                return new ArrayList();
            }
            case 26: {
                return new ArrayList();
            }
            case 27: {
                // Kind 27 builds a PendingSyncJob from a Long key; a key of another type throws
                // ClassCastException.
                return new PendingSyncJob(((Long) key));
            }
            case 28: {
                return new ArrayList();
            }
            default: {
                // Any kind not listed, such as 2, gets a new ArrayList, the same as kinds 1, 8, 9,
                // 11 to 13, 25, 26 and 28.
                return new ArrayList();
            }
        }
    }
}
