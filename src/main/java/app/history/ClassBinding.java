/*
 * Holds a target class and a Converter together in two final fields.
 */
package app.history;

import a5.Converter;

public final class ClassBinding {
   public final Class targetType;
   public final Converter converter;

   public ClassBinding(Class targetType, Converter converter) {
      this.targetType = targetType;
      this.converter = converter;
   }
}
