package o9;

import java.security.GeneralSecurityException;

/** How an engine factory obtains an engine for an algorithm. */
public interface EngineSource<T> {
    T getEngine(String algorithm) throws GeneralSecurityException;
}
