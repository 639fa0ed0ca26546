/*
 * Delivers a pair of lists to each listener held by the listener list, in list order, and hands a
 * failure from any one listener to no one. Afterwards, when notifyFragment is set, the second list
 * goes to the fragment with the stored reload key.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;

public final class ListenersInvoker implements Function2 {
    public final ListenerList listenerList;
    public final boolean notifyFragment;
    public final EpgFragment fragment;
    public final ReloadKey epgData;

    public ListenersInvoker(ListenerList listenerList, boolean notifyFragment, EpgFragment epgFragment, ReloadKey epgData) {
        this.listenerList = listenerList;
        this.notifyFragment = notifyFragment;
        this.fragment = epgFragment;
        this.epgData = epgData;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        List list = (List) p1;
        List list2 = (List) p2;
        Regex regex = EpgFragment.REGEX;
        ArrayList listeners = this.listenerList.listeners;
        // The size is read once, so a listener appended during this pass is not called until the
        // next invocation.
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object next = listeners.get(i);
            i++;
            Function2 function2 = (Function2) next;
            // A failing listener must not stop the others: its failure is dropped and the loop
            // goes on.
            try {
                function2.invoke(list, list2);
            } catch (Throwable th) {
            }
        }
        // This runs after every listener, including any that threw, so the fragment receives the
        // result whatever the listeners did.
        if (this.notifyFragment) {
            this.fragment.applyFilterResult(this.epgData, list2);
        }
        return Unit.INSTANCE;
    }
}
