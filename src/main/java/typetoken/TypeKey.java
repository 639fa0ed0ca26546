/*
 * Wraps a reflected Type for use as a map key. The constructor rejects null, canonicalizes the
 * type so that equivalent Type implementations compare equal, and computes the raw type and hash
 * once. equals defers to $Gson$Types.equals, and toString prints the canonical type.
 */
package typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * A canonicalized Type together with its raw type and a precomputed hash code.
 */
public final class TypeKey {
  public final Type type;
  public final Class rawType;
  public final int hash;

  public TypeKey(Type type) {
    Objects.requireNonNull(type);

    this.type = $Gson$Types.canonicalize(type);
    this.rawType = $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    return (o instanceof TypeKey) && $Gson$Types.equals(type, ((TypeKey) o).type);
  }

  @Override
  public final int hashCode() {
    return hash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
