package web;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of URL parts, as a URL builder stores them.
 */
public final class RequestBody {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private RequestBody() {
    }

    /**
     * Encodes input[pos, limit): control characters, DEL, non-ASCII characters, '%' and every
     * character of encodeSet become %XX escapes of their UTF-8 bytes. defaultsMask tells which
     * arguments the caller left at their defaults: bit 1 for pos (0), bit 2 for limit (the
     * input's length).
     */
    public static String encode(String input, int pos, int limit, String encodeSet, int defaultsMask) {
        int start = (defaultsMask & 1) != 0 ? 0 : pos;
        int end = (defaultsMask & 2) != 0 ? input.length() : limit;
        StringBuilder out = new StringBuilder(end - start);
        int i = start;
        while (i < end) {
            int codePoint = input.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            if (codePoint < 0x20 || codePoint == 0x7f || codePoint >= 0x80 || codePoint == '%'
                    || encodeSet.indexOf(codePoint) != -1) {
                byte[] bytes = input.substring(i, next).getBytes(StandardCharsets.UTF_8);
                for (byte b : bytes) {
                    out.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            } else {
                out.appendCodePoint(codePoint);
            }
            i = next;
        }
        return out.toString();
    }
}
