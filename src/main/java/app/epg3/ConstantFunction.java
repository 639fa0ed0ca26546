/*
 * Wraps a fixed int as a Kotlin no-argument function. Each invoke boxes the value given at
 * construction and returns it.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ConstantFunction implements Function0 {
    public final int value;

    public ConstantFunction(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Regex regex = EpgFragment.SEARCH_REGEX;
        return Integer.valueOf(value);
    }
}
