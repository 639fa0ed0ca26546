package o9;

import java.security.GeneralSecurityException;

/** How an engine factory obtains an engine for an algorithm. */
public interface k<T> {
    T q(String algorithm) throws GeneralSecurityException;
}
