/*
 * Declares twenty-four shared ParameterSet constants, each wrapping its own TaggedIntValue, and
 * lets callers build more through the public constructor. PrivateKeyParameters and
 * PublicKeyParameters take a ParameterSet and read params.c() to fix how long an encoding must be
 * and where it is split, so each constant's arguments decide the byte layout those classes accept.
 * Nothing here checks the arguments, and the constants are built once when the class initialises.
 */
package app.crypto.key;

import androidx.leanback.widget.TaggedIntValue;

/**
 * The second and third TaggedIntValue arguments match the KEYn and ROUNDn parts of each name. Each size and
 * round pair appears four times (FIRST to FOURTH) with identical arguments. No equals is defined,
 * so the four are told apart only by identity; comparing their params contents would treat them as
 * equal. Do not merge or deduplicate them.
 */
public final class ParameterSet {
    /**
     * The constants come in blocks: FIRST and SECOND for round 7 and then round 8, each over sizes
     * 16, 24 and 32, followed by THIRD and FOURTH in the same order.
     */
    public static final ParameterSet KEY16_ROUND7_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 16, 7));
    public static final ParameterSet KEY16_ROUND7_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 16, 7));
    public static final ParameterSet KEY24_ROUND7_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 24, 7));
    public static final ParameterSet KEY24_ROUND7_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 24, 7));
    public static final ParameterSet KEY32_ROUND7_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 32, 7));
    public static final ParameterSet KEY32_ROUND7_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 32, 7));
    public static final ParameterSet KEY16_ROUND8_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 16, 8));
    public static final ParameterSet KEY16_ROUND8_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 16, 8));
    public static final ParameterSet KEY24_ROUND8_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 24, 8));
    public static final ParameterSet KEY24_ROUND8_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 24, 8));
    public static final ParameterSet KEY32_ROUND8_FIRST = new ParameterSet(new TaggedIntValue((byte) 0, 32, 8));
    public static final ParameterSet KEY32_ROUND8_SECOND = new ParameterSet(new TaggedIntValue((byte) 0, 32, 8));
    public static final ParameterSet KEY16_ROUND7_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 16, 7));
    public static final ParameterSet KEY16_ROUND7_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 16, 7));
    public static final ParameterSet KEY24_ROUND7_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 24, 7));
    public static final ParameterSet KEY24_ROUND7_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 24, 7));
    public static final ParameterSet KEY32_ROUND7_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 32, 7));
    public static final ParameterSet KEY32_ROUND7_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 32, 7));
    public static final ParameterSet KEY16_ROUND8_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 16, 8));
    public static final ParameterSet KEY16_ROUND8_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 16, 8));
    public static final ParameterSet KEY24_ROUND8_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 24, 8));
    public static final ParameterSet KEY24_ROUND8_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 24, 8));
    public static final ParameterSet KEY32_ROUND8_THIRD = new ParameterSet(new TaggedIntValue((byte) 0, 32, 8));
    public static final ParameterSet KEY32_ROUND8_FOURTH = new ParameterSet(new TaggedIntValue((byte) 0, 32, 8));
    /**
     * The field is final, so the reference cannot change, but the TaggedIntValue is shared by
     * every holder of this set and is read directly by the key classes.
     */
    public final TaggedIntValue params;

    /**
     * Stores the reference as given, without a null check, so a null params only fails later when
     * a key constructor reads params.c().
     */
    public ParameterSet(TaggedIntValue params) {
        this.params = params;
    }
}
