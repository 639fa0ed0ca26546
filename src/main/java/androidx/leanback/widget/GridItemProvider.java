package androidx.leanback.widget;

/**
 * The grid's item provider role that DispatchHolder takes on. Nothing in the tree calls a member
 * through this type, so it declares none.
 */
public interface GridItemProvider {
}
