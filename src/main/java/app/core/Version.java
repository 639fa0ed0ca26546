/*
 * A comparable version number built from every run of digits in a string, padded with zeros to at
 * least three parts. Comparison goes part by part, treating missing parts as zero, so 1.2 and
 * 1.2.0 are equal.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version implements Comparable {
    public static final Pattern digitsPattern = Pattern.compile("\\d+");
    public final int[] parts;

    public Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * A null or empty string gives 0.0.0. "v1.2" gives [1,2,0], and "1.2.3-beta4" gives [1,2,3,4].
     */
    public static Version parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return new Version(new int[]{0, 0, 0});
        }
        Matcher matcher = digitsPattern.matcher(text);
        ArrayList arrayList = new ArrayList();
        while (matcher.find()) {
            try {
                // A digit run too large for an int is dropped, and the numbers after it each move
                // up one slot.
                arrayList.add(Integer.valueOf(Integer.parseInt(matcher.group())));
            } catch (NumberFormatException unused) {
            }
        }
        int[] numbers = new int[Math.max(arrayList.size(), 3)];
        for (int i = 0; i < arrayList.size(); i++) {
            numbers[i] = ((Integer) arrayList.get(i)).intValue();
        }
        return new Version(numbers);
    }

    public final int compareVersion(Version version) {
        int[] ownParts = this.parts;
        int max = Math.max(ownParts.length, version.parts.length);
        for (int i = 0; i < max; i++) {
            int own = i < ownParts.length ? ownParts[i] : 0;
            int[] otherParts = version.parts;
            int other = i < otherParts.length ? otherParts[i] : 0;
            if (own != other) {
                // Parsed parts are never negative, so this difference cannot overflow. Its sign
                // alone gives the order.
                return own - other;
            }
        }
        return 0;
    }

    @Override
    public final int compareTo(Object other) {
        // Passing an object that is not a Version throws ClassCastException.
        return compareVersion((Version) other);
    }
}
