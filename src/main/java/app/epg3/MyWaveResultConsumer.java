/*
 * Receives a completion pair of result and failure and hands follow-up work to the fragment's
 * mainHandler as a DeferredAction. Kind 0 takes a list result and acts only on success, while kind
 * 1 forwards the failure either way. The fields view and dialog hold different types per kind, so
 * the constructor used decides what accept() may cast them to.
 */
package app.epg3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.MyWaveFragment;

import app.content.DeferredAction;
import app.ui.OptionsAdapter;

import java.util.List;
import java.util.function.BiConsumer;

public final class MyWaveResultConsumer implements BiConsumer {
    public final int kind;
    public final MyWaveFragment fragment;
    public final long first;
    public final long second;
    public final long third;
    public final KeyEvent.Callback view;
    public final Object dialog;

    /**
     * Kind 0: view holds the AlertDialog and dialog holds the OptionsAdapter, despite their names.
     */
    public MyWaveResultConsumer(MyWaveFragment fragment, long first, AlertDialog dialog, long second, long third, OptionsAdapter adapter) {
        kind = 0;
        this.fragment = fragment;
        this.first = first;
        this.view = dialog;
        this.second = second;
        this.third = third;
        this.dialog = adapter;
    }

    public MyWaveResultConsumer(MyWaveFragment fragment, long first, long second, long third, View view, Dialog dialog) {
        kind = 1;
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object result, Object failure) {
        switch (kind) {
            default: {
                // Kind 1, and any value other than 0: the Void result is ignored and the
                // throwable, possibly null, is forwarded so the deferred action can report either
                // outcome.
                View view = (View) this.view;
                Dialog dialog = (Dialog) this.dialog;
                Void unused = (Void) result;
                Throwable th = (Throwable) failure;
                MyWaveFragment myWaveFragment = this.fragment;
                myWaveFragment.mainHandler.post(new DeferredAction(myWaveFragment, this.first, this.second, this.third, view, th, dialog, 5));
                return;
            }
            case 0: {
                AlertDialog dialog = (AlertDialog) this.view;
                OptionsAdapter adapter = (OptionsAdapter) this.dialog;
                List list = (List) result;
                Throwable th = (Throwable) failure;
                // A failure or a null list ends the call without posting anything.
                if (th == null && list != null) {
                    MyWaveFragment myWaveFragment = this.fragment;
                    myWaveFragment.mainHandler.post(new DeferredAction(myWaveFragment, this.first, dialog, this.second, this.third, adapter, list));
                    return;
                }
                return;
            }
        }
    }
}
