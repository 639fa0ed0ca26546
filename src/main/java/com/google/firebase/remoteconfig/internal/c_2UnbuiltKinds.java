// Kind 6 of c_2 (a click on the local timeshift row of the player options, built only by
// PlayerAdvancedOptions.showOptions, now in PlayerAdvancedOptionsUnbuiltKinds; nothing constructs a
// PlayerAdvancedOptions): it calls PlayerAdvancedOptions.onLocalTimeshiftToggled, set apart with the options' host
// (app.epg3.EpgCallbacks, written against another version of the guide). It stands here as it is, out of the build.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.playback.PlayerAdvancedOptions;

final class c_2UnbuiltKinds {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;

    c_2UnbuiltKinds(Object a, Object b, Object c, Object d, Object e, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public final void run() {
        switch (kind) {
            case 6: {
                PlayerAdvancedOptions owner = (PlayerAdvancedOptions) a;
                Switch toggle = (Switch) d;
                if (toggle == null) {
                    return;
                }
                // The row click asks for the opposite of the switch's state through the same
                // handler as the switch, which may show the confirmation first.
                owner.onLocalTimeshiftToggled((Context) b, (View) c, toggle, (TextView) e, !toggle.isChecked());
                return;
            }
            default:
                return;
        }
    }
}
