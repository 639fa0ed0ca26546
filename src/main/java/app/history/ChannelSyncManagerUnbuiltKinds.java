// Members of ChannelSyncManager that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.history;

import com.airbnb.lottie.value.LottieFrameInfo;

import h4.ParamResult;

import android.content.Context;

import app.database.adapters.AppDaoImpl;

import dagger.internal.Provider;

import w6.DaoComponent;

import h.ValueHolder;

public class ChannelSyncManagerUnbuiltKinds {
    public Object holder;
    public Object store;

    public Object getStore(LottieFrameInfo request) {
        return (ParamResult) this.store;
    }

    /**
     * Fills the single LottieFrameInfo in holder in place, so each call overwrites the previous
     * call's values. The result comes from store, which the int constructor with 8 leaves null.
     */
    public Object buildParams(float first, float second, Object fromValue, Object toValue, float third, float fourth, float fifth) {
        LottieFrameInfo request = (LottieFrameInfo) holder;
        request.set(first, second, fromValue, toValue, third, fourth, fifth);
        return getStore(request);
    }

    // The Provider role of ChannelSyncManager: built only by app.focus.MetadataResolverUnbuiltKinds;
    // w6.DaoComponent exists nowhere in the tree.
    @Override
    public Object get() {
        // Needs the two-object constructor with a ValueHolder holding a Context and a Provider of
        // the AppDaoImpl; every call builds a new DaoComponent.
        Context context = (Context) ((ValueHolder) this.holder).value;
        Object components = ((Provider) this.store).get();
        return new DaoComponent(context, (AppDaoImpl) components);
    }
}
