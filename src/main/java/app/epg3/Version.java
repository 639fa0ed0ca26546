/*
 * Parses loose version text into an int array and orders versions part by part. Each digit run
 * becomes one part, and a letter suffix right after it adds one more. The array is padded to at
 * least three parts, and empty or digit-free text becomes 0.0.0. compareTo defers to compareParts,
 * which treats missing trailing parts as 0.
 */
package app.epg3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version implements Comparable {
    public final int[] parts;
    /**
     * find() scans past separators such as dots, so "1.2b" matches "1" and then "2b".
     */
    public static final Pattern pattern = Pattern.compile("(\\d+)([A-Za-z]*)");

    public Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return new Version(new int[]{0, 0, 0});
        }
        String trimmed = text.trim();
        // Only one leading v or V is removed before matching.
        if (trimmed.startsWith("v") || trimmed.startsWith("V")) {
            trimmed = trimmed.substring(1);
        }
        Matcher matcher = pattern.matcher(trimmed);
        ArrayList values = new ArrayList();
        while (matcher.find()) {
            String digits = matcher.group(1);
            int number = 0;
            try {
                // A digit run too large for int counts as 0.
                number = Integer.parseInt(digits);
            } catch (NumberFormatException ignored) {
            }
            values.add(Integer.valueOf(number));
            String letters = matcher.group(2);
            int letterValue = 0;
            if (!TextUtils.isEmpty(letters)) {
                // Letter suffixes count as base-26 digits (a = 1)
                for (int j = 0; j < letters.length(); j++) {
                    char charAt = letters.charAt(j);
                    if (Character.isLetter(charAt)) {
                        letterValue = (letterValue * 26) + (Character.toLowerCase(charAt) - 'a') + 1;
                    }
                }
            }
            // Worked example: "1.2b" yields 1, then 2, then b = 2, giving [1, 2, 2]. No part is
            // added when there is no suffix.
            if (letterValue > 0) {
                values.add(Integer.valueOf(letterValue));
            }
        }
        if (values.isEmpty()) {
            return new Version(new int[]{0, 0, 0});
        }
        int size = values.size();
        // Padding with zeros means "5" becomes [5, 0, 0], while longer results such as [1, 2, 2,
        // 4] keep every part.
        int[] result = new int[Math.max(size, 3)];
        for (int i = 0; i < size; i++) {
            result[i] = ((Integer) values.get(i)).intValue();
        }
        return new Version(result);
    }

    /**
     * Returns the difference of the first unequal part, so 1.10 vs 1.9 gives 10 - 9 = 1. [1, 2]
     * equals [1, 2, 0], and "1.2a" ([1, 2, 1]) sorts after "1.2".
     */
    public final int compareParts(Version version) {
        int length = this.parts.length;
        int[] otherParts = version.parts;
        int max = Math.max(length, otherParts.length);
        for (int i = 0; i < max; i++) {
            int[] ownParts = this.parts;
            int left = i < ownParts.length ? ownParts[i] : 0;
            int right = i < otherParts.length ? otherParts[i] : 0;
            if (left != right) {
                return left - right;
            }
        }
        return 0;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        return compareParts((Version) other);
    }
}
