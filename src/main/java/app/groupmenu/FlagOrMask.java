/*
 * ORs the fixed mask 0x11 into an int and leaves its other bits unchanged.
 */
package app.groupmenu;

import java.util.function.IntUnaryOperator;

public final class FlagOrMask implements IntUnaryOperator {
  @Override
  public final int applyAsInt(int value) {
    return value | 0x11;
  }
}
