package providers;

/**
 * Type of MediaUtils.instanceHolder; nothing reads it through this type.
 */
public interface InstanceHolder {
}
