package digest;

/**
 * A digest that is finished with complete() and then read as text.
 */
public interface Digest {
    void complete();

    String result();
}
