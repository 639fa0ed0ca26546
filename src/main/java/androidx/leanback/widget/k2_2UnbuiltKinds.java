// Kinds of k2_2 that nothing in this tree builds (the ParamSet, ParamSet+flags and layout-attribute
// constructors, and the members that only those kinds reach); set apart as they are, out of the build.
package androidx.leanback.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import common.ConstraintSnapshot;
import common.ParamSet;
import common.Styleables;
import digest.StreamDigest;
import poly.ModReducer;
import poly.PolyVector;
import wave.epg.EpgRoomDao;
import app.dao.SessionUpdateHelper;
import transform.NttConstants;
import app.filter.ConfirmDialogListener;

/**
 * Each constructor sets a to its own tag (8, 9 or 4) and fills d with a different collection. d()
 * and i() cast d to PolyVector[], so they work only on objects from the first constructor. j()
 * casts it to ConfirmDialogListener[] and so needs the second. Any other pairing fails with a
 * ClassCastException.
 */
public final class k2_2UnbuiltKinds
{
    public final int a;
    public Object d;
    /**
     * b is the number of entries in d and the outer loop bound of every method. c is the inner
     * bound in d(); for the layout constructor it holds a layout resource id, or -1.
     */
    public int c;
    public int b;

    public k2_2UnbuiltKinds(ParamSet params)
    {
        super();
        a = 8;
        b = params.length;
        c = params.width;
        d = new PolyVector[b];

        for (int i = 0; i < b; i++)
        {
            PolyVector[] arr = (PolyVector[])d;
            // All b slots are filled here, so d() and i() can index any row below b without a null
            // check.
            arr[i] = new PolyVector(params, 1);
        }
    }

    public k2_2UnbuiltKinds(ParamSet params, byte flags)
    {
        super();
        a = 9;
        // This constructor takes b from params.count and c from params.length, unlike the first
        // one; j() reads only b.
        b = params.count;
        c = params.length;
        d = new ConfirmDialogListener[b];

        for (int i = 0; i < b; i++)
        {
            ConfirmDialogListener[] arr = (ConfirmDialogListener[])d;
            arr[i] = new ConfirmDialogListener(params);
        }
    }

    public k2_2UnbuiltKinds(Context context, XmlResourceParser parser)
    {
        a = 4;
        d = new ArrayList<>();
        // c starts at -1, so it stays -1 when the tag has no attribute at index 1; b keeps 0 when
        // index 0 is absent.
        c = -1;
        // Attributes come from the parser's current tag, so the parser must already sit on that
        // element. The loop below visits only indices that are actually present.
        TypedArray attrs = context.obtainStyledAttributes(Xml.asAttributeSet(parser), Styleables.stateAttrs);
        int count = attrs.getIndexCount();
        for (int i = 0; i < count; i++)
        {
            int index = attrs.getIndex(i);
            if (index == 0)
            {
                b = attrs.getResourceId(index, b);
            }
            else if (index == 1)
            {
                int resourceId = attrs.getResourceId(index, c);
                c = resourceId;
                String typeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);
                if ("layout".equals(typeName))
                {
                    // A referenced layout must inflate to a ConstraintLayout root, or this cast
                    // throws.
                    new ConstraintSnapshot().readFrom((ConstraintLayout) LayoutInflater.from(context).inflate(resourceId, null));
                }
            }
        }
        attrs.recycle();
    }

    public void d(byte[] agent)
    {
        for (int i = 0; i < this.b; ++i)
        {
            for (int j = 0; j < this.c; ++j)
            {
                EpgRoomDao poly = ((PolyVector[])d)[i].polys[j];
                // i goes in the high byte and j in the low byte. Example: i = 1, j = 2 gives 258,
                // which is sent below as the bytes {2, 1}, low byte first.
                short nonce = (short)((i<<8) + j);
                SessionUpdateHelper helper = (SessionUpdateHelper) poly.helper;
                StreamDigest digest = (StreamDigest) helper.digest;
                byte[] buf = new byte[842];
                digest.reset();
                byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                digest.update(agent, 0, agent.length);
                digest.update(nonceBytes, 0, 2);
                int bufLen = 840;
                digest.output(buf, 0, 840);
                // fillFromBytes returns how many of the 256 slots it filled. The loop keeps
                // squeezing 168-byte blocks until all 256 are filled.
                for (int filled = EpgRoomDao.fillFromBytes(poly, 0, 256, buf, 840); filled < 256;
                     filled += EpgRoomDao.fillFromBytes(poly, filled, 256 - filled, buf, bufLen))
                {
                    // carry the unused tail bytes to the front before squeezing more output
                    int rest = bufLen % 3;
                    for (int k = 0; k < rest; k++)
                    {
                        buf[k] = buf[bufLen - rest + k];
                    }
                    // With the sizes used here, 840 % 3 and 168 % 3 are both 0, so each refill
                    // writes from offset 0 and bufLen becomes 168.
                    digest.output(buf, rest, 168);
                    bufLen = 168 + rest;
                }
            }
        }
    }

    /**
     * Runs seven butterfly layers over each entry (len 128, 64, ..., 2), then swaps the new buffer
     * into coeffs and calls reduce() once.
     */
    public void j()
    {
        int i;
        int len;
        int pos;

        for (i = 0; i < this.b; ++i)
        {
            ConfirmDialogListener src = ((ConfirmDialogListener[])d)[i];

            short[] arr = (short[])src.coeffs;
            short[] buf = new short[256];
            // The old coeffs array is left untouched until the new one replaces it; coeffs must
            // hold at least 256 values.
            System.arraycopy(arr, 0, buf, 0, 256);

            int k = 1;
            for (len = 128; len >= 2; len >>= 1)
            {
                for (pos = 0; pos < 256; pos += 2 * len)
                {
                    // k advances once per block: 1 block at len 128, 2 at len 64, up to 64 at len
                    // 2. That is 127 blocks in all, so zetas[1] through zetas[127] are used in
                    // order.
                    short zeta = NttConstants.zetas[k++];
                    for (int j = pos; j < pos + len; ++j)
                    {
                        short temp = buf[j];

                        short prod = NttConstants.reduce(buf[j+len] * zeta);

                        buf[j+len] = (short)(temp - prod);
                        buf[j] = (short)(temp + prod);
                    }
                }
            }

            src.coeffs = buf;
            src.reduce();
        }
    }

    /**
     * For each of the b rows, multiplies this row's polys with r's polys position by position and
     * sums over q. Example: with width 3, dst[v] = R(u0·r0) + R(u1·r1) + R(u2·r2), where R is
     * ModReducer.reduce; the sum itself is not reduced again.
     */
    public void i(PolyVector t, PolyVector r)
    {
        int i, q, v;
        EpgRoomDao[] r2 = r.polys;

        for (i = 0; i < this.b; ++i)
        {
            EpgRoomDao dst =  t.polys[i];
            PolyVector u = ((PolyVector[])this.d)[i];
            // width comes from the output poly's params, so r and every row must hold at least
            // width polys.
            ParamSet params = (ParamSet)dst.extra;

            int[] t2 = new int[256];

            ((SessionUpdateHelper)params.helper).getClass();

            EpgRoomDao u2 = u.polys[0];
            EpgRoomDao r1 = r2[0];

            for (v = 0; v < 256; v++)
            {
                // Casting the first factor to long makes the product 64-bit before reduction. The
                // q = 0 term overwrites dst; later terms are added to it.
                long a = (long)((int[])u2.source)[v] * ((int[])r1.source)[v];
                ((int[])dst.source)[v] = ModReducer.reduce(a);
            }

            for (q = 1; q < params.width; q++)
            {
                EpgRoomDao u2a = u.polys[q];
                EpgRoomDao r1a = r2[q];

                for (v = 0; v < 256; v++)
                {
                    long b = (long)((int[])u2a.source)[v] * ((int[])r1a.source)[v];
                    t2[v]=ModReducer.reduce(b);
                }
                for (v = 0; v < 256; v++)
                {
                    ((int[])dst.source)[v] += t2[v];
                }
            }
        }
    }

}
