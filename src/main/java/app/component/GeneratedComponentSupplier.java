/*
 * Declares one accessor that returns a generated component as Object.
 */
package app.component;

public interface GeneratedComponentSupplier {
    Object generatedComponent();
}
