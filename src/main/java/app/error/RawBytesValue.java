/*
 * Byte-string value whose text form is its contents decoded as UTF-8 by a table-driven decoder.
 * Its encoded form is sized and written through h_2 with tag RAW_BYTES. Equality and hash use the
 * byte contents.
 */
package app.error;

import androidx.leanback.app.h_2;

import app.text.Utf8Tables;

import com.google.protobuf.ThrowHelper;

import java.io.IOException;
import java.util.Arrays;

public final class RawBytesValue extends AsyncCall {
   protected static final int RAW_BYTES = 12;
   public final byte[] bytes;

   public RawBytesValue(byte[] bytes) {
      this.bytes = bytes;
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
      output.writeByteArrayField(this.bytes, RAW_BYTES, lite);
   }

   @Override
   public final boolean valueEquals(AsyncCall other) {
      if (!(other instanceof RawBytesValue)) {
         return false;
      } else {
         RawBytesValue that = (RawBytesValue)other;
         boolean equal = Arrays.equals(this.bytes, that.bytes);
         return equal;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(this.bytes);
   }

   // decodes the stored bytes as UTF-8; malformed input is rejected
   @Override
   public final String toString() {
      byte[] bytes = this.bytes;
      int capacity = bytes.length;
      // bytes.length chars is always enough. One-, two- and three-byte sequences each yield one
      // char, and a four-byte sequence yields two surrogates.
      char[] chars = new char[capacity];
      int length = bytes.length;
      int in = 0;
      int out = 0;
      outer: while (in < length) {
         int next = in + 1;
         byte first = bytes[in];
         if (first < 0) {
            // For a byte with the top bit set, the entry holds the starting code point bits above
            // its low 8 bits and a decoder state in its low byte.
            short entry = Utf8Tables.FIRST_BYTE_TABLE[first & 0x7f];
            int codePoint = entry >>> 8;
            byte state = (byte) entry;
            while (true) {
               // A negative state ends the sequence: -2 marks it malformed, and any other negative
               // value means the code point is complete.
               if (state < 0) {
                  if (state == -2) {
                     break;
                  }
                  // Code points up to 0xFFFF fit in one char. Larger ones become a surrogate pair.
                  if (codePoint <= 65535) {
                     if (out >= capacity) {
                        break;
                     }
                     chars[out] = (char) codePoint;
                     out++;
                  } else {
                     if (out >= capacity - 1) {
                        break;
                     }
                     int low = out + 1;
                     // 55232 is 0xD7C0. Example: U+1F600 gives 0x7D + 0xD7C0 = 0xD83D here, and
                     // below, 0x200 | 0xDC00 = 0xDE00.
                     chars[out] = (char) ((codePoint >>> 10) + 55232);
                     out += 2;
                     chars[low] = (char) (codePoint & 0x3ff | 0xdc00);
                  }
                  in = next;
                  continue outer;
               }
               // Input that ends in the middle of a sequence falls through to the failure path.
               if (next >= length) {
                  break;
               }
               byte continuation = bytes[next];
               // Each continuation byte adds its low 6 bits, and the next state is looked up by
               // its high nibble.
               codePoint = codePoint << 6 | continuation & 0x3f;
               state = Utf8Tables.STATE_TABLE[state + ((continuation & 0xff) >>> 4)];
               next++;
            }
         } else if (out < capacity) {
            chars[out] = (char) first;
            in = next;
            out++;
            continue;
         }
         // Reached after breaking out of a sequence or running out of room. -1 marks the failure
         // for the check below.
         out = -1;
         break;
      }
      if (out >= 0) {
         return new String(chars, 0, out);
      }
      ThrowHelper.throwIllegalArgument("Invalid UTF-8 input");
      return null;
   }
}
