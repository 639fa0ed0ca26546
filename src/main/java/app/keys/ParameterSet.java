/*
 * Parameter sets implementing KeyParameters, each identified only by an integer size. Six shared
 * constants are provided, and the public constructor lets further sizes be built.
 */
package app.keys;

import params.KeyParameters;

public final class ParameterSet implements KeyParameters {
    public static final ParameterSet set897 = new ParameterSet(897);
    public static final ParameterSet set1039 = new ParameterSet(1039);
    public static final ParameterSet set1184 = new ParameterSet(1184);
    public static final ParameterSet set1349 = new ParameterSet(1349);
    public static final ParameterSet set1455 = new ParameterSet(1455);
    public static final ParameterSet set1847 = new ParameterSet(1847);
    /**
     * No equals override exists, so two sets with the same size but created separately compare
     * unequal.
     */
    public final int size;

    public ParameterSet(int size) {
        this.size = size;
    }
}
