package u5;

/** Scrambled type of the values a {@link d_2} hands out (androidx.leanback.widget.TaggedIntValue, {@link b_2}). */
public interface c_2 {
}
