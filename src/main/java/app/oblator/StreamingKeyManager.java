/*
 * Single shared factory that wraps a keyset in a StreamingDecryptorFactory, reporting
 * StreamingPrimitive as both its key class and its primitive class.
 */
package app.oblator;

import cryptocore.PrimitiveFactory;
import cryptocore.StreamingPrimitive;

import keysets.AdapterHolder;

import app.epg3.ThrowHelper;

public final class StreamingKeyManager implements PrimitiveFactory {

    public static final StreamingKeyManager INSTANCE = new StreamingKeyManager();

    @Override
    public Class<?> getKeyClass() {
        return StreamingPrimitive.class;
    }

    @Override
    public Class<?> getPrimitiveClass() {
        return StreamingPrimitive.class;
    }

    @Override
    public Object createPrimitive(AdapterHolder keysetHandle) {
        StreamingDecryptorFactory factory = new StreamingDecryptorFactory();
        if (keysetHandle.primary != null) {
            factory.keysetHandle = keysetHandle;
            return factory;
        }
        // A keyset with no primary entry is rejected, because encryptStream reads its primitive
        // from that entry.
        ThrowHelper.throwGeneralSecurity("Missing primary primitive.");
        return null;
    }


}
