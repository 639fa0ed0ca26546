package androidx.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

import app.jaldavik.BindingObserver;

/**
 * A mediator that, created with kind 1, delivers each value set on it once: an observer added
 * through observe is wrapped so that it sees a value only while the pending flag, raised by
 * setValue, can be taken. Kind 0 behaves as a plain MediatorLiveData.
 */
public class SingleEventMediator<T> extends MediatorLiveData<T> {
    public final int kind;
    /** Pending flag, raised by setValue and taken by the first wrapped observer that sees it. */
    public final Object pending = new AtomicBoolean(false);

    public SingleEventMediator(int kind) {
        this.kind = kind;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (kind == 1) {
            super.observe(owner, new BindingObserver(this, observer, 2));
            return;
        }
        super.observe(owner, observer);
    }

    @Override
    public void setValue(T value) {
        if (kind == 1) {
            ((AtomicBoolean) pending).set(true);
        }
        super.setValue(value);
    }
}
