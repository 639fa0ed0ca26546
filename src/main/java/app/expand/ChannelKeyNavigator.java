package app.expand;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import app.epg3.MultiTaskRunnable;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Navigiert mit den Kanal-Tasten (CHANNEL_UP/CHANNEL_DOWN) in Schritten von sechs Einträgen
 * durch die Kanalliste; ein Long-Press bzw. Repeat springt einmalig an Anfang oder Ende.
 *
 * <p>Während der Navigation wird der Fokus der Liste gesperrt und nach dem Scroll wieder
 * auf das Ziel gesetzt.
 */
public final class ChannelKeyNavigator {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public RecyclerView recyclerView;
    /** Zuordnung Index ↔ Identität eines Eintrags. */
    public ItemLookup keyMapper;

    /** Fokus der Liste während der Navigation gesperrt. */
    public boolean focusLocked;
    /** Angesteuerter Index (-1 = keine Steuerung). */
    public int pendingIndex = -1;
    /** Final gewählter Index (für Restore + Multi-Step-Basis). */
    public int fallbackIndex = -1;
    /** Identität der Entität an fallbackIndex (überlebt Umsortierungen). */
    public Object selectedKey;
    /** Identität der Entität an pendingIndex. */
    public Object focusedKey;
    public MultiTaskRunnable scrollRunnable;
    /** Token-Guard gegen nachlaufende Scroll-Posts alter Requests. */
    public int requestCounter;
    public int retryCount;
    public boolean keepScroll;
    public boolean forcedPosition; // Ziel rein positionsbasiert, nicht über focusedKey

    // Optionale Bedingung des Aufrufers + ob smooth gescrollt wird.
    public BooleanSupplier scrollCondition;
    public boolean smoothScroll;
    public final int pageStep = Math.max(1, 6);

    // Tracking des aktuellen Tastendrucks.
    public int pressedKeyCode = 0;
    public long pressedDownTime = Long.MIN_VALUE;
    public boolean longPressConsumed;
    public boolean savedFocusable;
    public boolean savedFocusableInTouchMode;
    public int savedDescendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS;
    public WeakReference previousFocus;

    /**
     * Detaching the previous list first restores its saved focus attributes and cancels its
     * pending work before the new list is taken over.
     */
    public void attachRecyclerView(RecyclerView rv) {
        if (recyclerView == rv) return;
        detachRecyclerView(recyclerView);
        this.recyclerView = rv;
    }

    /*** Setzt den Navigator komplett zurück.  */
    public void resetState() {
        scrollCondition = null;
        if (smoothScroll) {
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }
        }
        smoothScroll = false;
        requestCounter++; // greift nachlaufende Scroll-Posts alter Requests ab
        pendingIndex = -1;
        focusedKey = null;
        forcedPosition = false;
        retryCount = 0;
        keepScroll = false;
        // cancelPending runs before unlockFocus so no queued check can lock the list again after
        // the attributes are restored.
        cancelPending();
        unlockFocus();
    }

    /** Übernimmt die externe Auswahl und beendet Navigation/Scroll komplett. */
    public void applySelection(int position) {
        scrollCondition = null;
        smoothScroll = false;
        if (position != -1) {
            fallbackIndex = position;
            ItemLookup mapper = keyMapper;
            selectedKey = mapper != null ? mapper.itemAt(position) : null;
        }
        pendingIndex = -1;
        focusedKey = null;
        forcedPosition = false;
        retryCount = 0;
        keepScroll = false;
        cancelPending();
        unlockFocus();
    }

    /**
     * Only the currently attached list is detached; null or any other view is ignored.
     */
    public void detachRecyclerView(RecyclerView rv) {
        if (rv == null || rv != this.recyclerView) return;
        pressedKeyCode = 0;
        pressedDownTime = Long.MIN_VALUE;
        longPressConsumed = false;
        // resetState must run while recyclerView is still set, because unlockFocus only restores
        // the saved focus attributes on a non-null list.
        resetState();
        this.recyclerView = null;
    }

    /**
     * Plant den Scroll zur Position {@code pos}, wenn {@code condition} zutrifft.
     * {@code smooth} verwendet den smooth-Scroller, sonst den Direktsprung.
     */
    public void scheduleScroll(int pos, @NonNull BooleanSupplier condition, boolean smooth) {

        RecyclerView rv;
        RecyclerView.Adapter<?> adapter;
        {
            rv = recyclerView;
            adapter = rv != null ? rv.getAdapter() : null;
            // Out-of-range positions and an empty or missing adapter are ignored silently, and the
            // condition is then not evaluated.
            if (adapter == null || pos < 0 || pos >= adapter.getItemCount()) {
                return;
            }
            // The condition is checked once here and stored, so it can be consulted again after
            // the scroll.
            if (!condition.getAsBoolean()) {
                return;
            }
            scrollCondition = condition;
            smoothScroll = smooth;

            navigateTo(rv, pos, true);
            return;
        }
    }

    public void scrollToIndex(int index) {
        RecyclerView rv = recyclerView;
        int n;
        RecyclerView.Adapter<?> adapter;
        scrollCondition = null; // echte Multi-Step-Navigation hebt die Bedingung auf
        smoothScroll = false;
        adapter = rv != null ? rv.getAdapter() : null;
        n = adapter != null ? adapter.getItemCount() : 0;
        // With no list or no items there is nothing to move to, and the condition was still
        // cleared above.
        if (rv == null || n <= 0) {
            return;
        }
        int pos = com.google.android.recaptcha.internal.MiscUtils.clampIndex(n, 1, index, 0);
        navigateTo(rv, pos, true);
    }

    public boolean handleChannelKey(int position, KeyEvent event) {
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_CHANNEL_UP && code != KeyEvent.KEYCODE_CHANNEL_DOWN) return false;
        // A canceled event still consumes the key; tracking is cleared only when it belongs to the
        // press being tracked.
        if (event.isCanceled()) {
            if (event.getKeyCode() == pressedKeyCode && event.getDownTime() == pressedDownTime) {
                pressedKeyCode = 0;
                pressedDownTime = Long.MIN_VALUE;
                longPressConsumed = false;
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == pressedKeyCode && event.getDownTime() == pressedDownTime) {
                pressedKeyCode = 0;
                pressedDownTime = Long.MIN_VALUE;
                longPressConsumed = false;
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            RecyclerView rv = recyclerView;
            RecyclerView.Adapter<?> adapter = rv != null ? rv.getAdapter() : null;
            int n = adapter != null ? adapter.getItemCount() : 0;
            if (rv != null && n > 0) {
                if (pressedKeyCode != event.getKeyCode() || pressedDownTime != event.getDownTime()) {
                    // Neuer Tastendruck: Tracking neu setzen.
                    pressedKeyCode = event.getKeyCode();
                    pressedDownTime = event.getDownTime();
                    longPressConsumed = false;
                }
                // CHANNEL_UP moves toward lower indices: the step below subtracts pageStep when
                // next is true.
                boolean next = event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP;
                int target = 0;
                // Long press: CHANNEL_UP jumps to index 0 and CHANNEL_DOWN to n - 1, only once for
                // each physical press.
                if (event.getRepeatCount() > 0 || event.isLongPress()) {
                    if (longPressConsumed) return true;
                    longPressConsumed = true; // Repeat-Reihe ist EIN Sprung
                    if (!next) target = n - 1;
                } else {
                    // Startindex: angesteuertes Ziel, sonst fokussiertes Item, sonst Parameter, sonst fallbackIndex.
                    int start = pendingIndex;
                    if (start < 0 || start >= n) {
                        RecyclerView.ViewHolder holder = null;
                        View focused = rv.findFocus();
                        if (focused != null) {
                            View itemView = rv.findContainingItemView(focused);
                            if (itemView != null) {
                                holder = rv.getChildViewHolder(itemView);
                            }
                        }
                        start = holder != null ? holder.getBindingAdapterPosition() : -1;
                        if (start < 0 || start >= n) {
                            if (position < 0 || position >= n) {
                                position = fallbackIndex;
                                if (position < 0 || position >= n) {
                                    position = -1;
                                }
                            }
                        } else {
                            position = start;
                        }
                    } else {
                        position = start;
                    }
                    // Worked examples with n = 20 and pageStep 6: UP from 3 wraps to 19; UP from
                    // 10 passes 4; DOWN from 10 passes 16; DOWN from 16 leaves target at 0.
                    if (position == -1) {
                        if (next) target = n - 1;
                    } else if (next && position < pageStep) {
                        // am Anfang: zum Ende umbrechen
                        target = n - 1;
                    } else if (next || position < n - pageStep) {
                        target = com.google.android.recaptcha.internal.MiscUtils.clampIndex(n, 1,
                                position + (next ? -pageStep : pageStep), 0);
                    }
                    // am Ende abwärts: bleibt 0, also Umbruch zum Anfang
                }
                // Every accepted press counts as a multi-step move, so the retry state is reset in
                // navigateTo.
                scrollToIndex(target);
            }
        }
        return true;
    }

    /*** Die Steuerung ist aktiv (Fokus gesperrt ODER Ziel ausstehend). */
    public boolean isActive() {
        // Also true while only the focus lock remains, for example after a scroll whose target is
        // no longer pending.
        return focusLocked || pendingIndex != -1;
    }
    /***
     * Zentraler Datenwandel: bereinigt die Steuerung, korrigiert Absicht, Scroll und Fokus.
     */
    public void onDataChanged() {
        RecyclerView rv = recyclerView;
        RecyclerView.Adapter<?> adapter = rv != null ? rv.getAdapter() : null;
        int n = adapter != null ? adapter.getItemCount() : 0;
        // An empty list also drops the remembered selection, unlike resetState alone.
        if (n <= 0) {
            // Leere Liste: Press-Tracking und Steuerung vollständig zurücksetzen.
            pressedKeyCode = 0;
            pressedDownTime = Long.MIN_VALUE;
            longPressConsumed = false;
            resetState();
            fallbackIndex = -1;
            selectedKey = null;
            return;
        }
        // 1) fallbackIndex dem gebundenen Kanal folgen lassen (verschwunden → zurücksetzen, ohne Schlüssel → clampen).
        if (selectedKey != null && keyMapper != null) {
            int p = keyMapper.indexOf(selectedKey);
            if (p != -1) fallbackIndex = p;
            else { fallbackIndex = -1; selectedKey = null; }
        } else if (fallbackIndex >= n) {
            fallbackIndex = n - 1;
        }
        // 2) Steuerung vorbei → Mutation ab hier egal.
        if (pendingIndex == -1) return;
        // 3) forcedPosition: die Steuerung arbeitet rein positionsbasiert.
        if (forcedPosition) {
            scrollToSavedIndex(rv, n);
            return;
        }
        // 4) Angesteuerter Eintrag wird unter seinem neuen Index weiter verfolgt.
        boolean track = focusedKey != null && keyMapper != null;
        int fi = track ? keyMapper.indexOf(focusedKey) : -1;
        if (track && fi == -1) {
            scrollToSavedIndex(rv, n);
            return;
        }
        // Without a tracked key the old index is clamped: pendingIndex 30 with n = 25 gives 24.
        int rp = fi != -1 ? fi : Math.min(pendingIndex, n - 1);
        // isMultiStep is false, so retryCount and keepScroll survive while the focus stays locked.
        navigateTo(rv, rp, false);
    }

    /** Sperrt die Liste gegen fremden Fokus: merkt den Ausgangszustand einmal, pro Navigation neu fokussieren.*/
    public void lockFocus(RecyclerView rv) {
        // The original attributes are saved only on the first lock; a later lock would otherwise
        // save the blocked state and unlockFocus could never restore the real one.
        if (!focusLocked) {
            focusLocked = true;
            savedDescendantFocusability = rv.getDescendantFocusability();
            savedFocusable = rv.isFocusable();
            savedFocusableInTouchMode = rv.isFocusableInTouchMode();
            View focused = rv.findFocus();
            // Held weakly so a lock that is never released cannot keep a detached view alive; the
            // list itself is not stored as previous focus.
            previousFocus = (focused != null && focused != rv) ? new WeakReference<>(focused) : null;
        }
        rv.setFocusable(true);
        rv.setFocusableInTouchMode(true);
        // Blocking descendants and focusing the list keeps focus from landing on rows that scroll
        // past during the move.
        rv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rv.requestFocus();
    }

    /**
     * Fokussiert das fokussierbare Child, das {@code target} am nächsten liegt; sonst den
     * vor der Sperre fokussierten View.
     */
    public boolean focusClosestChild(RecyclerView rv, int target) {
        int bestDist = Integer.MAX_VALUE, bestPos = -1;
        View bestChild = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int pos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || findFocusable(child) == null) continue;
            // Strict less-than keeps the earliest child in child order when two are equally close.
            int d = Math.abs(pos - target);
            if (d < bestDist) { bestDist = d; bestPos = pos; bestChild = child; }
        }
        if (bestChild != null && requestFocusOn(bestChild, rv)) {
            // A successful focus ends the navigation and makes that position the new selection.
            applySelection(bestPos);
            return true;
        }
        View prev = previousFocus != null ? (View) previousFocus.get() : null;
        if (requestFocusOn(prev, rv)) {
            RecyclerView.ViewHolder vh = rv.findContainingViewHolder(prev);
            applySelection(vh != null ? vh.getBindingAdapterPosition() : RecyclerView.NO_POSITION);
            return true;
        }
        return false;
    }

    public void unlockFocus() {
        RecyclerView rv = recyclerView;
        // Without a list the saved attributes cannot be applied; only the flags are cleared.
        if (focusLocked && rv != null) {
            rv.setDescendantFocusability(savedDescendantFocusability);
            rv.setFocusable(savedFocusable);
            rv.setFocusableInTouchMode(savedFocusableInTouchMode);
            previousFocus = null;
            focusLocked = false;
        } else {
            previousFocus = null;
            focusLocked = false;
        }
    }

    /** Erstes erreichbares Fokusziel: focusable, sonst erstes fokussierbares Descendant. */
    public static View findFocusable(View view) {
        // Hidden views never count, and neither does the view itself when its descendants are
        // searched.
        if (view == null || !view.isShown()) return null;
        if (view.isFocusable()) return view;
        if (view instanceof ViewGroup) {
            ArrayList<View> hop = new ArrayList<>();
            view.addFocusables(hop, View.FOCUS_DOWN, View.FOCUSABLES_ALL);
            for (View candidate : hop) {
                if (candidate != view && candidate.isShown() && candidate.isFocusable()) return candidate;
            }
        }
        return null;
    }

    /**
     * Steuert {@code pos} an: Fokus sperren, scrollen und die Nachprüfung verzögert einplanen.
     */
    public void navigateTo(RecyclerView rv, int pos, boolean isMultiStep) {
        pendingIndex = pos;
        focusedKey = keyMapper != null ? keyMapper.itemAt(pos) : null;
        forcedPosition = false;
        // While an earlier navigation still holds the lock, a single-step follow-up keeps its
        // retryCount and keepScroll.
        if (isMultiStep || !focusLocked) {
            retryCount = 0;
            keepScroll = false;
        }
        int req = ++requestCounter;
        // Cancels any earlier request's runnable, so rapid key presses collapse into one pending
        // check for the newest target.
        cancelPending(); // Scroll-Requests zusammenfassen: spätestens der letzte trägt
        lockFocus(rv);
        rv.stopScroll();

        // Scroll: smooth-Scroller oder Direktsprung.
        if (smoothScroll) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (!(lm instanceof LinearLayoutManager)) {
                // Ohne LinearLayoutManager = immer direktspringen.
                smoothScroll = false;
                scrollToPosition(rv, pos);
            } else {
                LinearSmoothScroller scroller = new com.google.android.material.datepicker.ListSmoothScroller(rv.getContext(), 1);
                scroller.setTargetPosition(pos);
                lm.startSmoothScroll(scroller);
            }
        } else {
            scrollToPosition(rv, pos);
        }
        // Cleared again right before posting so exactly one runnable, tagged with req, remains
        // scheduled.
        cancelPending();
        scrollRunnable = new MultiTaskRunnable(this, req, 2);
        // 32 ms is about two frames at 60 Hz.
        handler.postDelayed(scrollRunnable, 32);
    }

    /**
     * Zentraler Fokuswechsel: stellt die gespeicherte Fokussierbarkeit her und fokussiert dann das Ziel.
     */
    public boolean requestFocusOn(View target, RecyclerView rv) {
        View focusTarget = findFocusable(target);
        if (focusTarget == null) return false;
        // Descendants have to be allowed before a child can take focus while the list is blocked.
        rv.setDescendantFocusability(savedDescendantFocusability);
        boolean done = focusTarget.requestFocus() || focusTarget.hasFocus();
        // On failure the lock is put back and focus returns to the list, so focus does not escape
        // while the navigation is still active.
        if (!done && focusLocked) {
            rv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            rv.requestFocus();
        } else if (!done) {
            rv.setDescendantFocusability(savedDescendantFocusability);
        }
        return done;
    }

    /**
     * Springt auf fallbackIndex (sonst die geclampte Zielposition), rein positionsbasiert.
     */
    public void scrollToSavedIndex(RecyclerView rv, int n) {
        // A stored fallbackIndex inside 0..n-1 takes precedence over the pending target.
        int sp = fallbackIndex >= 0 && fallbackIndex < n ? fallbackIndex
                : com.google.android.recaptcha.internal.MiscUtils.clampIndex(n, 1, pendingIndex, 0);
        pendingIndex = sp;
        focusedKey = null; // forcedPosition arbeitet rein positionsbasiert
        forcedPosition = true;
        int req = ++requestCounter;
        cancelPending();
        lockFocus(rv);
        rv.stopScroll();
        scrollToPosition(rv, sp);
        cancelPending();
        scrollRunnable = new MultiTaskRunnable(this, req, 2);
        handler.postDelayed(scrollRunnable, 32);
    }

    public void cancelPending() {
        if (scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
    }

    // Positionssprung ohne smooth-Scroller.
    public static void scrollToPosition(RecyclerView rv, int pos) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // The more specific manager types are checked first; if they extend LinearLayoutManager,
        // moving that check up would skip their sticky jumps.
        if (lm instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(rv, pos);
        } else if (lm instanceof StickyLinearLayoutManager) {
            ((StickyLinearLayoutManager) lm).scrollToPositionSticky(rv, pos);
        } else if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(pos, 0);
        } else {
            rv.scrollToPosition(pos);
        }
    }

}
