/*
 * Pairs a response's header map with the time it was received and reads single values from it.
 */
package app.core;

import java.util.Map;

public final class ResponseHeaders {
   public final Map headers;
   public final long receivedAt;

   public ResponseHeaders(long receivedAt, Map headers) {
      this.receivedAt = receivedAt;
      this.headers = headers;
   }

   /**
    * Returns the trimmed value, or null for a null map, an absent name or a blank value.
    */
   public final String getHeader(String name) {
      Map headers = this.headers;
      String value;
      if (headers != null) {
         value = (String)headers.get(name);
      } else {
         value = null;
      }

      if (value != null && !value.trim().isEmpty()) {
         name = value.trim();
      } else {
         name = null;
      }

      return name;
   }
}
