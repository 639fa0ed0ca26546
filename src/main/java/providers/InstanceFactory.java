package providers;

/**
 * Type of MediaUtils.instanceFactory; nothing reads it through this type.
 */
public interface InstanceFactory {
}
