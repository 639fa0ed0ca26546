package factory;

/**
 * Makes a new object on each call (PlayerViewHelper: a new empty list).
 */
public interface ObjectFactory {
    Object create();
}
