/*
 * Combines several unrelated helpers in one class that shares the fields d, b and c. The tag a
 * records the variant, and each constructor decides what those fields mean. Depending on the
 * constructor, d holds a view padded by window insets, a byte grid, a locked pool of byte buffers,
 * a power-of-two int ring, an LRU cache, coefficient holders packed into bytes, or a target media
 * id searched for in JSON. Each method casts d to the type it expects, so only the methods
 * matching the construction apply.
 */
package androidx.leanback.widget;

import android.view.View;


import androidx.collection.LruCache;
import app.filter.ConfirmDialogListener;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import app.playback.MediaUtils;
import app.privavia.sync.MediaId;
import app.smb.SmbConfig;
import v4.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.ArraysKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class k2_2 extends Object implements OnApplyWindowInsetsListener
{
    // variant tag set by each constructor; selects the behaviour of toString
    public final int a;
    public Object d;
    /**
     * Meaning depends on the constructor: base top padding, grid rows, pooled buffer count, ring
     * index mask, cache size, output length, or remaining payload character budget.
     */
    public int c;
    /**
     * Meaning depends on the constructor: base height (negative leaves the height alone), grid
     * width, new-buffer size, ring tail, cache mode, holder count, or remaining node budget.
     */
    public int b;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
    {
        // The top inset is added to the stored bases, not to the current values, so repeated inset
        // passes don't accumulate. A base padding of 16 with a top inset of 24 gives 40 every
        // time.
        int top = insets.getInsets(7).top;
        int height = b;
        if (height >= 0)
        {
            ((View)d).getLayoutParams().height = height + top;
            ((View)d).setLayoutParams(((View)d).getLayoutParams());
        }
        ((View)d).setPadding(
            ((View)d).getPaddingLeft(), c + top,
            ((View)d).getPaddingRight(), ((View)d).getPaddingBottom());

        // Returns the insets unconsumed, so children still receive them.
        return insets;
    }

    /**
     * Insets variant: aux becomes the base height and mode the base top padding for the target
     * view.
     */
    public k2_2(View target, int aux, int mode)
    {
        this.a = 3;
        this.b = aux;
        this.d = target;
        this.c = mode;
    }

    /**
     * Block 6 allocates a grid of kind rows by space columns. Other blocks keep no array and store
     * kind masked to its low three bits, with 0 mapped to 8, so kind 13 gives 5 and kind 16 gives
     * 8.
     */
    public k2_2(int space, int kind, int block)
    {
        this.a = block;

        switch (block)
        {
            default:
                d = null;
                b = space;
                c = kind & 7;
                if (c == 0)
                    c = 8;
                return;
            case 5:
                this.d = null;
                this.b = space;
                c = kind & 7;
                if (c == 0)
                    c = 8;
                return;
            case 6:
                this.d = new byte[kind][space];
                this.b = space;
                this.c = kind;
                return;
        }
    }

    public k2_2(int space, int kind, int block, Object material)
    {
        this.a = block;
        this.d = material;
        this.b = space;
        this.c = kind;
    }

    /**
     * Search variant: up to 2500 nodes may be visited and 1048576 payload characters parsed,
     * across all calls that share this instance.
     */
    public k2_2(MediaId source)
    {
        super();
        a = 12;
        b = 2500;
        c = 1048576;
        this.d = source;
    }

    /**
     * Pool variant: one slot per getMaxVersion, new buffers sized by the backlog value, and c
     * counting the filled slots.
     */
    public k2_2(SmbConfig config)
    {
        super();
        a = 2;
        int v = config.getMaxVersion();
        int backlog = config.getBacklog();
        c = 0;
        d = new Object[v];
        b = backlog;
    }

    public k2_2(int kind, boolean flag)
    {
        a = kind;
    }

    /**
     * Both branches are identical: an empty 256-entry array with both counters at 0.
     */
    public k2_2(int kind)
    {
        a = kind;
        switch (kind)
        {
            case 5:
                d = new k2_2[256];
                b = 0;
                c = 0;
                return;
            default:
                d = new k2_2[256];
                b = 0;
                c = 0;
                return;
        }
    }

    public void l(int col, int row, int value)
    {
        byte[][] x = (byte[][])d;
        x[row][col] = (byte) value;
    }

    public byte f(int col, int row)
    {
        byte[][] x = (byte[][])d;
        byte value = x[row][col];
        return value;
    }

    /**
     * Rejects negative i and any i not below b & c, then reads slot i & c. Because c acts as a
     * length mask, with c = 7 an index wraps within 8 slots.
     */
    public int g(int i)
    {
        if (i < 0 || i >= (b & c))
            throw new ArrayIndexOutOfBoundsException();
        else
        {
            int[] arr = (int[]) this.d;
            int p = arr[i & c];
            return p;
        }
    }

    /**
     * Zeroes a returned buffer, so h never hands out old contents. A null buffer is ignored, and a
     * buffer returned to a full pool is dropped.
     */
    public void k(byte[] tmp)
    {
        if (tmp == null)
            return;

        Arrays.fill(tmp, (byte) 0);

        // Locks on the slot array, the same monitor that h uses, so returns and takes keep c in
        // step with the filled slots.
        synchronized ((Object[]) d)
        {
            if (this.c < ((Object[])this.d).length)
            {
                for (int x = 0; x < ((Object[])this.d).length; ++x)
                {
                    if (((Object[])this.d)[x] == null)
                    {
                        ((Object[])this.d)[x] = tmp;
                        c += 1;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the first pooled buffer and clears its slot so it is not handed out twice. With an
     * empty pool, it allocates a fresh zeroed array of b bytes after releasing the lock.
     */
    public byte[] h()
    {
        synchronized ((Object[]) d)
        {
            if (c > 0)
            {
                for (int t = 0; t < ((Object[])this.d).length; ++t)
                {
                    if (((Object[])this.d)[t] != null)
                    {
                        byte[] src = (byte[])((Object[])this.d)[t];
                        ((Object[])this.d)[t] = null;
                        --c;
                        return src;
                    }
                }
            }
        }
        return new byte[b];
    }

    /**
     * Rebuilds the cache for mode b. Mode 2 needs a positive size c, and modes 1 and 3 use
     * Integer.MAX_VALUE. An existing cache that already has the right size is kept along with its
     * entries, and any other mode drops the cache.
     */
    public void c()
    {
        if (b == 2)
        {
            if (c <= 0)
            {
                com.google.protobuf.ThrowHelper.throwIllegalArgumentEmpty();
                return;
            }

            final LruCache lo = (LruCache)d;
            if (lo == null || lo.maxSize() != c)
            {
                int c = this.c;
                d = new LruCache(c);
            }
            return;
        }

        if (b == 3 || b == 1)
        {
            final LruCache hi = (LruCache)d;
            if (hi == null || hi.maxSize() != Integer.MAX_VALUE)
            {
                d = new LruCache(Integer.MAX_VALUE);
            }
            return;
        }

        d = null;
    }

    /**
     * Writes b holders into c bytes at 384 bytes per holder, so c must be at least 384 * b. Each
     * holder's coefficients are reduced in place before packing.
     */
    public byte[] m()
    {
        byte[] out = new byte[c];
        for (int i = 0; i < b; ++i)
        {
            ConfirmDialogListener src = ((ConfirmDialogListener[])d)[i];

            byte[] t = new byte[384];

            for (int p = 0; p < 256; ++p)
            {
                // Subtracts 3329, and when the result is negative the sign mask a >> 15 selects
                // 0xD01 to add back, so 3400 becomes 71 while 100 stays 100.
                short a = ((short[]) src.coeffs)[p];
                a = (short)(a - 3329);
                short t2 = (short)((a>>15)&0xD01);
                ((short[]) src.coeffs)[p] = (short)(a + t2);
            }

            // Packs each pair of coefficients as two 12-bit fields in three bytes, so 0x123 and
            // 0x456 become 0x23, 0x61 and 0x45.
            for (int q = 0; q < 128; ++q)
            {
                short a = ((short[]) src.coeffs)[2*q];
                short b = ((short[]) src.coeffs)[2*q+1];

                t[3*q] = (byte)(a);

                t[3*q+1] = (byte)((a>>8) | (b<<4));

                t[3*q+2] = (byte)(b>>4);
            }
            System.arraycopy(t, 0, out, i * 384, 384);
        }
        return out;
    }

    /**
     * Writes l at tail b and advances the tail under mask c, which needs a power-of-two length. A
     * tail that wraps to 0 means the array is full.
     */
    public void b(int l)
    {
        int[] arr = (int[]) this.d;
        int d= this.b;
        arr[d]=l;
        this.b=(d+1)& c;

        if (this.b == 0)
        {
            int a=arr.length;
            // Doubling a length near the int limit goes negative; in that case the error helper is
            // called and the array is left as it is.
            int u=a<<1;
            if (u<0)
            {
               com.google.firebase.appcheck.internal.a_2.d("Max array capacity exceeded");
               return;
            }
            int[] arr2 = new int[u];
            ArraysKt.copyInto(arr,arr2,0,0,a);
            ArraysKt.copyInto((int[]) this.d,arr2,a,0,0);
            this.d=arr2;
            // After growing, writing resumes at the old length and the mask becomes the new length
            // - 1, so length 8 with mask 7 becomes length 16 with tail 8 and mask 15.
            this.b=a;
            u--;
            c = u;
        }
    }

    /**
     * Depth-first search for the title of the first node that matches the target id. It returns ""
     * when nothing matches or a limit is reached.
     */
    public String e(final Object node, int depth, final String fallbackType)
    {
        final MediaId target = (MediaId)d;

        // b is the remaining node budget for the whole search
        if (--b < 0 || depth > 8)
        {
            return "";
        }

        if (node instanceof JSONArray)
        {
            final JSONArray jsonArray = (JSONArray)node;
            for (int j = 0; j < jsonArray.length() && b > 0; ++j)
            {
                final String result = e(jsonArray.opt(j), depth + 1, fallbackType);
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }
        else if (node instanceof JSONObject)
        {
            final JSONObject jsonObject = (JSONObject)node;
            // The type is read from the mediatype, media_type or type keys and falls back to the
            // parent's hint when empty. tv and series both count as show.
            String mediaType = MediaUtils.optFirstTrimmedString(jsonObject, new String[] { "mediatype", "media_type", "type" });
            if (mediaType.isEmpty())
            {
                mediaType = fallbackType;
            }
            if ("tv".equals(mediaType) || "series".equals(mediaType))
            {
                mediaType = "show";
            }
            final boolean mediaTypeMatches = target.mediaType.equals(mediaType);
            if (mediaTypeMatches)
            {
                // Ids come from a nested ids object when there is one, otherwise from flat aliases
                // on the node itself.
                final JSONObject ids = jsonObject.optJSONObject("ids");
                String tmdbId;
                if (ids == null)
                {
                    tmdbId = MediaUtils.optFirstTrimmedString(jsonObject, new String[] { "tmdb_id", "tmdb", "tmdbid" });
                }
                else
                {
                    tmdbId = MediaUtils.optFirstTrimmedString(ids, new String[] { "tmdb" });
                }
                String imdbId;
                if (ids == null)
                {
                    imdbId = MediaUtils.optFirstTrimmedString(jsonObject, new String[] { "imdb_id", "imdb", "imdbid" });
                }
                else
                {
                    imdbId = MediaUtils.optFirstTrimmedString(ids, new String[] { "imdb" });
                }
                try
                {
                    if (JsonUtil.matches(target, new MediaId(mediaType, tmdbId, imdbId, null, null, 0L, 0L)))
                    {
                        final String title = MediaUtils.optFirstTrimmedString(jsonObject, new String[] { "title", "name", "original_title", "original_name" });
                        if (!title.isEmpty())
                        {
                            // Titles are capped at 300 characters, so a 450-character title
                            // returns its first 300.
                            return title.substring(0, Math.min(300, title.length()));
                        }
                    }
                }
                catch (IllegalArgumentException ignored)
                {
                    // not a usable candidate; continue with the nested values
                }

            }
            // Children are searched in this fixed key order, and each container key sets the type
            // hint for its subtree. A node under movies is treated as a movie unless it names its
            // own type.
            final String[] keys = { "movie", "show", "movies", "shows", "items", "results", "data", "episodes", "episode" };
            for (int k = 0; k < keys.length; ++k)
            {
                final String key = keys[k];
                final Object child = jsonObject.opt(key);
                if (child instanceof JSONObject || child instanceof JSONArray)
                {
                    final String movieType = "movie";
                    String childType;
                    if ("movie".equals(key) || "movies".equals(key))
                    {
                        childType = movieType;
                    }
                    else if ("show".equals(key) || "shows".equals(key))
                    {
                        childType = "show";
                    }
                    else if ("episode".equals(key) || "episodes".equals(key))
                    {
                        childType = "episode";
                    }
                    else
                    {
                        childType = fallbackType;
                    }
                    final String result = e(child, depth + 1, childType);
                    if (!result.isEmpty())
                    {
                        return result;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Checks the entity against both budgets before parsing and deducts its payload length from c.
     * It returns the title found, or "" on any rejection or parse error.
     */
    public static String a(k2_2 scan, final PrivaViaSnapshotEntity entity)
    {
        final String none = "";
        // A payload longer than 524288 characters, or longer than the remaining budget, is skipped
        // without being charged.
        if (entity == null || scan.b <= 0 || scan.c <= 0 || entity.payload.length() > 524288 || entity.payload.length() > scan.c)
        {
            return none;
        }

        scan.c -= entity.payload.length();

        String fallbackMediaType = "";
        if (entity.key.startsWith("metadata:"))
        {
            // Limit 4 keeps any extra colons in the last part. metadata:x:movie:1 gives movie as
            // the third part, which becomes the type hint.
            final String[] split = entity.key.split(":", 4);
            if (split.length >= 3 && ("movie".equals(split[2]) || "show".equals(split[2])))
            {
                fallbackMediaType = split[2];
            }
        }

        try
        {
            return scan.e(new JSONObject(entity.payload), 0, fallbackMediaType);
        }
        catch (Exception ignored)
        {
            return none;
        }
    }

    @Override
    public String toString()
    {
        switch (this.a)
        {
            default:
                return super.toString();
            // Grid variant: each cell prints as " 0", " 1" or two spaces, and each row ends with a
            // newline.
            case 6:
                int kind;

                int populationToPrintUnnormalized;
                populationToPrintUnnormalized = this.b;
                kind = this.c;

                StringBuilder info = new StringBuilder(populationToPrintUnnormalized * 2 * kind + 2);
                for (int i = 0; i < kind; ++i)
                {
                    byte[] t = ((byte[][])this.d)[i];
                    for (int j = 0; j < populationToPrintUnnormalized; ++j)
                    {
                        switch (t[j])
                        {
                            case 0: info.append(" 0"); break;
                            case 1: info.append(" 1"); break;
                            default: info.append("  ");
                        }
                    }
                    info.append('\n');
                }
                return info.toString();
            // Holder variant: lists the first b holders' text, comma-separated, inside brackets.
            case 9:
                int it = this.b;
                StringBuffer lo = new StringBuffer("[");
                for (int p = 0; p < it; ++p)
                {
                    lo.append(((ConfirmDialogListener[])this.d)[p].toString());
                    if (p != it-1)
                    {
                        lo.append(", ");
                    }
                }
                return lo.append("]").toString();
        }
    }
}
