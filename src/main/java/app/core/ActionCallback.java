/*
 * Single-method callback: run takes no arguments and returns nothing.
 */
package app.core;

public interface ActionCallback {
    void run();
}
