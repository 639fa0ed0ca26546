/*
 * Registers the hybrid wrapper once, in a static initializer that runs when the class is first
 * initialized. When registration policy is not restricted, it also registers a key manager for
 * CipherKey. A GeneralSecurityException during registration becomes ExceptionInInitializerError,
 * so the class cannot be used after a failed setup.
 */
package crypto.hybrid;

import velvaza.KeyTypeManager;
import velvaza.PrimitiveFactory;

import com.google.protobuf.ThrowHelper;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import policy.RegistrationPolicy;

import primitives.AuthenticatedCipher;
import primitives.Registry;

import protos.CipherKey;
import protos.ConfigEntry;
import app.core.StringUtils;


public abstract class PrimitiveRegistry {
    public static final int VERSION = 0;

    static {
        PrimitiveFactory[] factories = {new PrimitiveFactory(9, AuthenticatedCipher.class)};
        // Rejects a factory list that repeats a primitive class.
        HashMap map = new HashMap<>();
        PrimitiveFactory factory = factories[0];
        boolean containsKey = map.containsKey(factory.primitiveClass);
        Class primitiveClass = factory.primitiveClass;
        // A primitive class already in the map takes the else branch, which throws
        // IllegalArgumentException naming that class.
        if (!containsKey) {
            map.put(primitiveClass, factory);
            Class firstPrimitiveClass = factories[0].primitiveClass;
            Collections.unmodifiableMap(map);
            int configNameField = ConfigEntry.CONFIG_NAME_FIELD_NUMBER;
            try {
                Registry.registerWrapper(HybridDecryptorFactory.INSTANCE);
                // Under a restricted policy only the wrapper is registered, with no key manager.
                if (!RegistrationPolicy.isRestricted()) {
                    PrimitiveFactory[] serializers = {new PrimitiveFactory(9, AuthenticatedCipher.class)};
                    Registry.registerKeyManager(new KeyTypeManager(CipherKey.class, serializers, 8), true);
                }
            } catch (GeneralSecurityException se) {
                throw new ExceptionInInitializerError(se);
            }
        } else {
            ThrowHelper.throwIllegalArgument(StringUtils.appendClassName(primitiveClass,
                    new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
        }
    }
}
