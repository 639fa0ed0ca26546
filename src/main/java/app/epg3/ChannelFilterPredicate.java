/*
 * Kotlin predicate that returns true only for SimpleChannel instances, shared through the INSTANCE
 * singleton.
 */
package app.epg3;

import kotlin.jvm.functions.Function1;

public final class ChannelFilterPredicate implements Function1 {
   public static final ChannelFilterPredicate INSTANCE = new ChannelFilterPredicate();

   @Override
   public Object invoke(Object v) {
      return v instanceof SimpleChannel;
   }
}
