/*
 * Holds one coroutine scope, built when the class loads from a CoroutineJobBuilder combined with
 * the default dispatcher from DispatcherProvider. Class loading also runs the static block.
 */
package app.core;

import kotlinx.coroutines.CoroutineScopeKt;
import hf.CoroutineJobBuilder;
import hf.DispatcherProvider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
public abstract class TraktSectionBuilder {
    /**
     * Public and static, so every user shares the same scope and its job.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.createScope(CoroutineContext.Element.DefaultImpls.plus(new CoroutineJobBuilder(), DispatcherProvider.defaultDispatcher));

    static {
        // Creates 72 entries; the array itself is not kept.
        SectionSlot[] slots = new SectionSlot[72];
        for (int i = 0; i < 72; i++) {
            SectionSlot slot = new SectionSlot();
            SectionType.values();
            slots[i] = slot;
        }
        SectionType.values();
    }
}
