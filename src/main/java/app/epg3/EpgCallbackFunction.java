/*
 * Kotlin one-argument function, used as a callback, that takes a Function0 and submits the stored
 * list to the guide's adapter holder. The Function0 goes into a BundledTaskRunnable (mode 5)
 * together with the fragment, the holder, the row index and the recycler view, and that runnable
 * is the completion callback for submitList.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class EpgCallbackFunction implements Function1 {
    public final GroupAdapterHolder guideState;
    public final ArrayList list;
    public final EpgFragment fragment;
    /**
     * Passed through unchanged to the completion runnable.
     */
    public final int index;
    public final RecyclerView recyclerView;

    public EpgCallbackFunction(GroupAdapterHolder guideState, ArrayList list, EpgFragment fragment, int index, RecyclerView recyclerView) {
        this.guideState = guideState;
        this.list = list;
        this.fragment = fragment;
        this.index = index;
        this.recyclerView = recyclerView;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Function0; any other type throws ClassCastException here.
        Function0 function0 = (Function0) obj;
        Regex regex = EpgFragment.groupRegex;
        GroupAdapterHolder guideState = this.guideState;
        androidx.media3.exoplayer.drm.BundledTaskRunnable callback = new androidx.media3.exoplayer.drm.BundledTaskRunnable(
                function0, this.fragment, guideState, this.index, this.recyclerView, 5);
        guideState.submitList(this.list, callback);
        // A Function1 must return a value, so Unit.INSTANCE stands for "no result" to Kotlin
        // callers.
        return Unit.INSTANCE;
    }
}
