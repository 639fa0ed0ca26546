/*
 * Two no-argument notifications; the listeners in this package call only onCancel2.
 */
package app.core;

public interface MenuCallback {
    void onActionComplete();

    void onCancel2();
}
