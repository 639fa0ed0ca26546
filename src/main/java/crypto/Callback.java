package crypto;

import java.security.GeneralSecurityException;

/**
 * Chooses the security provider for a JCE engine and returns the engine for an algorithm.
 */
public interface Callback {
    Object createProviderInstance(String algorithm) throws GeneralSecurityException;
}
