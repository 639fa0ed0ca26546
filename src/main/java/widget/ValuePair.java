package widget;

/** Two int values read together. */
public interface ValuePair {
    int getFirst();

    int getSecond();
}
