package app.ecc;

import com.google.protobuf.ThrowHelper;

/**
 * <p>Represents a polynomial whose coefficients are elements of a GF.</p>
 */
public final class GaloisPoly {
    public final GaloisField field;
    public final int[] coefficients;

    /**
     *
     * @param field the {@link GaloisField} instance representing the field to use
     * to perform computations
     * @param coefficients coefficients as ints representing elements of GF(size), arranged
     * from most significant (highest-power term) coefficient to least significant
     */
    public GaloisPoly(final GaloisField field, final int[] coefficients) {
        // An empty array has no constant term, so it is rejected after ThrowHelper.throwIllegalArgumentEmpty() runs.
        if (coefficients.length == 0) {
            ThrowHelper.throwIllegalArgumentEmpty();
            throw new IllegalArgumentException();
        }
        this.field = field;
        final int coefficientsLength = coefficients.length;
        // Leading zeros are stripped so that getDegree() is the true degree and isZero() only
        // needs index 0. Example: {0, 0, 5, 1} becomes {5, 1}, and {0, 0} becomes {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{
                    0
                };
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            // The caller's array is kept without a copy, so later writes to it change this
            // polynomial.
            this.coefficients = coefficients;
        }
    }

    public final GaloisPoly add(final GaloisPoly other) {
        // Polynomials from different fields yield null after ThrowHelper.throwIllegalArgument, so callers must handle a null
        // sum.
        if (!this.field.equals(other.field)) {
            ThrowHelper.throwIllegalArgument("GenericGFPolys do not have same GenericGF field");
            return null;
        }
        // A zero operand returns the other operand object itself, not a new polynomial.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            final int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        final int[] sumDiff = new int[largerCoefficients.length];
        // Aligns the constant terms. Example with lengths 4 and 2: lengthDiff is 2, and sumDiff[2]
        // = smaller[0] ^ larger[2].
        final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        // Copy high-order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        // Addition and subtraction in GF(2^n) are both XOR
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
        }

        // Equal leading terms cancel to 0, and the constructor strips those zeros again.
        return new GaloisPoly(this.field, sumDiff);
    }

    public final int getDegree() {
        return this.coefficients.length - 1;
    }

    public final boolean isZero() {
        // This relies on the constructor's rule that only the constant zero polynomial has a
        // leading 0.
        return this.coefficients[0] == 0;
    }

    @Override
    public final String toString() {
        if (isZero()) {
            return "0";
        }
        final StringBuilder result = new StringBuilder(getDegree() * 8);
        for (int degree = getDegree(); degree >= 0; degree--) {
            // Coefficients are stored highest power first, so degree d sits at index length - 1 -
            // d.
            int coefficient = this.coefficients[this.coefficients.length - 1 - degree];
            if (coefficient != 0) {
                if (coefficient < 0) {
                    if (degree == getDegree()) {
                        result.append("-");
                    } else {
                        result.append(" - ");
                    }
                    coefficient = -coefficient;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    if (coefficient == 0) {
                        ThrowHelper.throwIllegalArgumentEmpty();
                        return null;
                    }
                    // Coefficients print as powers of alpha. Example in GF(256): coefficient 4 has
                    // log 2 and prints "a^2". A coefficient of 1 is omitted except on the constant
                    // term.
                    final int alphaPower = this.field.logTable[coefficient];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
