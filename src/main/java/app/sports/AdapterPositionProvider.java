/*
 * Supplies a viewholder's binding-adapter position as a zero-argument function. The position is
 * read at each invoke call, not captured at construction, so it follows later moves.
 */
package app.sports;

import kotlin.jvm.functions.Function0;

/** Returns {@code holder.getBindingAdapterPosition()}. */
public final class AdapterPositionProvider implements Function0 {
    public final int mode;
    public final SportsFollowViewHolder holder;

    public AdapterPositionProvider(SportsFollowViewHolder holder, int mode) { this.mode = mode; this.holder = holder; }

    @Override
    public final Object invoke() {
        return switch (mode) {
            // The int result is boxed as an Integer because invoke returns Object.
            case 0 -> holder.getBindingAdapterPosition();
            default -> holder.getBindingAdapterPosition();
        };
    }
}
