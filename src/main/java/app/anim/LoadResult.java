package app.anim;

import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * State of one animation load: the result once it is set, and the listeners told of a value or a
 * failure. SwitchRunnable kind 10 reads it to notify them.
 */
public final class LoadResult {
    public volatile LottieResult<Object> result;
    public final Set<LottieListener<Object>> successListeners = new LinkedHashSet<>(1);
    public final Set<LottieListener<Throwable>> failureListeners = new LinkedHashSet<>(1);
}
