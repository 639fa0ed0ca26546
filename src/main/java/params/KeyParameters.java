package params;

/** Marks a key parameter choice (a parameter set or a variant). */
public interface KeyParameters {
}
