package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numeric version made of int parts, compared part by part.
 */
public final class Version implements Comparable {
    public static final Pattern digitsPattern = Pattern.compile("\\d+");
    public final int[] parts;

    public Version(int[] iArr) {
        this.parts = iArr;
    }

    /**
     * Every run of digits counts, whatever separates them, so "v1.2-beta3" gives [1, 2, 3]. Zeros
     * pad the result to at least three parts. Runs too large for an int are skipped, which moves
     * later parts forward.
     */
    public static Version parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return new Version(new int[]{0, 0, 0});
        }
        Matcher matcher = digitsPattern.matcher(str);
        ArrayList arrayList = new ArrayList();
        while (matcher.find()) {
            try {
                arrayList.add(Integer.valueOf(Integer.parseInt(matcher.group())));
            } catch (NumberFormatException unused) {
            }
        }
        int[] iArr = new int[Math.max(arrayList.size(), 3)];
        for (int i = 0; i < arrayList.size(); i++) {
            iArr[i] = ((Integer) arrayList.get(i)).intValue();
        }
        return new Version(iArr);
    }

    /**
     * Missing parts count as 0, so 1.2 equals 1.2.0. Only the sign of the result should be relied
     * on.
     */
    public final int compareVersion(Version version) {
        int[] iArr = this.parts;
        int max = Math.max(iArr.length, version.parts.length);
        for (int i = 0; i < max; i++) {
            int i2 = i < iArr.length ? iArr[i] : 0;
            int[] iArr2 = version.parts;
            int i3 = i < iArr2.length ? iArr2[i] : 0;
            if (i2 != i3) {
                return i2 - i3;
            }
        }
        return 0;
    }

    @Override
    public final int compareTo(Object obj) {
        return compareVersion((Version) obj);
    }
}
