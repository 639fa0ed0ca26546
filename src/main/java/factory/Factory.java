package factory;

/**
 * An interface LocalBindingManager implements. Nothing in the tree calls it through this type or reads its members yet.
 */
public interface Factory {
}
