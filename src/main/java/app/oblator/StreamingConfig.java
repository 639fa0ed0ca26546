package app.oblator;

import cryptocore.KeyRegistry;
import cryptocore.StreamingPrimitive;

import velvaza.FactoryEntry;
import velvaza.KeyTypeEntry;

import com.google.protobuf.ThrowHelper;

import cryptoenv.FipsMode;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import cryptokeys.StreamingDecryptKey;
import cryptokeys.StreamingEncryptKey;
import app.core.StringUtils;


/**
 * Registers the streaming key manager and its key types.
 */

public abstract class StreamingConfig {

  static {
    // Checks that each factory list has no two factories for the same primitive class. On a
    // duplicate, ThrowHelper.throwIllegalArgument is called and the block is left before the key types are registered.
    init: {
      // A key type may not declare two factories for the same primitive.
      FactoryEntry[] entries = {
              new FactoryEntry(12, StreamingPrimitive.class)};
      HashMap map = new HashMap<>();
      for (FactoryEntry factoryEntry : entries) {
        boolean containsKey = map.containsKey(factoryEntry.primitive);
        Class cls = factoryEntry.primitive;
        if (containsKey) {
          ThrowHelper.throwIllegalArgument(StringUtils.appendClass(cls, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
          break init;
        }
        map.put(cls, factoryEntry);
      }
      Collections.unmodifiableMap(map);

      FactoryEntry[] secondEntries = {
              new FactoryEntry(13, StreamingPrimitive.class)};
      HashMap secondMap = new HashMap<>();
      for (FactoryEntry factoryEntry : secondEntries) {
        boolean containsKey = secondMap.containsKey(factoryEntry.primitive);
        Class cls = factoryEntry.primitive;
        if (containsKey) {
          ThrowHelper.throwIllegalArgument(StringUtils.appendClass(cls, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
          break init;
        }
        secondMap.put(cls, factoryEntry);
      }
      Collections.unmodifiableMap(secondMap);

      // A registration failure becomes ExceptionInInitializerError, so loading this class fails.
      try { registerKeyTypes(); } catch (GeneralSecurityException e) { throw new ExceptionInInitializerError(e); }
    }
  }

  /**
   * The key manager is always registered. The two key types are registered only when FIPS mode is
   * off.
   */
  public static void registerKeyTypes() throws GeneralSecurityException {
    KeyRegistry.registerKeyManager(StreamingKeyManager.INSTANCE);
    if (FipsMode.isEnabled()) {
      return;
    }
    // Factory ids 12 and 13 mirror the lists checked in the static block.
    KeyRegistry.registerKeyType(new KeyTypeEntry(
            StreamingDecryptKey.class,
            new FactoryEntry[]{new FactoryEntry(12, StreamingPrimitive.class)},
            9),
            true);
    KeyRegistry.registerKeyType(new KeyTypeEntry(
            StreamingEncryptKey.class,
            new FactoryEntry[]{new FactoryEntry(13, StreamingPrimitive.class)},
            10),
            true);
  }
}
