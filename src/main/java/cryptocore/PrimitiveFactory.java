package cryptocore;

import java.security.GeneralSecurityException;

import keysets.AdapterHolder;

/** Builds the primitive of a key set: its key class, primitive class and the primitive itself. */
public interface PrimitiveFactory {
    Class<?> getKeyClass();

    Class<?> getPrimitiveClass();

    Object createPrimitive(AdapterHolder keysetHandle) throws GeneralSecurityException;
}
