/*
 * Six shared Variant constants implementing KeyParameters. They carry no state, so each one is
 * told apart only by object identity.
 */
package app.keys;

import params.KeyParameters;

public final class Variant implements KeyParameters {
    public static final Variant variantA = new Variant();
    public static final Variant variantB = new Variant();
    public static final Variant variantC = new Variant();
    public static final Variant variantD = new Variant();
    public static final Variant variantE = new Variant();
    public static final Variant variantF = new Variant();
}
