/*
 * Acts as the remapping function for Map.merge, chosen by kind: 0 sums two Integers, 1 keeps the
 * larger Long, and 2 keeps the larger Integer. Any other kind returns null, which makes Map.merge
 * remove the entry.
 */
package app.groupmenu;

import java.util.List;
import java.util.function.BiFunction;

public final class MergeOp implements BiFunction {
  public final int kind;

  public MergeOp(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object apply(Object left, Object right) {
    switch (kind) {
      case 0:
        return Integer.sum((Integer) left, (Integer) right);
      case 1:
        return Math.max(((Long) left).longValue(), ((Long) right).longValue());
      case 2:
        return Math.max(((Integer) left).intValue(), ((Integer) right).intValue());
      default:
        List items = (List) left;
        Throwable error = (Throwable) right;
        Object marker = kotlin.Unit.INSTANCE;
        return null;
    }
  }
}
