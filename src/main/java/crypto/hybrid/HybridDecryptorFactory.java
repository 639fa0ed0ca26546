/*
 * Registry wrapper that combines a set of AuthenticatedCipher primitives into one HybridDecryptor,
 * so its input and output primitive classes are the same. It also holds the single shared instance
 * and the logger that HybridDecryptor uses when a prefix-matched key fails.
 */
package crypto.hybrid;

import holders.AdapterHolder;

import java.util.logging.Logger;

import primitives.AuthenticatedCipher;
import primitives.PrimitiveWrapper;

public final class HybridDecryptorFactory implements PrimitiveWrapper {
    public static final Logger logger = Logger.getLogger(HybridDecryptorFactory.class.getName());
    public static final HybridDecryptorFactory INSTANCE = new HybridDecryptorFactory();

    @Override
    public Class getPrimitiveClass() {
        return AuthenticatedCipher.class;
    }

    @Override
    public Class getInputPrimitiveClass() {
        return AuthenticatedCipher.class;
    }

    @Override
    public Object wrap(AdapterHolder primitiveSet) {
        return new HybridDecryptor(primitiveSet);
    }
}
