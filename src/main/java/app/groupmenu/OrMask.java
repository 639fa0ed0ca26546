/*
 * ORs the stored mask into each int it is given. kind is stored, but every value of kind takes the
 * same path.
 */
package app.groupmenu;

import java.util.function.IntUnaryOperator;

public final class OrMask implements IntUnaryOperator {
  public final int kind;
  public final int mask;

  public OrMask(int mask, int kind) {
    this.kind = kind;
    this.mask = mask;
  }

  @Override
  public final int applyAsInt(int value) {
    switch (kind) {
      default:
        return value | mask;
    }
  }
}
