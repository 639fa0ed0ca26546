/*
 * Singleton UI event that carries no data and is reached through INSTANCE.
 */
package app.ui.state;

public final class DefaultOptions extends UiEvent {
    public static final DefaultOptions INSTANCE = new DefaultOptions();
}
