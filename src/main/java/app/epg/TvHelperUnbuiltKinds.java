// Members of TvHelper that nothing in this tree reaches (TvHelper is built only as AppDefaults.DEFAULT_LIMITER = new TvHelper(6), which nothing reads; the (RequestManagerRetrieverRef, FragmentManager) constructor, isSpannable, setVisibleAnimated are called by nothing) and that cannot compile here (jk, fk, uj, n5, c5, w5, s2, u0, h3 ... scrambled library classes); set apart as they are, out of the build.
package app.epg;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import kotlin.text.Regex;
import app.epg3.EpgFragmentCallback;
import app.epg3.EpgRefresher;
import app.epg3.MultiActionClickListener;
import app.core.NavigatorAppearance;
import app.core.ScrollEdgeFade;
import app.playback.HomeLaunchTarget;
import app.playback.IndexedItem;
import app.playback.PlayerOverlayViews;
import app.playback.SidePanelViews;
import app.misc.HttpResponse;
import app.error.ExceptionThrowers;
import app.smb.SmbDecoder;
import io.reactivex.functions.Consumer;

/**
 * One object implements several interfaces, and kind, not the interface being called, picks the
 * branch taken in j and b.
 */
public class TvHelperUnbuiltKinds implements jk.o_2, a5.m_2, o9.m_2, p5.g_2, p5.f_2, p5.m_2, SmbDecoder, s2.c_2, Consumer {
    /**
     * Fixed at 14 by the only constructor, and final, so it never changes.
     */
    public final int kind;

    /**
     * Neither argument is kept; constructing the object only records kind 14.
     */
    public TvHelperUnbuiltKinds(RequestManagerRetrieverRef retriever, FragmentManager fragmentManager) {
        super();
        this.kind = 14;
    }

    @Override
    public int decode(byte[] decode, int i, int i2) {
        // The calls use offsets i, i + 4 and i + 8 of the same array, and the result is always 12,
        // the offset past the third step relative to i.
        uj.a_2.c(i, decode);
        uj.a_2.c(i + 4, decode);
        uj.a_2.c(i + 8, decode);
        return 12;
    }

    @Override
    public void f(int i, Object obj) {
    }

    @Override
    public Object j(jk.k temporal) {
        // With kind 14, the default branch is the one taken, and it reads NANO_OF_DAY. Kinds 1 and
        // 2 pass this object to temporal.j and cast the result, while kind 3 reads OFFSET_SECONDS.
        // Kind 3 and the default branch return null when temporal.a is false for their field,
        // before any value is read.
        switch (this.kind) {
            case 1:
                return (fk.q_2) temporal.j(this);
            case 2:
                return (jk.p_2) temporal.j(this);
            case 3:
                jk.a_2 offsetField = jk.a_2.OFFSET_SECONDS;
                if (!temporal.a(offsetField)) {
                    return null;
                }
                return fk.r_2.u(temporal.c(offsetField));
            default:
                jk.a_2 nanoField = jk.a_2.NANO_OF_DAY;
                if (!temporal.a(nanoField)) {
                    return null;
                }
                return fk.h_2.i0(temporal.f(nanoField));
        }
    }

    @Override
    public boolean o(Object obj, File file, a5.j_2 options) {
        // obj is unwrapped through casts, so an object of another type throws ClassCastException
        // instead of returning false.
        n5.b_2 drawable = (n5.b_2) ((c5.b0_2) obj).get();
        try {
            // asReadOnlyBuffer gives a view with its own position and limit, so passing it on
            // leaves the original buffer's position unchanged; only an IOException turns into
            // false.
            w5.b_2.d(((n5.g_2) drawable.a.b).a.d.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException unused) {
            return false;
        }
    }

    @Override
    public int m(a5.j_2 options) {
        return 1;
    }

    @Override
    public void accept(Object obj) {
    }

    @Override
    public Object b(String str, Provider provider) {
        try {
            // Each kind looks up one JCA engine class by algorithm name: Cipher for 8, KeyFactory
            // for 9, Mac for 10, and Signature otherwise, which is the branch kind 14 takes. A
            // null provider uses the platform's provider search; otherwise the given Provider is
            // used.
            switch (this.kind) {
                case 8:
                    if (provider == null) {
                        return Cipher.getInstance(str);
                    }
                    return Cipher.getInstance(str, provider);
                case 9:
                    if (provider == null) {
                        return KeyFactory.getInstance(str);
                    }
                    return KeyFactory.getInstance(str, provider);
                case 10:
                    if (provider == null) {
                        return Mac.getInstance(str);
                    }
                    return Mac.getInstance(str, provider);
                default:
                    if (provider == null) {
                        return Signature.getInstance(str);
                    }
                    return Signature.getInstance(str, provider);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as NoSuchAlgorithmException leave unwrapped, even though b
            // does not declare them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void c(p5.i_2 listener) {
    }

    @Override
    public void d(FragmentActivity fragmentActivity) {
    }

    @Override
    public void e(p5.i_2 listener) {
        // e starts the listener at once, while c and d ignore their arguments.
        listener.onStart();
    }

    public boolean isSpannable(CharSequence charSequence) {
        // instanceof is false for null, so null is never spannable.
        return charSequence instanceof u0.d_2;
    }

    public static void setVisibleAnimated(PlayerOverlayViews bindings, boolean visible, Runnable runnable) {
        View layout = bindings.channelHistoryLayout;
        // Without the history layout, the runnable still runs at once and without animation, so
        // the caller's follow-up is not lost; a null runnable is skipped.
        if (layout == null) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // Otherwise the layout, the wanted visibility and the runnable all go to h3.a_2.r.
            h3.a_2.r(layout, visible, runnable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable propagates;
        // the RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }


}
