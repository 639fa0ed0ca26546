package app.core;

/**
 * Puts XMLTV dates into the one form the guide parsers read: "yyyyMMddHHmmss Z".
 */
public final class XmltvDateParser {

    private XmltvDateParser() {
    }

    /**
     * The leading digits are cut or zero-padded to 14 (so "202401011230" gives "20240101123000"),
     * and the zone that follows, with or without a space or colon ("+0100", "+01:00", "-05"), is
     * written as +HHMM. A missing zone, "Z", "UTC" or "GMT" gives "+0000". Returns null for null
     * input or when fewer than 8 digits (a full date) lead the text.
     */
    public static String normalizeDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        int length = text.length();
        int index = 0;
        StringBuilder result = new StringBuilder(20);
        while (index < length && Character.isDigit(text.charAt(index))) {
            if (result.length() < 14) {
                result.append(text.charAt(index));
            }
            index++;
        }
        if (result.length() < 8) {
            return null;
        }
        while (result.length() < 14) {
            result.append('0');
        }
        String zone = text.substring(index).trim();
        String offset = "+0000";
        if (!zone.isEmpty() && (zone.charAt(0) == '+' || zone.charAt(0) == '-')) {
            StringBuilder zoneDigits = new StringBuilder(4);
            for (int i = 1; i < zone.length() && zoneDigits.length() < 4; i++) {
                char c = zone.charAt(i);
                if (Character.isDigit(c)) {
                    zoneDigits.append(c);
                } else if (c != ':') {
                    break;
                }
            }
            if (zoneDigits.length() == 2) {
                zoneDigits.append("00");
            }
            if (zoneDigits.length() == 4) {
                offset = zone.charAt(0) + zoneDigits.toString();
            }
        }
        return result.append(' ').append(offset).toString();
    }
}
