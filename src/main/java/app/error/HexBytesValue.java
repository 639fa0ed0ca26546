/*
 * Byte-string value whose text form is "#1C", then a length header, then every content byte, each
 * byte as two upper-case hex digits. The 1C in the prefix is HEX_BYTES (28) in hex. Its encoded
 * form is sized and written through h_2 with tag HEX_BYTES. Equality and hash use the byte
 * contents.
 */
package app.error;

import androidx.leanback.app.h_2;


import java.io.IOException;
import java.util.Arrays;

public final class HexBytesValue extends AsyncCall {
   protected static final int HEX_BYTES =
      28;
   public final byte[] bytes;
   public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

   public HexBytesValue(byte[] bytes) {
      this.bytes = bytes;
   }

   @Override
   public final String toString() {
      byte[] bytes = this.bytes;
      int size = bytes.length;
      // Initial capacity: two chars for each header and content byte, plus 3 for "#1C".
      // h_2.varintLength(size) supplies the header byte count.
      StringBuffer buffer = new StringBuffer((h_2.varintLength(size) + size) * 2 + 3);
      buffer.append("#1C");
      // Sizes of 128 or more take the long form. Below that, the length is a single byte; for
      // example, size 5 gives header "05".
      if (size >= 128) {
         // long length form: a 0x80 marker with the byte count, then the length bytes
         byte[] byteArray = new byte[5];
         int rest = size;
         int index = 5;
         while (true) {
            int previous = index - 1;
            // Fills byteArray from the end, least significant byte last, shifting right by 8 each
            // round until nothing remains.
            byteArray[previous] = (byte) rest;
            rest >>>= 8;
            if (rest == 0) {
               index -= 2;
               // Example: size 300 (0x012C) stores 01 and 2C in slots 3 and 4. previous ends at 3,
               // so slot 2 gets 0x80 | 2 = 0x82 and the header reads "82012C".
               byteArray[index] = (byte) (0x80 | 5 - previous);
               while (true) {
                  int next = index + 1;
                  appendHex(buffer, byteArray[index]);
                  if (next >= 5) {
                     break;
                  }
                  index = next;
               }
               break;
            }
            index = previous;
         }
      } else {
         appendHex(buffer, size);
      }

      for(int i = 0; i < size; ++i) {
         appendHex(buffer, bytes[i]);
      }

      return buffer.toString();
   }

   public static void appendHex(StringBuffer buffer, int value) {
      char[] digits = HEX_DIGITS;
      // Only the low 8 bits of value are used, so a negative byte such as -1 prints as "FF".
      buffer.append(digits[(value >>> 4) & 0xf]);
      buffer.append(digits[value & 0xf]);
   }

   @Override
   public final boolean isConstructed() {
      return false;
   }

   @Override
   public final int encodedLength(boolean withSize) {
      return h_2.fieldSize(this.bytes.length, withSize);
   }

   @Override
   public final void encode(h_2 output, boolean lite) throws IOException {
      output.writeByteArrayField(this.bytes, HEX_BYTES, lite);
   }

   @Override
   public final boolean valueEquals(AsyncCall other) {
      if (!(other instanceof HexBytesValue)) {
         return false;
      } else {
         HexBytesValue that = (HexBytesValue)other;
         boolean equal = Arrays.equals(this.bytes, that.bytes);
         return equal;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(this.bytes);
   }
}
